// Stand-in for the host platform's class: a row and the source rows it was made from, each with its own sources.
package kd.bos.entity.botp.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

public class BFRowLinkUpNode implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private BFRowId rowId;
    private Map<BFRowId, BFRowLinkUpNode> sNodes = new LinkedHashMap<>();

    public BFRowLinkUpNode() {
    }

    public BFRowLinkUpNode(BFRowId rowId) {
        this.rowId = rowId;
    }

    public BFRowId getRowId() { return rowId; }
    public void setRowId(BFRowId rowId) { this.rowId = rowId; }
    public Map<BFRowId, BFRowLinkUpNode> getSNodes() { return sNodes; }
}
