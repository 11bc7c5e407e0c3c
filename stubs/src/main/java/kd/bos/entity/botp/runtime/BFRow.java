// Stand-in for the host platform's class: one link: a target row and the source row it was made from.
package kd.bos.entity.botp.runtime;

public class BFRow implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private BFRowId id;
    private BFRowId sId;

    public BFRow() {
    }

    public BFRow(BFRowId id, BFRowId sId) {
        this.id = id;
        this.sId = sId;
    }

    public BFRowId getId() { return id; }
    public void setId(BFRowId id) { this.id = id; }
    public BFRowId getSId() { return sId; }
}
