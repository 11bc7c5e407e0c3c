// Stand-in for the host platform's class: which plug-in (by class name) hears a child form's close, and with which action id.
package kd.bos.form;

public class CloseCallBack {
    private String className;
    private String actionId;

    public CloseCallBack() {
    }

    public CloseCallBack(Object plugin, String actionId) {
        this.className = plugin instanceof String ? (String) plugin : plugin.getClass().getName();
        this.actionId = actionId;
    }

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getActionId() {
        return actionId;
    }
}
