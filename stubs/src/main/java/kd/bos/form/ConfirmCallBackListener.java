// Stand-in for the host platform's class: the callback id a confirm box answers to.
package kd.bos.form;

public class ConfirmCallBackListener {
    private final String callBackId;
    private final String className;

    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.className = plugin == null ? null : plugin.getClass().getName();
    }

    public String getCallBackId() {
        return callBackId;
    }

    public String getClassName() {
        return className;
    }
}
