// Stand-in for the host platform's class: opens one bill by its id and status.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    /** The form's status; the bill opens in the same status. */
    @Override
    public void setStatus(OperationStatus status) {
        super.setStatus(status);
        this.billStatus = BillOperationStatus.valueOf(status.name());
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
