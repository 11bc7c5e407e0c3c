// Stand-in for the host platform's class: a row and the target rows made from it, each with its own targets.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BFRowLinkDownNode implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private BFRowId rowId;
    private Map<BFRowId, BFRowLinkDownNode> tNodes = new LinkedHashMap<>();

    public BFRowLinkDownNode() {
    }

    public BFRowLinkDownNode(BFRowId rowId) {
        this.rowId = rowId;
    }

    public BFRowId getRowId() { return rowId; }
    public void setRowId(BFRowId rowId) { this.rowId = rowId; }
    public Map<BFRowId, BFRowLinkDownNode> getTNodes() { return tNodes; }

    /** Every node below this one, each followed by the nodes below it. */
    public List<BFRowLinkDownNode> findAllChildNodes() {
        List<BFRowLinkDownNode> all = new ArrayList<>();
        for (BFRowLinkDownNode child : tNodes.values()) {
            all.add(child);
            all.addAll(child.findAllChildNodes());
        }
        return all;
    }
}
