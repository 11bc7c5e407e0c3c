/*
 * Runs scenarios through the write-back rule designer for a purchase order writing back to its
 * request, and checks numbered step output. One test builds a new rule, saves it with a metadata
 * log entry and reopens it. One opens another developer's rule in a restricted state and checks
 * that faulty rules are refused. One saves factory control locks and then opens a derived branch
 * as another developer, where those locks hold.
 */
package kd.bos.designer.botp;

import static host.ScenarioRunner.openThen;
import static host.ScenarioRunner.run;
import static host.ScenarioRunner.step;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;


/** W1: the write-back rule designer (botp_writebackruleedit) on a purchase order writing back to its request. */
class WriteBackDesignerJobsTest {

    /** The user deletes the selected formula row from the formula grid's toolbar. */
    private static final String DELETE_FORMULA = "{\"itemClick\": \"btndelformula\", \"toolbar\": \"advcontoolbarap\"}";

    @Test
    void newRuleGetsItsFormulasAndBusinessRuleSavedAndShownAgain() {
        String out = run("wb-new.json");
        // A new rule opens with form status 0; the next test expects status 1 for an existing
        // rule.
        assertTrue(step(out, 1).contains("client action setFormStatus 0"), out);
        // The source field name, formula description and business rule description each show as
        // row 0 once their editor steps return.
        assertTrue(step(out, 6).contains("value wb_sourcefieldname[0] = 申请明细.已订数量")
                && step(out, 8).contains("value wb_formuladesc[0] = 数量")
                && step(out, 14).contains("opened botp_updatedataservice") && step(out, 15).contains("value br_bizruledesc[0] = 关闭申请"), out);
        // One save at step 16 writes the rule, logs type 11 under the pur_apply-pur_order pair,
        // and shows the success message.
        assertTrue(step(out, 16).contains("write-back rule saved 1000001 新反写规则")
                && step(out, 16).contains("metadata log pur_apply-pur_order 1000001 type 11: 反写规则_新增")
                && step(out, 16).contains("success on botp_writebackruleedit: 保存成功。"), out);
        // Step 18 reopens the saved rule; both formulas and the business rule with its isv isvx
        // must come back.
        String shown = step(out, 18);
        assertTrue(shown.contains("wb_sourcefield=orderqty, wb_sourcefieldname=申请明细.已订数量")
                && shown.contains("wb_sourcefield=orderamount, wb_sourcefieldname=已订金额")
                && shown.contains("wb_formuladesc=金额") && shown.contains("br_id=br1") && shown.contains("\"isv\":\"isvx\""), shown);
    }

    @Test
    void anotherDevelopersRuleIsRestrictedAndFaultyRulesAreNotSaved() {
        String out = run("wb-open.json");
        // The publisher label says the rule came from another developer, and the enable control is
        // disabled.
        assertTrue(step(out, 1).contains("label lblisv: 本规则由其他开发商发布") && step(out, 1).contains("setFormStatus 1")
                && step(out, 2).contains("disabled [enable]") && !step(out, 2).contains("lblisv]"), out);
        // Step 4 clears row 1's formula, so the save at step 5 reports that orderamount has no
        // formula and writes nothing.
        assertTrue(step(out, 4).contains("value wb_formula[1] = null"), out);
        assertTrue(step(out, 5).contains("opened botp_rulecheckreport") && step(out, 5).contains("反写字段orderamount没有设置公式。")
                && !step(out, 5).contains("rule saved"), out);
        // A rule without a target bill is stopped with a tip before any save.
        assertTrue(step(out, 7).contains("tip on botp_writebackruleedit: 请设置目标单") && !step(out, 7).contains("rule saved"), out);
    }

    @Test
    void factoryLocksSaveWithTheRuleAndLockTheRowsOfAnotherDevelopersBranch() {
        String out = run("wb-extcontrol.json");
        assertTrue(step(out, 2).contains("opened botp_extclose_writeback")
                && step(out, 2).contains("\\\"key\\\":\\\"f2\\\",\\\"mustInput\\\":false,\\\"name\\\":\\\"已订金额\\\""), out);
        assertTrue(step(out, 6).contains("write-back rule saved wb1"), out);
        // The saved controls cover formula row f1 and business rule b1, the latter with modelType
        // 14.
        assertTrue(step(out, 8).contains("{\"extControlParam\":{\"params\":[{\"enable\":true,\"fixed\":false,\"key\":\"f1\"")
                && step(out, 8).contains("\"key\":\"b1\",\"mustInput\":false,\"noDelete\":false}]},\"modelType\":14"), out);

        out = run("wb-extcontrol.json", s -> {
            // Setting the user's isv to isvx makes the rule belong to another developer. The
            // ruleid wb2 set on the open step then opens the derived branch.
            s.getJSONObject("data").getJSONObject("user").put("isv", "isvx");
            // Row 0 is a factory formula row and refuses deletion at step 3; row 1 is deleted at
            // step 5.
            openThen(s, "{\"selectRows\": \"entryentity_wb\", \"rows\": [0]}", DELETE_FORMULA,
                    "{\"selectRows\": \"entryentity_wb\", \"rows\": [1]}", DELETE_FORMULA);
            s.getJSONArray("steps").getJSONObject(0).getJSONObject("params").put("ruleid", "wb2");
        });
        assertTrue(step(out, 1).contains("entryentity_wb rows [0] locked") && step(out, 1).contains("entryentity_br rows [0] locked"), out);
        assertTrue(step(out, 3).contains("已控制出厂规则禁止操作。") && !step(out, 3).contains("deleted"), out);
        assertTrue(step(out, 5).contains("entry entryentity_wb: rows [1] deleted"), out);
    }

}
