// Stand-in for the host platform's interface: hears clicks on tree nodes.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {

    default void treeNodeClick(TreeNodeEvent e) {
    }

    default void treeNodeDoubleClick(TreeNodeEvent e) {
    }
}
