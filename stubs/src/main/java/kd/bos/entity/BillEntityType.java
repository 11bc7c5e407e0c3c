// Stand-in for the host platform's class: the header entity of a bill, with its bill number field.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    private String billNo = "billno";
    private String billStatus;

    public BillEntityType() {
    }

    public BillEntityType(String name) {
        super(name);
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }
}
