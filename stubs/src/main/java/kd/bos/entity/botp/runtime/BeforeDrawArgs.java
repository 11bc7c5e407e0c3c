// Stand-in for the host platform's class: the arguments asking what a draw may pick.
package kd.bos.entity.botp.runtime;

public class BeforeDrawArgs extends ConvertArgs {
    private boolean duplicateRemove;
    private boolean duplicateEntryRemove;

    public boolean isDuplicateRemove() { return duplicateRemove; }
    public void setDuplicateRemove(boolean duplicateRemove) { this.duplicateRemove = duplicateRemove; }
    public boolean isDuplicateEntryRemove() { return duplicateEntryRemove; }
    public void setDuplicateEntryRemove(boolean duplicateEntryRemove) { this.duplicateEntryRemove = duplicateEntryRemove; }
}
