// Stand-in for the host platform's enum: a bill form's status.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT;

    /** The status's number as the client takes it. */
    public int getValue() {
        return ordinal();
    }
}
