// Stand-in for the host platform's class: where a rule check is, as a path of names under a parent point.
package kd.bos.entity.botp;

public class CheckPoint {
    private final CheckPoint parent;
    private final String name;

    public CheckPoint(CheckPoint parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public CheckPoint getParent() { return parent; }
    public String getName() { return name; }

    /** The names from the top point down, joined by "/", blank names left out. */
    public String getFullName() {
        String up = parent == null ? "" : parent.getFullName();
        if (name == null || name.isEmpty()) {
            return up;
        }
        return up.isEmpty() ? name : up + "/" + name;
    }
}
