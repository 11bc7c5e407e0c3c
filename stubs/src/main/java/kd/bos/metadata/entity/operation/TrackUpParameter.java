// Stand-in for the host platform's class: the parameter of a track-up operation.
package kd.bos.metadata.entity.operation;

public class TrackUpParameter {
    private boolean trackAll;
    private boolean checkSrcRight;
    private boolean searchEntry;
    private boolean searchWhole;

    public boolean isTrackAll() { return trackAll; }
    public void setTrackAll(boolean trackAll) { this.trackAll = trackAll; }
    public boolean isCheckSrcRight() { return checkSrcRight; }
    public void setCheckSrcRight(boolean checkSrcRight) { this.checkSrcRight = checkSrcRight; }
    public boolean isSearchEntry() { return searchEntry; }
    public void setSearchEntry(boolean searchEntry) { this.searchEntry = searchEntry; }
    public boolean isSearchWhole() { return searchWhole; }
    public void setSearchWhole(boolean searchWhole) { this.searchWhole = searchWhole; }
}
