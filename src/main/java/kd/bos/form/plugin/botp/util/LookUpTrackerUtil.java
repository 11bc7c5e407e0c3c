/*
 * Finds the bills one hop from the rows the tracker was opened with, for its search-entry mode: for track
 * down the direct targets of each link-down node, for track up the direct sources of each link-up node.
 * Per main table it gathers the bill ids, the entry tables the linked rows lie in (table id -> entry key) and
 * the linked entry row ids of each entry table, so the list can show just those rows. A row of a header link
 * (its table is the main table) adds its bill only.
 */
package kd.bos.form.plugin.botp.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.botp.LinkEntry;
import kd.bos.entity.botp.SearchLinkBill;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.botp.LookUpTrackerEdit;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class LookUpTrackerUtil {

    private final LookUpTrackerEdit trackerEdit;

    /**
     * @param trackerEdit the tracker, whose link nodes and track direction are read
     * @param view        the tracker's view
     */
    public LookUpTrackerUtil(LookUpTrackerEdit trackerEdit, IFormView view) {
        this.trackerEdit = trackerEdit;
    }

    /**
     * 查找一跳单据：按主表分组的单据、分录表及关联的分录行
     *
     * @return main table id -> the linked bills of that table, in the order first met
     */
    public Map<Long, SearchLinkBill> findMainTableIds() {
        List<BFRowId> rowIds = new ArrayList<>();
        if (trackerEdit.isLookDown()) {
            for (BFRowLinkDownNode node : trackerEdit.getLinkDownNodes()) {
                rowIds.addAll(node.getTNodes().keySet());
            }
        } else if (trackerEdit.isLookUp()) {
            for (BFRowLinkUpNode node : trackerEdit.getLinkUpNodes()) {
                rowIds.addAll(node.getSNodes().keySet());
            }
        }
        Map<Long, SearchLinkBill> linkBills = new LinkedHashMap<>();
        for (BFRowId rowId : rowIds) {
            SearchLinkBill linkBill = linkBills.computeIfAbsent(rowId.getMainTableId(), k -> new SearchLinkBill());
            linkBill.getBillIdList().add(rowId.getBillId());
            Long tableId = rowId.getTableId();
            TableDefine tableDefine = tableId.equals(rowId.getMainTableId()) ? null
                    : ConvertMetaServiceHelper.loadTableDefine(tableId);
            if (tableDefine != null) {
                linkBill.getEntryTableMap().put(tableId, tableDefine.getEntityKey());
                linkBill.getLinkEntryMap().computeIfAbsent(tableId, k -> new LinkEntry()).getEntryIdList()
                        .add(rowId.getEntryId());
            }
        }
        return linkBills;
    }
}
