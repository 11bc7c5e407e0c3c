// Stand-in for the host platform's class: a linked row: main table id, bill id, entry row id (and its table).
package kd.bos.entity.botp.runtime;

import java.util.Objects;

public class BFRowId implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long mainTableId;
    private Long billId;
    private Long entryId;

    public BFRowId() {
    }

    public BFRowId(Long mainTableId, Long billId, Long entryId) {
        this.mainTableId = mainTableId;
        this.billId = billId;
        this.entryId = entryId;
    }

    public Long getMainTableId() { return mainTableId; }
    public Long getBillId() { return billId; }
    public void setBillId(Long billId) { this.billId = billId; }
    public Long getEntryId() { return entryId; }

    /** The table of the row: its entry's table, or the main table for a bill header. */
    private Long tableId;

    public Long getTableId() { return tableId == null ? mainTableId : tableId; }
    public void setTableId(Long tableId) { this.tableId = tableId; }

    @Override
    public boolean equals(Object o) {
        return o instanceof BFRowId && Objects.equals(mainTableId, ((BFRowId) o).mainTableId)
                && Objects.equals(billId, ((BFRowId) o).billId) && Objects.equals(entryId, ((BFRowId) o).entryId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mainTableId, billId, entryId);
    }

    @Override
    public String toString() {
        return mainTableId + ":" + billId + ":" + entryId;
    }
}
