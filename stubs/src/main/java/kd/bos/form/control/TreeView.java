// Stand-in for the host platform's class: a tree control: nodes shown, focused node, click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final Map<String, TreeNode> nodes = new LinkedHashMap<>();
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();
    private TreeNode focusNode;

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    public void addNode(TreeNode node) {
        nodes.put(node.getId(), node);
        host.Journal.log("tree %s: node %s \"%s\" added", key, node.getId(), node.getText());
    }

    public void deleteNode(String nodeId) {
        nodes.remove(nodeId);
        host.Journal.log("tree %s: node %s deleted", key, nodeId);
    }

    public void updateNode(TreeNode node) {
        nodes.put(node.getId(), node);
    }

    public void focusNode(TreeNode node) {
        focusNode = node;
        host.Journal.log("tree %s: focus on %s", key, node == null ? null : node.getId());
    }

    public TreeNode getFocusNode() {
        return focusNode;
    }

    public Map<String, TreeNode> getNodes() {
        return nodes;
    }

    /** The user clicks (or double-clicks) a node. */
    public void treeNodeClick(String nodeId, boolean doubleClick) {
        TreeNode node = null;
        for (TreeNode n : nodes.values()) {
            node = node == null ? n.getTreeNode(nodeId) : node;
        }
        TreeNodeEvent e = new TreeNodeEvent(this, node == null ? null : node.getParentid(), nodeId);
        for (TreeNodeClickListener l : new ArrayList<>(listeners)) {
            if (doubleClick) {
                l.treeNodeDoubleClick(e);
            } else {
                l.treeNodeClick(e);
            }
        }
    }
}
