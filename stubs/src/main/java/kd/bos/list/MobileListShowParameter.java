// Stand-in for the host platform's class: opens the mobile list of a bill.
package kd.bos.list;

public class MobileListShowParameter extends ListShowParameter {

    public MobileListShowParameter() {
        setFormId("bos_moblist");
    }
}
