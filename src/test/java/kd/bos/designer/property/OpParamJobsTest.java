/*
 * Checks three operation-parameter editors through scenarios: the auto-push editor, the track-down
 * editor and the track-up editor. For each one it checks the combos filled on open, the edits, and
 * the parameter returned to the parent as a JSON string.
 */
package kd.bos.designer.property;

import static host.ScenarioRunner.openThen;
import static host.ScenarioRunner.run;
import static host.ScenarioRunner.step;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

/** A2-A4: the push-and-save rule editor and the track-down / track-up operation parameter editors. */
class OpParamJobsTest {

    @Test
    void autoPushEditorFillsTargetsAndRulesAndReturnsTheChoices() {
        String out = run("opparam-autopush.json");
        // Combo items print as key:caption; the target combo starts with a blank item, and audit
        // is in the list but hidden.
        assertTrue(step(out, 1).contains("combo targetbill items [:, pur_receipt:收货单, pur_invoice:采购发票]")
                && step(out, 1).contains("combo rule items [@all:自动匹配规则, r1:订单生成收货单, r2:订单生成收货单(赠品)]")
                && step(out, 1).contains("audit:审核 (hidden)"), out);
        // Step 2 reflects the scenario's choices: the right check, target pur_receipt, rule r2 and
        // submit after push.
        assertTrue(step(out, 2).contains("checknewright=true") && step(out, 2).contains("targetbill=pur_receipt, rule=r2, afteroperation=submit"), out);
        // a new target bill puts the rule back to the automatic match
        assertTrue(step(out, 3).contains("combo rule items [@all:自动匹配规则, r3:订单生成发票]\n  value rule = @all"), out);
        // The returned parameter is JSON with keys in alphabetical order, quoted once more in the
        // output; the editor closes after returning it.
        assertTrue(step(out, 6).contains("returns to parent: \"{\\\"afterOperation\\\":\\\"submit\\\",\\\"batchPush\\\":true,")
                && step(out, 6).contains("\\\"ruleId\\\":\\\"r3\\\",\\\"targetBill\\\":\\\"pur_invoice\\\"}\"")
                && step(out, 6).contains("closed botp_autopushop"), out);
    }

    @Test
    void autoPushEditorWantsATargetBillAndShowsAuditWhenAllowed() {
        String out = run("opparam-autopush.json", s -> {
            // The flag makes audit visible. Without opBizRule the open step preselects no target
            // bill, so the rule combo holds only auto match, and clicking OK gives a tip.
            s.getJSONObject("data").put("customParams", JSON.parseObject("{'BOS_BOTP_AUTOPUSH_NOHIDE_AUDIT': true}"));
            s.getJSONArray("steps").getJSONObject(0).getJSONObject("params").remove("opBizRule");
            openThen(s, "{'click':'btnok'}");
        });
        // Audit may be followed by another item or close the list, so both endings are accepted.
        assertTrue(step(out, 1).contains("audit:审核,") || step(out, 1).contains("audit:审核]"), out);
        assertTrue(step(out, 1).contains("combo rule items [@all:自动匹配规则]"), out);
        assertTrue(step(out, 2).contains("tip on botp_autopushop: 请设置下推目标单。") && !step(out, 2).contains("returns"), out);
    }

    @Test
    void trackDownEditorShowsEditsAndReturnsTheParameter() {
        String out = run("opparam-trackdown.json");
        // an extension's editor lists the push targets of its master entity
        assertTrue(step(out, 1).contains("value searchwhole = true\n  value targetbill = pur_receipt\n  value spectargetbill = true")
                && step(out, 1).contains("combo targetbill items [:, pur_receipt:收货单, pur_invoice:采购发票]")
                && step(out, 1).contains("combo checkRightBill items [:, pur_receipt:收货单, pur_invoice:采购发票]"), out);
        // Step 2 unticks searchwhole and step 3 disables it.
        assertTrue(step(out, 2).contains("value searchwhole = false") && step(out, 3).contains("disabled [searchwhole]"), out);
        assertTrue(step(out, 5).contains("{\\\"checkRightBill\\\":\\\"pur_receipt\\\",\\\"searchEntry\\\":false,"
                + "\\\"searchWhole\\\":false,\\\"targetBill\\\":\\\"pur_invoice\\\",\\\"trackAll\\\":true}"), out);
        // no specified target bill: none is returned, whatever the combo holds
        out = run("opparam-trackdown.json", s -> openThen(s, "{'setValue':'spectargetbill','value':false}", "{'click':'btnok'}"));
        assertTrue(step(out, 3).contains("returns to parent") && !step(out, 3).contains("targetBill"), out);
    }

    @Test
    void trackUpEditorShowsEditsAndReturnsTheFourFlags() {
        String out = run("opparam-trackup.json");
        // With searchwhole off, the control is disabled at step 2.
        assertTrue(step(out, 2).contains("{checksrcright=true, searchentry=false, searchwhole=false, trackall=false}")
                && step(out, 2).contains("disabled [searchwhole]"), out);
        // By step 6 the edits have left no control disabled.
        assertFalse(step(out, 6).contains("disabled"), out);
        // All four flags come back true, and the editor closes.
        assertTrue(step(out, 7).contains("{\\\"checkSrcRight\\\":true,\\\"searchEntry\\\":true,\\\"searchWhole\\\":true,\\\"trackAll\\\":true}")
                && step(out, 7).contains("closed botp_trackupop"), out);
    }
}
