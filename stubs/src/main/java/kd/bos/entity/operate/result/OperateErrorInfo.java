// Stand-in for the host platform's class: one error of an operation.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {
    private String errorCode;
    private ErrorLevel level;
    private Object pkValue;
    private String message;
    private String title;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
        this.errorCode = errorCode;
        this.level = level;
        this.pkValue = pkValue;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Nothing in this stub sets the title, so this is always null; the platform's class lets it be
     * set.
     */
    public String getTitle() {
        return title;
    }
}
