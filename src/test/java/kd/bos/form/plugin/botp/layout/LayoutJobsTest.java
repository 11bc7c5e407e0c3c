/*
 * Runs the layout settings scenarios and asserts on the printed output of chosen steps. These
 * cover the push/draw dialog, the link-query dialog and the condition editor. Some tests first
 * edit the loaded scenario through the lambda given to run, either changing its data or step
 * parameters or calling openThen with extra steps written as JSON. Step numbers in the assertions
 * follow the scenario file as edited, so removing or adding a step shifts the numbers of those
 * after it.
 */
package kd.bos.form.plugin.botp.layout;

import static host.ScenarioRunner.openThen;
import static host.ScenarioRunner.run;
import static host.ScenarioRunner.step;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** Y1-Y3: the push/draw and link-query layout settings dialogs and the condition editor. */
class LayoutJobsTest {

    @Test
    void pushDrawDialogNarrowsPickersAndReturnsTheRows() {
        String out = run("layout-pushdraw.json");
        assertTrue(step(out, 2).contains("{option=push, bill=pur_receipt, pclayout=[{fbasedataid=pur_receipt, fbasedataid_id=F1}],"
                + " mobilelayout=[{fbasedataid=pur_receipt_mbl, fbasedataid_id=F3}]}, {option=draw, bill=pur_apply"), out);
        // PC layouts of the row's bill only: not its mobile one, not its template, not another bill's
        assertTrue(step(out, 3).contains("2 rows\n    {id=F1, number=pur_receipt,") && step(out, 3).contains("{id=F2,"), out);
        // Step 5 opens the mobile layout picker, which offers only the draw row's mobile layout,
        // F7.
        assertTrue(step(out, 5).contains("1 rows\n    {id=F7, number=pur_apply_mob, name=采购申请单(移动), modeltype=移动单据}"), out);
        // a bill already set up for the same option is not offered again
        assertTrue(step(out, 7).contains("1 rows\n    {id=sal_order,") && step(out, 9).contains("1 rows\n    {id=pur_invoice,"), out);
        // Step 10 leaves row 0 with neither layout. Step 11 must then report the missing layouts
        // and must not print "returns", so the dialog keeps its data instead of handing it back.
        assertTrue(step(out, 10).contains("value pclayout[0] = []\n  value mobilelayout[0] = []"), out);
        assertTrue(step(out, 11).contains("error on botp_pushdrawlayoutconf: 第1行，“PC端布局”或“移动端布局”未录入。")
                && !step(out, 11).contains("returns"), out);
        // The returned configuration is a JSON string nested inside another JSON string. Its inner
        // quotes are therefore escaped once at the showContent level and twice at the layout id
        // and number level.
        String ok = step(out, 14);
        assertTrue(ok.contains("showContent\\\":\\\"采购发票；采购申请单") && ok.contains("pcLayoutIds\\\\\\\":[\\\\\\\"F4")
                && ok.contains("mobileLayoutNumbers\\\\\\\":[\\\\\\\"pur_apply_mob") && ok.contains("closed botp_pushdrawlayoutconf"), ok);
    }

    @Test
    void billPickerRefusesARowWithoutOptionOrCandidates() {
        // Clears the option of row 1 and then opens its bill picker. The picker must show the
        // missing-option error and cancel the lookup.
        String out = run("layout-pushdraw.json", s -> openThen(s,
                "{'setValue':'option','value':null,'row':1}", "{'f7':'bill','row':1}"));
        assertTrue(step(out, 3).contains("第2行，“操作”未录入。") && step(out, 3).contains("lookup of bill cancelled"), out);
        // Without convertRules in the data no bill can be offered. Step 9 must give the no-route
        // message and open no page.
        out = run("layout-pushdraw.json", s -> s.getJSONObject("data").remove("convertRules"));
        assertTrue(step(out, 9).contains("未找到转换路线，或已存在相同的配置项。") && !step(out, 9).contains("opened"), out);
    }

    @Test
    void savedMobileLayoutsKeepTheirOwnNumbersAndAnotherRowWithoutOptionLeavesThePickerOpen() {
        String out = run("layout-pushdraw.json", s -> {
            // Puts F0 before F3 in the saved mobile layout ids, with a matching number and name
            // before each of F3's own.
            JSONObject params = s.getJSONArray("steps").getJSONObject(0).getJSONObject("params");
            params.put("configData", params.getString("configData").replace("[\"F3\"]", "[\"F0\",\"F3\"]")
                    .replace("[\"pur_receipt_mbl\"]", "[\"pur_receipt_old\",\"pur_receipt_mbl\"]").replace("[\"收货单手机版\"]", "[\"旧版\",\"收货单手机版\"]"));
            // Reopens the dialog, clears row 1's option and picks a bill on row 0. The blank
            // option on the other row must not stop the list from opening.
            openThen(s, "{'show':'botp_pushdrawlayoutconf'}", "{'setValue':'option','value':null,'row':1}", "{'f7':'bill','row':0}");
        });
        // F0 is gone: F3 keeps its own number
        assertTrue(step(out, 2).contains("mobilelayout=[{fbasedataid=pur_receipt_mbl, fbasedataid_id=F3}]"), out);
        assertTrue(step(out, 4).contains("opened bos_list") && step(out, 4).contains("1 rows\n    {id=pur_invoice,"), out);
    }

    @Test
    void linkQueryDialogEditsARowConditionInTheConditionEditor() {
        String out = run("layout-linkquery.json");
        assertTrue(step(out, 2).contains("conditionname=金额 大于 100, option=trackdown"), out);
        assertTrue(step(out, 3).contains("single, filters [number in [pur_receipt]]") && step(out, 3).contains("1 rows"), out);
        // link query keeps bills already set up on other rows
        assertTrue(step(out, 5).contains("2 rows\n    {id=pur_apply,") && step(out, 6).contains("value pclayout[1] = []"), out);
        assertTrue(step(out, 7).contains("第2行，“PC端布局”或“移动端布局”未录入。"), out);
        // Step 11 opens the condition editor on pur_order, with its header fields and the org's
        // number and name as columns.
        String open = step(out, 11);
        assertTrue(open.contains("opened botp_condition") && open.contains("\"entitynumber\":\"pur_order\"")
                && open.contains("columns [billno:单据编号, amount:金额, org.number:组织.编码, org.name:组织.名称]"), open);
        assertTrue(step(out, 12).contains("hidden [tabpageap_expression]"), out);
        // Step 14 writes both the readable condition name and the condition JSON back into row 1.
        // The exprDesc inside that JSON matches the name.
        assertTrue(step(out, 14).contains("value conditionname[1] = 单据编号 包含 SO%")
                && step(out, 14).contains("value condition[1] = {") && step(out, 14).contains("\"exprDesc\":\"单据编号 包含 SO%\""), out);
        assertTrue(step(out, 15).contains("condition\\\\\\\":\\\\\\\"{") && step(out, 15).contains("closed botp_linkquerylayoutconf"), out);
    }

    @Test
    void cancelledOrClearedConditionLeavesNoConditionBehind() {
        // Opens the editor, closes it without confirming, then empties row 0's condition name and
        // shows the dialog again. Closing adds no condition value, and emptying the name sets the
        // condition to null.
        String out = run("layout-linkquery.json", s -> openThen(s,
                "{'click':'conditionname'}", "{'close':'botp_condition'}", "{'setValue':'conditionname','value':'','row':0}",
                "{'show':'botp_linkquerylayoutconf'}"));
        assertFalse(step(out, 3).contains("value condition"), out);
        assertTrue(step(out, 4).contains("value condition[0] = null"), out);
        assertTrue(step(out, 5).contains("{condition=null, conditionname=, option=trackdown"), out);
    }

    @Test
    void conditionEditorOffersHeaderFieldsAndDescribesTheCondition() {
        String out = run("layout-condition.json");
        assertTrue(step(out, 1).contains("columns [billno:单据编号, remark:备注, amount:金额, org.number:组织.编码, org.name:组织.名称]")
                && step(out, 1).contains("condition [{\"compareType\":\"like\",\"fieldName\":\"billno\""), out);
        assertTrue(step(out, 2).contains("offers no field qty"), out);
        // Removing every backslash flattens the nested escaping, so the stored filter row can be
        // matched as plain JSON. In that row the compare type is ">", the value is [10] and the
        // logic is "0".
        assertTrue(step(out, 4).contains("exprDesc\\\":\\\"备注 等于 A 且 金额 大于 10 且 金额 > 0")
                && step(out, 4).replace("\\", "").contains("{\"compareType\":\">\",\"fieldName\":\"amount\",\"id\":\"1000002\",\"logic\":\"0\",\"value\":[10]}")
                && step(out, 4).contains("closed botp_condition"), out);
    }

    @Test
    void conditionEditorWithEntryFieldsOrWithoutFilterRows() {
        // Without onlyheadfield the entry field qty joins the columns. Dropping the third step
        // shifts the OK step from 4 to 3.
        String out = run("layout-condition.json", s -> {
            s.getJSONArray("steps").getJSONObject(0).getJSONObject("params").remove("onlyheadfield");
            s.getJSONArray("steps").remove(2);
        });
        assertTrue(step(out, 1).contains("org.name:组织.名称, qty:数量]"), out);
        assertTrue(step(out, 3).contains("exprDesc\\\":\\\"数量 大于 1 且 金额 > 0\\\""), out);
        // no filter rows: the expression alone, its string constants left as they are
        out = run("layout-condition.json", s -> {
            s.getJSONArray("steps").getJSONObject(0).getJSONObject("params").put("formula", "{\"expression\":\"remark + 'amount'\"}");
            openThen(s, "{'click':'btnok'}");
        });
        assertTrue(step(out, 2).contains("exprDesc\\\":\\\"备注 + 'amount'\\\""), out);
    }
}
