// Stand-in for the host platform's class: one row of the conversion log.
package kd.bos.entity.botp.log;

public class BOTPLog {
    private long id;
    private long tTableId;
    private long parentId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTTableId() {
        return tTableId;
    }

    public void setTTableId(long tTableId) {
        this.tTableId = tTableId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
