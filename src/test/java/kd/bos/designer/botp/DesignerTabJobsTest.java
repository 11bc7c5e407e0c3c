/*
 * Each test runs a scenario that edits one group of designer tabs, saves, reopens the rule and
 * ends with a show step. model cuts the saved model line out of that step, and the tests check
 * that each edit is held there. Other steps are checked for the dialogs, tips and confirmations
 * along the way.
 */
package kd.bos.designer.botp;

import static host.ScenarioRunner.run;
import static host.ScenarioRunner.step;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.designer.botp.common.RuleFormConst;

/** R7: the tab edits of the conversion rule designer, each saved and seen again in the reopened rule. */
class DesignerTabJobsTest {

    /** The model part of a "show" step. */
    private static String model(String shown) {
        // The model part runs from " model {" to the end of that line. The step must contain that
        // marker followed by a newline.
        return shown.substring(shown.indexOf(" model {"), shown.indexOf("\n", shown.indexOf(" model {")));
    }

    @Test
    void runConditionFilterGridAndAdvancedFilterAreSaved() {
        String out = run("designer-tab-condition.json");
        // The filter grid's columns list the source bill's fields, and the organization field adds
        // its number and name subfields.
        assertTrue(step(out, 2).contains("opened botp_condition") && step(out, 2).contains("ffiltergrid columns "
                + "[billno:单据编号, remark:备注, org.number:申请组织.编码, org.name:申请组织.名称, biztype:业务类型, amount:金额]\n"), out);
        assertTrue(step(out, 4).contains("value frunconditiondesc = 业务类型 等于 B"), out);
        assertTrue(step(out, 10).contains("value advfilterjson[0] = {\"description\":\"大额急件\",\"enabled\":true"), out);
        // The advanced filter row keeps its compare type, field, id, ISV tag, logic and value
        // [200].
        assertTrue(step(out, 12).contains("filtergrid condition [{\"compareType\":\">\",\"fieldName\":\"amount\",\"id\":\"1000002\",\"isv\":\"isvx\",\"logic\":\"0\",\"value\":[200]}"), out);
        String saved = model(step(out, 13));
        // The run condition is stored as a JSON string inside the model, so its quotes appear
        // escaped in the printed text.
        assertTrue(saved.contains("\\\"fieldName\\\":\\\"biztype\\\"") && saved.contains("frunconditiondesc=业务类型 等于 B")
                && saved.contains("filterdesc=金额 大于 200 且 数量 大于 0") && saved.contains("advanced_conditions=true")
                && saved.contains("ft_id=c1, advfilterjson={\"description\":\"大额急件\",\"enabled\":true")
                && saved.contains("filterexprdesc=金额 > 1000, advfilterdesc=大额急件"), saved);
    }

    @Test
    void fieldMappingsBySourceFieldFormulaConditionAndConstantAreSaved() {
        String out = run("designer-tab-fieldmap.json");
        // Step 2 prints source field values for rows 1 and 7 but none for row 4.
        assertTrue(step(out, 2).contains("value fsourcefield[1] = remark") && step(out, 2).contains("value fsourcefield[7] = planqty")
                && !step(out, 2).contains("fsourcefield[4]"), out);
        assertTrue(step(out, 7).contains("opened botp_formula") && step(out, 9).contains("value ffieldformuladesc[4] = 金额 * 1.17"), out);
        assertTrue(step(out, 16).contains("list of bd_material") && step(out, 17).contains("value ffieldformuladesc[5] = 螺母"), out);
        assertTrue(step(out, 19).contains("opened ide_comboitemsselect") && step(out, 19).contains("{\"name\":{\"zh_CN\":\"标准\"},\"value\":\"A\"}"), out);
        // the entry field's picker is narrowed by the link entity: numbers of the header and the entries only
        assertTrue(step(out, 24).contains("\\\"id\\\":\\\"qty\\\"") && !step(out, 24).contains("\\\"id\\\":\\\"remark\\\""), out);
        String saved = model(step(out, 28));
        // Convert types 0, 1, 2 and 3 hold the by-field, formula, condition and constant mappings.
        // A constant keeps its expression with a description or a translation, and the plan
        // quantity row has no source field.
        assertTrue(saved.contains("{ftargetfield=remark, ftargetfieldname=备注, fconverttype=0, fsourcefield=billno, fsourcefieldname=单据编号}")
                && saved.contains("fconverttype=1, ffieldformula={\"exprDesc\":\"金额 * 1.17\"")
                && saved.contains("fconverttype=2, ffieldformula={\"description\":\"金额大于100时取申请组织\"")
                && saved.contains("fconverttype=3, ffieldformula={\"exprDesc\":\"标准\",\"exprTran\":\"\",\"expression\":\"A\"}")
                && saved.contains("fconverttype=3, ffieldformula={\"exprDesc\":\"\",\"exprTran\":\"螺母\",\"expression\":\"2\"}, ffieldformuladesc=螺母")
                && saved.contains("{ftargetfield=qty, ftargetfieldname=订单明细.数量, fconverttype=0, fsourcefield=qty")
                && saved.contains("{ftargetfield=planqty, ftargetfieldname=交货计划.计划数量, fconverttype=0}"), saved);
    }

    @Test
    void groupByFieldsAreAddedAndDeletedOnEachLevel() {
        String out = run("designer-tab-groupby.json");
        // Deleting with no row selected gives only a tip.
        assertTrue(step(out, 2).contains("tip on botp_convertruleedit: 请选择要删除的行。"), out);
        assertTrue(step(out, 7).contains("entry g_billentry: rows [1] deleted"), out);
        // Changing the split strategy asks for confirmation first. In step 19 the combo value is
        // 2, and no group-by rows are deleted.
        assertTrue(step(out, 18).contains("confirm on botp_convertruleedit: 调整分单策略将清除分单依据字段，请确认是否继续？")
                && step(out, 19).contains("value g_billcombo = 2") && !step(out, 19).contains("deleted"), out);
        // All three levels are saved: header, entry and subentry, each with its combo value and
        // its field rows.
        assertTrue(model(step(out, 22)).contains("g_billcombo=2, g_billentry=[{g_billentrykey=org, g_billentryname=申请组织}, "
                + "{g_billentrykey=remark, g_billentryname=备注}], g_entrycombo=2, g_entry=[{g_entrykey=material, g_entryname=申请明细.物料}], "
                + "g_subentrycombo=2, g_subentry=[{g_subentrykey=planqty, g_subentryname=交货计划.计划数量}]"), out);
        // Deleting on the entry level removes its one remaining row.
        assertTrue(step(out, 24).contains("entry g_entry: all 1 rows deleted"), out);
    }

    @Test
    void businessRulesPlugInsBillTypesLinkEntitiesAndOptionsAreSaved() {
        String out = run("designer-tab-others.json");
        assertTrue(step(out, 5).contains("\"crbizruleelement\":\"{\\\"id\\\":\\\"br1\\\""), out);
        assertTrue(step(out, 15).contains("entry pluginpolicy: rows [1] deleted"), out);
        assertTrue(step(out, 19).contains("opened botp_billtypemaptest")
                && step(out, 19).contains("\\\"sourceBillTypeId\\\":11,\\\"targetBillTypeId\\\":21"), out);
        // With no subentry to choose, the target subentry combo has no items and its value is
        // empty.
        assertTrue(step(out, 21).contains("combo ftargetsubentrykey items []") && step(out, 21).endsWith("value ftargetsubentrykey = "), out);
        String saved = model(step(out, 30));
        assertTrue(saved.contains("br_bizruledesc=携带税率和单价}]")
                && saved.contains("pluginpolicy=[{f_pl_enabled=false, f_pl_classname=kd.demo.PriceConvertPlugin, f_pl_description=取价（含税）")
                && saved.contains("sourcebilltype=11, targetbilltype=21")
                && saved.contains("ftargetentrykey=billentry, ftargetsubentrykey=, fsourceentrykey=billentry, fsourcesubentrykey=subentry")
                && saved.contains("fautosave=true") && saved.contains("fbillpush=true") && saved.contains("checkbaseenable=true")
                && saved.contains("mulcombobaseenable=material"), saved);
    }

    @Test
    void factoryLockedGroupByFieldAndRunConditionRowStayLocked() {
        String out = run("designer-tab-locked.json");
        // of the factory field org and the user's own remark, only remark goes
        assertTrue(step(out, 5).contains("tip on botp_convertruleedit: 出厂设置字段禁止删除。")
                && step(out, 5).contains("entry g_billentry: rows [2] deleted"), out);
        // The locked run condition row carries the first code of the comma-separated
        // RuleFormConst.ISV_For_ExtControl as its ISV and has lock set to true.
        assertTrue(step(out, 6).contains("filter grid ffiltergrid condition [{\"compareType\":\">\",\"fieldName\":\"amount\",\"id\":\"k1\",\"isv\":\"" + RuleFormConst.ISV_For_ExtControl.split(",")[0] + "\",\"lock\":true"), out);
    }
}
