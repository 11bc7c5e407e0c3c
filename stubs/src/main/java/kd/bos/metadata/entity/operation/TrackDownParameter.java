// Stand-in for the host platform's class: the parameter of a track-down operation.
package kd.bos.metadata.entity.operation;

public class TrackDownParameter {
    private boolean trackAll;
    private boolean searchEntry;
    private boolean searchWhole;
    private String targetBill;
    private String checkRightBill;

    public boolean isTrackAll() { return trackAll; }
    public void setTrackAll(boolean trackAll) { this.trackAll = trackAll; }
    public boolean isSearchEntry() { return searchEntry; }
    public void setSearchEntry(boolean searchEntry) { this.searchEntry = searchEntry; }
    public boolean isSearchWhole() { return searchWhole; }
    public void setSearchWhole(boolean searchWhole) { this.searchWhole = searchWhole; }
    public String getTargetBill() { return targetBill; }
    public void setTargetBill(String targetBill) { this.targetBill = targetBill; }
    public String getCheckRightBill() { return checkRightBill; }
    public void setCheckRightBill(String checkRightBill) { this.checkRightBill = checkRightBill; }
}
