// Stand-in for the host platform's class: a tree control: it logs the nodes shown and the focus, and hears clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    public void addNode(TreeNode node) {
        host.Journal.log("tree %s: node %s \"%s\" added", key, node.getId(), node.getText());
    }

    public void deleteNode(String nodeId) {
        host.Journal.log("tree %s: node %s deleted", key, nodeId);
    }

    public void updateNode(TreeNode node) {
        // the client redraws the node; the stand-in keeps no nodes
    }

    public void focusNode(TreeNode node) {
        host.Journal.log("tree %s: focus on %s", key, node == null ? null : node.getId());
    }

    /** The user clicks (or double-clicks) a node. */
    public void treeNodeClick(String nodeId, boolean doubleClick) {
        TreeNodeEvent e = new TreeNodeEvent(this, nodeId);
        for (TreeNodeClickListener l : new ArrayList<>(listeners)) {
            if (doubleClick) {
                l.treeNodeDoubleClick(e);
            } else {
                l.treeNodeClick(e);
            }
        }
    }
}
