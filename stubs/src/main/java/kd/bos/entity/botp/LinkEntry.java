// Stand-in for the host platform's class: the linked entry rows of one entry table.
package kd.bos.entity.botp;

import java.util.HashSet;
import java.util.Set;

public class LinkEntry {
    private Set<Long> entryIdList = new HashSet<>();

    public Set<Long> getEntryIdList() { return entryIdList; }
}
