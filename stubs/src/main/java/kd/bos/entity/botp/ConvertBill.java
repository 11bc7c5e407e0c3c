// Stand-in for the host platform's class: a bill that a bill can be converted to or drawn from.
package kd.bos.entity.botp;

public class ConvertBill implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String entityNumber;

    public ConvertBill() {
    }

    public ConvertBill(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
