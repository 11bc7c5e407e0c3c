// Stand-in for the host platform's enum: a form's status.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
