// Stand-in for the host platform's class: what an operation did: success, bill count, ids and errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private int billCount;
    private List<Object> successPkIds = new ArrayList<>();
    private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
    private boolean showMessage;
    private String message;
    private boolean needSign;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void addErrorInfo(OperateErrorInfo errorInfo) {
        allErrorInfo.add(errorInfo);
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isNeedSign() {
        return needSign;
    }

    public void setNeedSign(boolean needSign) {
        this.needSign = needSign;
    }

    /** Adds another result's bills, ids and errors to this one; it stays successful only if both were. */
    public void mergeOperateResult(OperationResult other) {
        success = success && other.success;
        billCount += other.billCount;
        successPkIds.addAll(other.successPkIds);
        allErrorInfo.addAll(other.allErrorInfo);
        needSign = needSign || other.needSign;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("success=").append(success).append(", bills=").append(billCount)
                .append(", successPkIds=").append(successPkIds);
        if (message != null) {
            sb.append(", message=").append(message);
        }
        for (OperateErrorInfo e : allErrorInfo) {
            sb.append(", error[").append(e.getPkValue() == null ? "" : e.getPkValue() + " ")
                    .append(e.getMessage()).append(']');
        }
        return sb.toString();
    }
}
