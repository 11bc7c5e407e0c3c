// Stand-in for the host platform's class: the conversion report of one source bill.
package kd.bos.entity.botp.runtime;

public class SourceBillReport {
    private Object billId;
    private String billNo;
    private boolean fullSuccess;
    private String message;

    public Object getBillId() { return billId; }
    public void setBillId(Object billId) { this.billId = billId; }
    public String getBillNo() { return billNo; }
    public void setBillNo(String billNo) { this.billNo = billNo; }
    public boolean isFullSuccess() { return fullSuccess; }
    public void setFullSuccess(boolean fullSuccess) { this.fullSuccess = fullSuccess; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
