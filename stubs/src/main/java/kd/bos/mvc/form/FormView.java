// Stand-in for the host platform's class: an open form: binds its plug-ins, calls their events in the
// host's order, keeps its model, controls and page cache, opens and closes child forms.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Forms;
import host.Journal;
import host.Layout;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.IEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.Plugin;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.FormDataModel;

public class FormView implements IFormView {
    protected final FormShowParameter param;
    protected final Layout layout;
    protected final boolean platform;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected final PageCache pageCache = new PageCache();
    protected final Map<String, Control> controls = new HashMap<>();
    protected FormDataModel model;
    protected Object returnData;
    protected OperationStatus status;
    /** Keys hidden or disabled by the plug-ins, for the "show" step. */
    protected final Set<String> hidden = new HashSet<>();
    protected final Set<String> disabled = new HashSet<>();
    /** The confirm box waiting for the user's answer. */
    private ConfirmCallBackListener pendingConfirm;

    public FormView(FormShowParameter param, Layout layout, boolean platform) {
        this.param = param;
        this.layout = layout;
        this.platform = platform;
        this.status = param.getStatus();
    }

    /** The model's type: the layout's, or a type with no fields. */
    protected MainEntityType modelType() {
        if (layout != null) {
            return layout.buildType();
        }
        MainEntityType type = new MainEntityType(param.getFormId());
        return type;
    }

    /** Binds the plug-ins and runs the opening events. */
    public void open() {
        model = new FormDataModel(modelType());
        if (platform) {
            return;
        }
        bindPlugins();
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin p : plugins) {
            p.initialize();
        }
        for (AbstractFormPlugin p : plugins) {
            p.registerListener(e);
        }
        loadData();
        for (AbstractFormPlugin p : plugins) {
            p.beforeBindData(e);
        }
        for (AbstractFormPlugin p : plugins) {
            p.afterBindData(e);
        }
    }

    /** Makes the form's data: a new object, then afterCreateNewData. */
    protected void loadData() {
        model.beginInit();
        model.createNewData();
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin p : plugins) {
            p.afterCreateNewData(e);
        }
        model.endInit();
    }

    protected void bindPlugins() {
        List<String> classNames = new ArrayList<>();
        if (layout != null) {
            classNames.addAll(layout.getPlugins());
        }
        for (Plugin p : param.getCustPlugins()) {
            if (p.isEnabled() && !classNames.contains(p.getClassName())) {
                classNames.add(p.getClassName());
            }
        }
        for (String className : classNames) {
            if (plugins.stream().anyMatch(p -> p.getClass().getName().equals(className))) {
                continue;
            }
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor()
                        .newInstance();
                plugin.setView(this);
                plugins.add(plugin);
                model.addDataModelChangeListener(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + className + " can't be made", e);
            }
        }
    }

    /**
     * A user's action is a new request: for a form whose layout says "newPluginsPerRequest", the plug-ins
     * are made anew (as the host does for every request), so only what they keep in the page cache and the
     * model lasts; the new ones initialize and register their listeners again.
     */
    public void newRequest() {
        if (platform || layout == null || !layout.isNewPluginsPerRequest()) {
            return;
        }
        List<AbstractFormPlugin> old = new ArrayList<>(plugins);
        plugins.clear();
        for (Control c : controls.values()) {
            removeListeners(c, old);
        }
        for (AbstractFormPlugin p : old) {
            model.removeDataModelChangeListener(p);
        }
        bindPlugins();
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin p : plugins) {
            p.initialize();
        }
        for (AbstractFormPlugin p : plugins) {
            p.registerListener(e);
        }
    }

    /** Takes the old plug-ins out of every listener list of a control. */
    private static void removeListeners(Control c, List<AbstractFormPlugin> old) {
        for (Class<?> cls = c.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            for (java.lang.reflect.Field f : cls.getDeclaredFields()) {
                if (List.class.isAssignableFrom(f.getType())) {
                    try {
                        f.setAccessible(true);
                        ((List<?>) f.get(c)).removeIf(l -> old.stream().anyMatch(p -> p == l));
                    } catch (IllegalAccessException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
            }
        }
    }

    /** A section of the layout, empty when the form has none. */
    public com.alibaba.fastjson.JSONObject layoutSection(String name) {
        return layout == null ? new com.alibaba.fastjson.JSONObject() : layout.section(name);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public Set<String> getHidden() {
        return hidden;
    }

    public Set<String> getDisabled() {
        return disabled;
    }

    @Override
    public String getPageId() {
        return param.getPageId();
    }

    @Override
    public String getEntityId() {
        return model == null ? param.getFormId() : model.getDataEntityType().getName();
    }

    @Override
    public String getFormId() {
        return param.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            c = Forms.createControl(controlType(key));
            c.setKey(key);
            c.setView(this);
            controls.put(key, c);
        }
        return (T) c;
    }

    /** The type of a key's control: the layout's, else one that fits the field or entry. */
    protected String controlType(String key) {
        String type = layout == null ? null : layout.controlType(key);
        if (type == null && model != null) {
            IDataEntityProperty p = model.getDataEntityType().findProperty(key);
            if (p instanceof DynamicCollectionProperty) {
                type = "EntryGrid";
            } else if (p instanceof ComboProp) {
                type = "ComboEdit";
            } else if (p instanceof BasedataProp) {
                type = "BasedataEdit";
            } else if (p != null) {
                type = "FieldEdit";
            }
        }
        return type;
    }

    @Override
    public IFormView getParentView() {
        return Forms.page(param.getParentPageId());
    }

    @Override
    public IFormView getView(String pageId) {
        return Forms.page(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Forms.page(pageId);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Forms.show(this, parameter);
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
        Journal.log("%s returns to parent: %s", getFormId(), Forms.json(data));
    }

    @Override
    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void close() {
        Forms.close(this);
    }

    /** A child closed: the parent's plug-in named by the callback hears it. */
    public void fireClosedCallBack(CloseCallBack callBack, Object data) {
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, callBack.getActionId(), data);
        Control field = controls.get(callBack.getActionId());
        if (field instanceof kd.bos.form.field.BasedataEdit && field.getClass().getName().equals(callBack.getClassName())) {
            ((kd.bos.form.field.BasedataEdit) field).closedCallBack(e);
        }
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (p.getClass().getName().equals(callBack.getClassName())) {
                p.closedCallBack(e);
            }
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String k : keys) {
            if (Boolean.TRUE.equals(visible)) {
                hidden.remove(k);
            } else {
                hidden.add(k);
            }
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String k : keys) {
            if (Boolean.TRUE.equals(enable)) {
                disabled.remove(k);
            } else {
                disabled.add(k);
            }
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String k : keys) {
            if (Boolean.TRUE.equals(enable)) {
                disabled.remove(k + "[" + row + "]");
            } else {
                disabled.add(k + "[" + row + "]");
            }
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public OperationStatus getStatus() {
        return status;
    }

    /**
     * Does nothing in this stub, as do the two overloads below, while the platform's view sends
     * the form's or the control's data to the client here.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        Journal.log("control %s metadata: %s", key, Forms.json(metadata));
    }

    /**
     * This and the notifications below only write to the journal, and no message is shown to a
     * user as the platform does.
     */
    @Override
    public void showMessage(String message) {
        Journal.log("message on %s: %s", getFormId(), message);
    }

    @Override
    public void showTipNotification(String message) {
        Journal.log("tip on %s: %s", getFormId(), message);
    }

    @Override
    public void showErrorNotification(String message) {
        Journal.log("error on %s: %s", getFormId(), message);
    }

    @Override
    public void showSuccessNotification(String message) {
        Journal.log("success on %s: %s", getFormId(), message);
    }

    /**
     * No box is shown here: the listener waits in pendingConfirm until answerConfirm plays the
     * user's answer, where the platform shows the box and calls back when the user clicks.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        pendingConfirm = listener;
        Journal.log("confirm on %s: %s (%s, callback %s)", getFormId(), message, options,
                listener == null ? "-" : listener.getCallBackId());
    }

    /** The user answers the confirm box. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        if (listener == null) {
            throw new IllegalStateException("no confirm box on " + getFormId());
        }
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (listener.getClassName() == null || p.getClass().getName().equals(listener.getClassName())) {
                p.confirmCallBack(e);
            }
        }
    }

    @Override
    public void showOperationResult(OperationResult result) {
        Journal.log("operation result on %s: %s", getFormId(), result);
    }

    @Override
    public void showOperationResult(OperationResult result, String operateName) {
        Journal.log("operation result of %s on %s: %s", operateName, getFormId(), result);
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void cacheFormShowParameter() {
        if (!platform) {
            bindPlugins();
        }
    }

    /** Runs an operation of the form: beforeDoOperation, the operation, afterDoOperation, its message. */
    @Override
    public void invokeOperation(String operateKey) {
        host.Operation op = new host.Operation(this, operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            Journal.log("operation %s cancelled", operateKey);
            return;
        }
        OperationResult result = op.execute();
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, operateKey, result);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.afterDoOperation(after);
        }
        if (result.isShowMessage()) {
            showOperationResult(result);
        }
        if (!((IEntityOperate) op).isCancelRefresh()) {
            afterOperationRefresh();
        }
    }

    /** What the form does after an operation that asks for a refresh. */
    protected void afterOperationRefresh() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> cls) {
        return (T) host.Services.get(this, cls);
    }

    @Override
    public void activate() {
    }
}
