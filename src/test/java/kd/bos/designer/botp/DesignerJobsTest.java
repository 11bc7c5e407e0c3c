/*
 * Each test runs a designer scenario and checks the text printed for given steps. node cuts the
 * rootRuleNode JSON array out of a printed show step and returns the node with a given id, so
 * tests can check cached tree fields such as parentId, devType and the changed, newed and deleted
 * flags. The tests cover open, switching, building nodes, saving, the permission check, XML
 * editing and the write-back list.
 */
package kd.bos.designer.botp;

import static host.ScenarioRunner.run;
import static host.ScenarioRunner.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** R1-R6: the conversion rule designer (botp_convertruleedit) on a pair of purchase bills. */
class DesignerJobsTest {

    /** The cached rule tree a "show" step printed, node by id. */
    private static JSONObject node(String shown, String id) {
        // The scan starts at the opening bracket right after "rootRuleNode=".
        int start = shown.indexOf("rootRuleNode=[") + "rootRuleNode=".length();
        // Depth counts open brackets and braces outside strings, and the scan stops on the close
        // that brings it back to zero. For example, in [{"id":"r]"}] the bracket inside the string
        // is skipped, and end lands on the final bracket.
        int depth = 0;
        boolean inString = false;
        int end = start;
        for (; end < shown.length(); end++) {
            char c = shown.charAt(end);
            if (inString) {
                if (c == '\\') {
                    // This skips the character after a backslash, so an escaped quote does not end
                    // the string.
                    end++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if ((c == ']' || c == '}') && --depth == 0) {
                break;
            }
        }
        // end is the index of the closing bracket, so the substring takes it in with end + 1.
        JSONArray tree = JSON.parseArray(shown.substring(start, end + 1));
        for (Object n : tree) {
            if (id.equals(((JSONObject) n).getString("id"))) {
                return (JSONObject) n;
            }
        }
        // null means no node has that id. The save test uses this to show that r1 is gone from the
        // tree.
        return null;
    }

    @Test
    void openSavesABlankDefaultRuleOrShowsTheRequestedRule() {
        String out = run("designer-open.json");
        // Opening with no rule creates and saves a blank rule with id 1000001. A later step opens
        // the existing rules and checks that r2 gets the focus.
        assertTrue(step(out, 1).contains("rule saved 1000001 新转换规则")
                && step(out, 1).contains("node 1000001 \"新转换规则(原始,已停用)\" added"), out);
        assertTrue(step(out, 2).contains("fdefault=true") && step(out, 2).contains("ftargetentrykey=billentry")
                && step(out, 2).contains("isv_tag=isvx"), out);
        String shown = step(out, 4);
        assertTrue(step(out, 3).contains("node r1 \"标准转换(原始,已启用)\"") && step(out, 3).contains("focus on r2")
                && step(out, 3).contains("condition [{\"compareType\":\">\",\"fieldName\":\"amount\""), out);
        assertTrue(shown.contains("fid=r2, fmulilangname=急件转换") && shown.contains("fdefault=false")
                && shown.contains("{ftargetfield=org, ftargetfieldname=采购组织, fconverttype=0, fsourcefield=org, fsourcefieldname=申请组织}")
                && shown.contains("fconverttype=1, ffieldformula={\"exprDesc\":\"金额 * 1.13\"")
                && shown.contains("ffieldformuladesc=急件") && shown.contains("filterdesc=金额 大于 100")
                && shown.contains("g_billcombo=2, g_billentry=[{g_billentrykey=org, g_billentryname=申请组织}")
                && shown.contains("pushmutex=true") && shown.contains("createreport=true"), shown);
    }

    @Test
    void switchingRulesKeepsTheEditsOfTheFirst() {
        String out = run("designer-switch.json");
        // After switching from r2 to r1, the form holds r1's values, and its third source field
        // row and filter description are empty.
        assertTrue(step(out, 3).contains("value fid = r1\n  value fmulilangname = 标准转换")
                && step(out, 3).contains("value fsourcefield[0] = billno") && step(out, 3).contains("value fsourcefield[2] = null")
                && step(out, 3).contains("value filterdesc = \n") && step(out, 3).contains("condition []"), out);
        // The edits made to r2 before the switch stay in the cached tree under its name, with the
        // node marked as changed.
        assertEquals("急件转换二", node(step(out, 4), "r2").getString("name"));
        assertTrue(node(step(out, 4), "r2").getBooleanValue("changed"));
        assertTrue(step(out, 5).contains("value fmulilangname = 急件转换二")
                && step(out, 5).contains("value ffieldformuladesc[4] = 金额 * 1.13"), out);
    }

    @Test
    void newCopyInheritExtendAndDeleteGiveTheirNodes() {
        String out = run("designer-build.json");
        assertTrue(step(out, 2).contains("node 1000001 \"新转换规则(原始,已停用)\" added"), out);
        assertTrue(step(out, 4).contains("node 1000002 \"急件转换_复制(原始,已停用)\" added"), out);
        assertTrue(step(out, 6).contains("node 1000003 \"急件转换_继承(继承,已停用)\" added"), out);
        assertTrue(step(out, 8).contains("node 1000004 \"急件转换_扩展(扩展,已启用)\" added"), out);
        // Step 10 asks to extend again after step 8 made an extension. Only a tip is printed, and
        // no node is added.
        assertTrue(step(out, 10).contains("tip on botp_convertruleedit: 您所选的规则，已经存在了扩展，不允许扩展多次。")
                && !step(out, 10).contains("added"), out);
        // An enabled rule is refused for deletion. Step 13 deletes the disabled new rule 1000001
        // instead, and the focus moves to r2.
        assertTrue(step(out, 11).contains("已启用的规则，不允许删除。") && !step(out, 11).contains("deleted"), out);
        assertTrue(step(out, 13).contains("node 1000001 deleted") && step(out, 13).contains("focus on r2"), out);
        String shown = step(out, 14);
        JSONObject copy = node(shown, "1000002");
        JSONObject inherit = node(shown, "1000003");
        JSONObject ext = node(shown, "1000004");
        // A copy has no parent, while the inherited node has parent r2 and devType 1. The
        // extension sits under r2 in the tree with devType 2.
        assertEquals("", copy.getString("parentId"));
        assertEquals("r2", inherit.getString("parentId"));
        assertEquals("r2", inherit.getString("treeParent"));
        assertEquals("1", inherit.getString("devType"));
        assertEquals("r2", ext.getString("treeParent"));
        assertEquals("2", ext.getString("devType"));
        assertTrue(ext.getBooleanValue("newed") && node(shown, "1000001").getBooleanValue("deleted"), shown);
    }

    @Test
    void saveAllStoresAddsChangesDeletesAndTheDefault() {
        String out = run("designer-save.json");
        // Step 9 is the save-all step, which stores the changed r2 and the new 1000001, deletes r1
        // and writes both logs.
        String save = step(out, 9);
        assertTrue(save.contains("rule saved r2 急件转换二") && save.contains("rule saved 1000001 新转换规则")
                && save.contains("rule deleted r1") && save.contains("success on botp_convertruleedit: 保存成功。"), save);
        assertTrue(save.contains("operation log botp_crlist 删除: pur_apply>pur_order：转换规则（r1），删除成功")
                && save.contains("metadata log pur_apply-pur_order 1000001 type 11: 转换规则_新增"), save);
        // After the save, r1 is gone from the tree, and 1000001 is no longer flagged as new.
        assertNull(node(step(out, 10), "r1"));
        assertFalse(node(step(out, 10), "1000001").getBooleanValue("newed"));
        // the store holds what was saved: reopened, r2 is the default with its new name
        assertTrue(step(out, 11).contains("node r2 \"急件转换二(原始,已启用)\"") && !step(out, 11).contains("node r1"), out);
        assertTrue(step(out, 12).contains("fdefault=true"), out);
        String check = step(out, 14);
        // Step 14 opens the rule check report for the bad source field, and nothing is saved or
        // reported as saved.
        assertTrue(check.contains("opened botp_rulecheckreport") && check.contains("源字段nosuch不是源单pur_apply的字段。")
                && !check.contains("rule saved") && !check.contains("保存成功"), check);
    }

    @Test
    void saveWithoutThePermissionSavesNothing() {
        // Before the run, one entry is removed from the scenario user's permissions array. Step 9,
        // the save, then prints only the permission tip.
        String out = run("designer-save.json", s -> s.getJSONObject("data").getJSONObject("user")
                .getJSONArray("permissions").remove("4715a0df000000ac"));
        assertTrue(step(out, 9).contains("tip on botp_convertruleedit: 没有操作权限!")
                && !step(out, 9).contains("rule saved") && !step(out, 9).contains("rule deleted"), out);
    }

    @Test
    void editedXmlComesBackIntoTheRuleShownAndSavedAsIt() {
        String out = run("designer-xml.json");
        assertTrue(step(out, 2).contains("opened botp_convertrulexml") && step(out, 2).contains("<Name><Zh_CN>急件转换</Zh_CN></Name>")
                && step(out, 2).contains("<SourceFieldKey>qty</SourceFieldKey>"), out);
        assertTrue(step(out, 4).contains("fid=r2, fmulilangname=急件转换XML")
                && step(out, 4).contains("{ftargetfield=remark, ftargetfieldname=备注, fconverttype=0, fsourcefield=remark"), out);
        // The rule's design JSON in the cached tree also carries the name from the edited XML.
        assertTrue(node(step(out, 4), "r2").getString("designJson").contains("急件转换XML"), out);
        // the pasted XML names rule r1: the save still stores r2 only
        assertTrue(step(out, 5).contains("rule saved r2 急件转换XML") && !step(out, 5).contains("r1"), out);
    }

    @Test
    void writeBackListShowsTheRulesOfThePair() {
        String out = run("designer-writeback.json");
        // The write-back rule list is opened with the source and target entity numbers of the pair
        // as params, and it shows one rule.
        assertTrue(step(out, 2).contains("list of botp_writebackrule, params {\"targetentitynumber.id\":\"pur_order\",\"sourceentitynumber.id\":\"pur_apply\"}")
                && step(out, 2).contains("1 rows\n    {id=1, name=订单反写申请"), out);
    }
}
