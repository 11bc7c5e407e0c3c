// Stand-in for the host platform's class: opens one bill on the mobile form.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}
