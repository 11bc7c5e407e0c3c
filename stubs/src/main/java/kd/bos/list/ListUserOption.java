// Stand-in for the host platform's class: a user's options of a list: whether entry rows merge into one row per bill.
package kd.bos.list;

public class ListUserOption {
    private final boolean mergeRow;

    public ListUserOption(boolean mergeRow) {
        this.mergeRow = mergeRow;
    }

    public boolean isMergeRow() {
        return mergeRow;
    }
}
