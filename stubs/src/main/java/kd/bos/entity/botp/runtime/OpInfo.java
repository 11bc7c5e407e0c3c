// Stand-in for the host platform's class: the operation that started a conversion.
package kd.bos.entity.botp.runtime;

public class OpInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String opKey;
    private String opName;

    public String getOpKey() { return opKey; }
    public void setOpKey(String opKey) { this.opKey = opKey; }
    public String getOpName() { return opName; }
    public void setOpName(String opName) { this.opName = opName; }
}
