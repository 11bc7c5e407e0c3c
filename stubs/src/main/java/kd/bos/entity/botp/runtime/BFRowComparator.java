// Stand-in for the host platform's class: turns link trees into flat links.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class BFRowComparator {

    /** One link per node and source node, walking up every level. */
    public static List<BFRow> compareLinkUpNodes(List<BFRowLinkUpNode> nodes) {
        List<BFRow> rows = new ArrayList<>();
        for (BFRowLinkUpNode node : nodes) {
            for (BFRowLinkUpNode source : node.getSNodes().values()) {
                rows.add(new BFRow(node.getRowId(), source.getRowId()));
            }
            rows.addAll(compareLinkUpNodes(new ArrayList<>(node.getSNodes().values())));
        }
        return rows;
    }
}
