// Stand-in for the host platform's enum: how source rows are merged into target bills or rows.
package kd.bos.entity.botp;

public enum GroupByMode {
    NotGroupBy(0), AllInOne(1), GroupByField(2);

    private final int value;

    GroupByMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
