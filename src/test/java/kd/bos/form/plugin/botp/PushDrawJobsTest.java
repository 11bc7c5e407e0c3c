/*
 * Drives the push dialog, the draw into an open bill, and the batch operation on pushed bills.
 * PUSH_RUN runs the push scenario once when the class loads, and two tests read its steps. The
 * other tests rerun the scenario with edits: parameter flags, fewer steps, a selection over 20000
 * rows, or signing on submit.
 */
package kd.bos.form.plugin.botp;

import static host.ScenarioRunner.run;
import static host.ScenarioRunner.step;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** P1-P3: the push dialog, the draw into an open bill, and the batch operation on the pushed bills. */
class PushDrawJobsTest {

    /** One run of the push scenario: the pushes, then the batch operation on the pushed bills. */
    private static final String PUSH_RUN = run("push-push.json");

    @Test
    void pushDialogFillsItsCombosPushesAndRemembersTheChoice() {
        String out = PUSH_RUN;
        // The target combo starts with a blank item; the organization combo offers auto-calculate
        // as item 0.
        assertTrue(step(out, 3).contains("combo fbill items [:, pur_order:采购订单, pur_receipt:收货单]")
                && step(out, 3).contains("combo frule items [@all:自动匹配规则, r1:申请生成订单, r2:申请生成订单(不保存)]")
                && step(out, 3).contains("combo frelationorg items [0:自动计算, 1:华东公司, 2:华南公司]"), out);
        // Choosing another target bill refills the rule combo with that bill's rules.
        assertTrue(step(out, 4).contains("combo frule items [@all:自动匹配规则, r3:暂存申请生成收货单]"), out);
        // Pushing without a chosen rule gives a tip.
        assertTrue(step(out, 6).contains("tip on botp_convertop: 请先选择转换规则。"), out);
        String pushed = step(out, 8);
        // The pushed list shows two orders. The first row's amount is price 5.5 times qty 2, which
        // is 11.0.
        assertTrue(pushed.contains("list pur_order [page3]: 2 rows") && pushed.contains("srcbillno=PA-001, org=org1, remark=由申请单下推")
                && pushed.contains("{material=钢材, qty=2, price=5.5, amount=11.0") && pushed.contains("link 102:2/21 -> 202:")
                && pushed.contains("closed botp_convertop"), pushed);
        // Reopening the dialog restores the last target and rule.
        assertTrue(step(out, 11).contains("fbill=pur_order, frule=r1"), out);
        assertTrue(step(out, 12).contains("opened pur_order [page5] from bos_list, MainNewTabPage, bill EDIT id"), out);
        // The result form lists one success per source bill and the cache page ids of the two
        // pushed bills.
        assertTrue(step(out, 17).contains("opened botp_convertresult") && step(out, 17).contains("\"reports\":[\"PA-001: 成功\",\"PA-002: 成功\"]")
                && step(out, 17).contains("\"cachepageids\":[\"page7\",\"page8\"]"), out);
    }

    @Test
    void batchOperationSavesThenSubmitsThePushedBillsWithProgress() {
        String out = PUSH_RUN;
        // The batch save links the bills and counts 2 bills, with success true.
        assertTrue(step(out, 18).contains("link 102:1/12 -> 202:") && step(out, 18).contains("\"billCount\":2,")
                && step(out, 18).contains("\"success\":true"), out);
        // Three pieces from split means the submit line appears twice, so each pushed bill is
        // submitted on its own.
        assertTrue(step(out, 19).split("operation submit on pur_order: success=true, bills=1").length == 3, out);
        String cache = step(out, 20);
        // Progress reaches 100 after 2 submits, with no errors recorded.
        assertTrue(cache.contains("currentsubmitCount=2, progress=100") && cache.contains("submitallresult={\"allErrorInfo\":[],\"billCount\":2"), cache);
    }

    @Test
    void drawAddsThePickedRowsOnceToTheOpenBillAndReleasesTheLocks() {
        String out = run("push-draw.json");
        assertTrue(step(out, 2).contains("combo fbill items [:, pur_apply:采购申请单]") && step(out, 2).contains("combo frule items [r1:申请生成订单]"), out);
        // PA-003 is not offered for drawing.
        assertTrue(step(out, 4).contains("list pur_apply [page3]: 2 rows") && !step(out, 4).contains("PA-003"), out);
        // The three picked rows are added after the bill's own row 501, each carrying its source
        // bill number, and the header stays as entered.
        assertTrue(step(out, 5).contains("model of pur_order now {id=500, billno=PO-500, remark=手工录入, entryentity=[{id=501, material=木材, qty=7}, "
                + "{material=钢材, qty=2, srcbillno=PA-001}, {material=铜管, qty=3, srcbillno=PA-001}, {material=螺丝, qty=100, srcbillno=PA-002}]}")
                && step(out, 5).contains("closed botp_convertop"), out);
        // After the draw, the locks on source bills 1 and 2 are released.
        assertTrue(step(out, 7).contains("data mutex released on pur_apply [1, 2]"), out);
    }

    @Test
    void onlyRunConditionRulesOfferNeitherAutoMatchNorBillsWhoseRulesTheRowsMiss() {
        // With onlyrunconditionrule set, pur_receipt and auto match leave the combos.
        String out = run("push-push.json", s -> s.getJSONObject("data").getJSONObject("billParameters")
                .getJSONObject("pur_apply").put("onlyrunconditionrule", true));
        assertTrue(step(out, 3).contains("combo fbill items [:, pur_order:采购订单]")
                && step(out, 3).contains("combo frule items [r1:申请生成订单, r2:申请生成订单(不保存)]"), out);
    }

    @Test
    void autoMatchWithoutAMatchingRuleShowsTheReportAndKeepsTheDialog() {
        String out = run("push-push.json", s -> {
            // Without pur_apply's operations no rule matches. The rule-choice step is dropped, so
            // the push runs on auto match at step 5 and the dialog stays open.
            s.getJSONObject("data").getJSONObject("entities").getJSONObject("pur_apply").remove("operations");
            JSONArray steps = s.getJSONArray("steps");
            s.put("steps", new JSONArray(List.of(steps.get(0), steps.get(1), steps.get(2), steps.get(3), steps.get(5))));
        });
        assertTrue(step(out, 5).contains("opened botp_convertresult") && step(out, 5).contains("PA-001: 没有源单满足条件的转换规则。")
                && !step(out, 5).contains("closed botp_convertop"), out);
    }

    @Test
    void aPushOfMoreThan20000RowsGoesToTheBackgroundByDefault() {
        String out = run("push-push.json", s -> {
            JSONArray steps = s.getJSONArray("steps");
            // Ids 1 to 20001 are one row past the 20000 limit; with steps dropped, the push lands
            // at step 6.
            steps.getJSONObject(1).put("select", LongStream.rangeClosed(1, 20001).boxed().toList());
            s.put("steps", new JSONArray(List.of(steps.get(0), steps.get(1), steps.get(2), steps.get(4), steps.get(6), steps.get(7))));
        });
        assertTrue(step(out, 6).contains("job botp_pushandsave dispatched") && step(out, 6).contains("下推数量超过20000条，已转后台执行。"), out);
    }

    @Test
    void pushShownWithProgressEndsWhenTheRunLeavesItsResult() {
        // With showprogress on, a progress form opens and closes around the push, reaching 100%.
        String out = run("push-push.json", s -> s.getJSONObject("data").getJSONObject("billParameters")
                .getJSONObject("pur_apply").put("showprogress", true));
        String pushed = step(out, 8);
        assertTrue(pushed.contains("opened botp_convertprogress") && pushed.contains("closed botp_convertprogress")
                && pushed.contains("list pur_order [page4]: 2 rows") && pushed.contains("progress progressbarap: 100%"), pushed);
    }

    @Test
    void batchOperationThatNeedsSigningOpensSigningAndLeavesNoResult() {
        // Requiring a signature for submit on pur_order opens bos_casign; the step returns null,
        // and no submit result is cached.
        String out = run("push-push.json", s -> s.getJSONObject("data").put("caSign",
                new JSONObject().fluentPut("pur_order", List.of("submit"))));
        assertTrue(step(out, 19).contains("opened bos_casign") && step(out, 19).contains("returned null"), out);
        assertFalse(step(out, 20).contains("submitallresult"), out);
    }
}
