// Stand-in for the host platform's class: how a conversion merges rows: for the bill, its entry and sub-entry, a mode and the fields (comma separated).
package kd.bos.entity.botp;

public class GroupByPolicy {
    private GroupByMode groupByMode = GroupByMode.NotGroupBy;
    private String groupByField = "";
    private GroupByMode groupByMode2 = GroupByMode.NotGroupBy;
    private String groupByField2 = "";
    private GroupByMode groupByMode3 = GroupByMode.NotGroupBy;
    private String groupByField3 = "";

    public GroupByPolicy() {
    }

    public GroupByPolicy(String groupByField) {
        this.groupByField = groupByField;
    }

    public GroupByMode getGroupByMode() { return groupByMode; }
    public void setGroupByMode(GroupByMode groupByMode) { this.groupByMode = groupByMode; }
    public String getGroupByField() { return groupByField; }
    public void setGroupByField(String groupByField) { this.groupByField = groupByField; }
    public GroupByMode getGroupByMode2() { return groupByMode2; }
    public void setGroupByMode2(GroupByMode groupByMode2) { this.groupByMode2 = groupByMode2; }
    public String getGroupByField2() { return groupByField2; }
    public void setGroupByField2(String groupByField2) { this.groupByField2 = groupByField2; }
    public GroupByMode getGroupByMode3() { return groupByMode3; }
    public void setGroupByMode3(GroupByMode groupByMode3) { this.groupByMode3 = groupByMode3; }
    public String getGroupByField3() { return groupByField3; }
    public void setGroupByField3(String groupByField3) { this.groupByField3 = groupByField3; }
}
