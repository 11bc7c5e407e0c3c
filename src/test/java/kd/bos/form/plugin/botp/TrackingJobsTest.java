/*
 * Checks the tracker. Track down opens one tab per linked bill type and track up opens the source
 * bill; closing the last tab closes the tracker. Further tests cover configured layouts,
 * search-entry mode, the tracker's linked lists, the mobile tracker, and cross-tenant links passed
 * as serialized nodes. PC_LAYOUTS supplies pur_apply's layout settings and is reused with edits by
 * several runs.
 */
package kd.bos.form.plugin.botp;

import static host.ScenarioRunner.openThen;
import static host.ScenarioRunner.run;
import static host.ScenarioRunner.step;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.ctbotp.CtBotpLinkBill;

/** T1-T3: track down and up, the tracker's lists, the mobile tracker. */
class TrackingJobsTest {

    @Test
    void trackDownOpensATabPerTypeTrackUpTheSourceAndTheLastTabClosedClosesTheTracker() {
        String out = run("track-down.json");
        String down = step(out, 2);
        // Two pur_order bills are linked, so they open as a list without PO-700; one receipt, 800,
        // opens as a bill.
        assertTrue(down.contains("opened bos_list [page3] from botp_lookuptracker, NewTabPage, list of pur_order, caption 采购订单列表")
                && down.contains("list pur_order [page3]: 2 rows") && !down.contains("PO-700")
                && down.contains("opened pur_receipt [page4] from botp_lookuptracker, NewTabPage, bill VIEW id 800, caption 收货单 - 查看"), down);
        // Track up opens the source pur_apply bill.
        assertTrue(step(out, 4).contains("opened pur_apply [page7] from botp_lookuptracker, NewTabPage, bill VIEW id 3000000001"), out);
        // Closing one tab leaves the tracker open; closing the last one at step 6 closes it.
        assertFalse(step(out, 5).contains("closed botp_lookuptracker"), out);
        assertTrue(step(out, 6).contains("closed botp_lookuptracker [page2]"), out);
    }

    /** Layout settings of pur_apply: PC layouts only (no mobile ones) for both linked bills. */
    private static final String PC_LAYOUTS = "{\"pur_apply\": {\"linkquerylayoutconfigdata\": \"[{\\\"option\\\": \\\"trackdown\\\", "
            + "\\\"toFormId\\\": \\\"pur_receipt\\\", \\\"pcLayoutNumbers\\\": [\\\"pur_receipt_simple\\\"], \\\"pcLayoutNames\\\": [\\\"简易收货单\\\"],"
            + " \\\"mobileLayoutNumbers\\\": []}, {\\\"option\\\": \\\"trackdown\\\", \\\"toFormId\\\": \\\"pur_order\\\", "
            + "\\\"pcLayoutNumbers\\\": [\\\"pur_order_simple\\\"], \\\"pcLayoutNames\\\": [\\\"简易订单\\\"]}]\"}}";

    @Test
    void trackDownOpensAConfiguredLayoutAndInSearchEntryModeListsTheNextRowsOnly() {
        // The sql rows tie layout pur_order_simple to entity pur_order through entity row E1, so
        // the order list opens in that layout and the receipt opens in its simple layout.
        String out = run("track-down.json", s -> s.getJSONObject("data").fluentPut("billParameters", JSONObject.parseObject(PC_LAYOUTS))
                .fluentPut("sql", JSONObject.parseObject("{\"meta\": {\"t_meta_formdesign\": [{\"fid\": \"L1\", \"fnumber\": \"pur_order_simple\","
                        + " \"fentityid\": \"E1\"}], \"t_meta_entitydesign\": [{\"fid\": \"E1\", \"fnumber\": \"pur_order\"}]}}")));
        assertTrue(step(out, 2).contains("opened pur_receipt_simple [page4] from botp_lookuptracker, NewTabPage, platform form, "
                + "waits to be closed, caption 简易收货单 - 查看") && step(out, 2).contains("list pur_order_simple [page3]: 2 rows"), out);
        // searchEntry on trackdown makes the receipt list hold only the linked entry 801 of bill
        // 800, in table 302.
        out = run("track-down.json", s -> s.getJSONObject("data").getJSONObject("entities").getJSONObject("pur_apply")
                .put("operations", JSONObject.parseObject("{\"trackdown\": {\"searchEntry\": true}}")));
        assertTrue(step(out, 2).contains("list of pur_receipt") && step(out, 2).contains("\"lookUpBillEntry\":{\"billIdList\":[800],"
                + "\"entryTableMap\":{302:\"entryentity\"},\"linkEntryMap\":{302:{\"entryIdList\":[801]}}}"), out);
    }

    @Test
    void trackerListShowsTheLinkedEntryRowsKeepsToTheLinkedBillsAndOpensABillModally() {
        String out = run("track-list.json");
        // Each linked order lists only its linked entry row.
        assertTrue(step(out, 2).contains("list pur_order [page3]: 2 rows") && step(out, 2).contains("entryentity=[{id=501, material=钢材}]}")
                && step(out, 2).contains("entryentity=[{id=601, material=铜管}]}"), out);
        // Step 3 keeps to linked bills, so PO-700 is absent.
        assertTrue(step(out, 3).contains("list pur_order [page3]: 2 rows") && step(out, 3).contains("{id=502, material=木材}")
                && !step(out, 3).contains("PO-700"), out);
        // A bill opened from the tracker's list opens modally.
        assertTrue(step(out, 4).contains("opened pur_order [page4] from bos_list, Modal, bill VIEW id 600"), out);
        // With enable_only_linked_data false, the list shows 3 rows.
        out = run("track-list.json", s -> s.getJSONObject("data").getJSONObject("publicParameters").put("enable_only_linked_data", false));
        assertTrue(step(out, 3).contains("list pur_order [page3]: 3 rows"), out);
    }

    @Test
    void mobileTrackerOpensATabPerTypeWithMobileBillsAndLinkedLists() {
        String out = run("track-mobile.json");
        String down = step(out, 2);
        // The mobile tracker inserts a tab per type in order: the order list at 0 and the receipt
        // form at 1.
        assertTrue(down.contains("opened botp_lookuptracker_mob [page2] from pur_apply_mob") && down.contains("tabap: tabbills0 inserted at 0")
                && down.contains("opened bos_moblist [page3] from botp_lookuptracker_mob, NewTabPage, list of pur_order")
                && down.contains("list pur_order [page3]: 2 rows") && !down.contains("PO-700") && down.contains("tabap: tabbills1 inserted at 1")
                && down.contains("opened pur_receipt_mob [page4] from botp_lookuptracker_mob, NewTabPage, platform form"), down);
        // Step 4 closes the mobile tracker.
        assertTrue(step(out, 4).contains("closed botp_lookuptracker_mob [page2]"), out);
    }

    @Test
    void aLayoutRowWithoutLayoutsForThisClientOpensTheBillsOwnFormOrList() {
        // PC_LAYOUTS has no mobile layouts, so the mobile tracker opens the order list and the
        // receipt's mobile form.
        String out = run("track-mobile.json", s -> s.getJSONObject("data").put("billParameters", JSONObject.parseObject(PC_LAYOUTS)));
        assertTrue(step(out, 2).contains("list of pur_order, caption 采购订单列表") && step(out, 2).contains("opened pur_receipt_mob [page4]"), out);
        // The replace turns pur_order's PC layouts into mobile ones. On PC, pur_order then opens
        // its own list, while pur_receipt keeps its PC layout.
        out = run("track-down.json", s -> s.getJSONObject("data").put("billParameters",
                JSONObject.parseObject(PC_LAYOUTS.replace("pcLayoutNumbers\\\": [\\\"pur_order", "mobileLayoutNumbers\\\": [\\\"pur_order"))));
        assertTrue(step(out, 2).contains("list of pur_order, caption 采购订单列表") && step(out, 2).contains("opened pur_receipt_simple [page4]"), out);
    }

    @Test
    void withoutALookupTypeCrossTenantLinksOpenLookingDownAsTheOtherBills() throws ReflectiveOperationException {
        CtBotpLinkBill link = new CtBotpLinkBill();
        link.setId(9L);
        // Each of the four private fields is set to its own name by reflection, so the caption
        // traces back to tEntityName.
        for (String name : new String[] {"sEntityName", "sEntityKey", "tEntityName", "tEntityKey"}) {
            java.lang.reflect.Field field = CtBotpLinkBill.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(link, name);
        }
        // The one-link list is serialized to Base64 and passed as ctbotplinknodes when the tracker
        // opens.
        String nodes = SerializationUtils.serializeToBase64(new java.util.ArrayList<>(java.util.List.of(link)));
        String out = run("track-down.json", s -> openThen(s, "{\"open\": \"botp_lookuptracker\", \"params\": {\"ctbotplinknodes\": \""
                + nodes + "\"}}"));
        // With no lookup type, the link opens the cross-tenant track-down list with the target
        // entity's name in the caption.
        assertTrue(step(out, 2).contains("list of bos_ctbotp_trackdown, caption tEntityName(跨租户)"), out);
    }
}
