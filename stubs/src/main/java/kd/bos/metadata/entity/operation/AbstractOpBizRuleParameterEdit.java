// Stand-in for the host platform's class: base of the parameter editor of an operation's business rule. The
// operation designer opens it with the entity ("entityNumber") and the rule ("opBizRule", an OpBizRule whose
// "parameter" is the stored JSON) in the custom params; on OK (btnok) a checked parameter goes back as returned data.
package kd.bos.metadata.entity.operation;

import java.util.EventObject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.bizrule.OpBizRule;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractOpBizRuleParameterEdit extends AbstractFormPlugin {
    private static final String KEY_OK = "btnok";

    public abstract boolean checkParameter();

    public abstract String getParameter();

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(KEY_OK);
    }

    @Override
    public void click(EventObject evt) {
        if (KEY_OK.equals(((Control) evt.getSource()).getKey()) && checkParameter()) {
            getView().returnDataToParent(getParameter());
            getView().close();
        }
    }

    protected String getEntityNumber() {
        return getView().getFormShowParameter().getCustomParam("entityNumber");
    }

    /** A value of the stored parameter, or the default when the rule has none. */
    @SuppressWarnings("unchecked")
    protected <T> T getOriParameterValue(String key, T defaultValue) {
        Object rule = getView().getFormShowParameter().getCustomParam("opBizRule");
        String parameter = rule == null ? null : JSON.parseObject(JSON.toJSONString(rule), OpBizRule.class).getParameter();
        Object value = StringUtils.isBlank(parameter) ? null : JSONObject.parseObject(parameter).get(key);
        return value == null ? defaultValue : (T) value;
    }
}
