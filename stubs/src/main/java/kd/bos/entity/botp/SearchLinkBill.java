// Stand-in for the host platform's class: the linked bills of one main table: bill ids, entry tables and linked entry rows.
package kd.bos.entity.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SearchLinkBill {
    private HashSet<Long> billIdList = new HashSet<>();
    private Map<Long, String> entryTableMap = new HashMap<>();
    private Map<Long, LinkEntry> linkEntryMap = new HashMap<>();

    public HashSet<Long> getBillIdList() { return billIdList; }
    public Map<Long, String> getEntryTableMap() { return entryTableMap; }
    public Map<Long, LinkEntry> getLinkEntryMap() { return linkEntryMap; }
}
