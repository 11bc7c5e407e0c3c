// Stand-in for the host platform's class: base of an operation parameter editor. The operation designer opens it
// with the stored parameter's JSON ("parameter") and the entity's metadata id ("entityId") in the custom params;
// afterBindData shows the parameter, and on OK (btnok) a checked parameter is read back and returned as JSON.
package kd.bos.metadata.entity.operation;

import java.util.EventObject;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.EntityMetadata;

public abstract class AbstractOpParameterPlugin<T> extends AbstractFormPlugin {
    private static final String KEY_OK = "btnok";

    protected abstract T createNewOpParameter();

    protected abstract void showParameter(T parameter);

    protected abstract void returnParameter(T parameter);

    public abstract boolean check(StringBuilder message);

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(KEY_OK);
    }

    @Override
    public void afterBindData(EventObject e) {
        showParameter(storedParameter());
    }

    @Override
    public void click(EventObject evt) {
        if (!KEY_OK.equals(((Control) evt.getSource()).getKey())) {
            return;
        }
        StringBuilder message = new StringBuilder();
        if (!check(message)) {
            getView().showTipNotification(message.toString());
            return;
        }
        T parameter = storedParameter();
        returnParameter(parameter);
        getView().returnDataToParent(SerializationUtils.toJsonString(parameter));
        getView().close();
    }

    /** The entity being designed, or null when the designer names none. */
    protected EntityMetadata getEntityMetadata() {
        String id = getView().getFormShowParameter().getCustomParam("entityId");
        if (id == null) {
            return null;
        }
        EntityMetadata metadata = new EntityMetadata();
        metadata.getRootEntity().setId(id);
        return metadata;
    }

    @SuppressWarnings("unchecked")
    private T storedParameter() {
        T parameter = createNewOpParameter();
        String json = getView().getFormShowParameter().getCustomParam("parameter");
        return StringUtils.isBlank(json) ? parameter : (T) JSON.parseObject(json, parameter.getClass());
    }
}
