/*
 * Runs export, import, upload and check-in scenarios for rule files and checks what steps return.
 * The helper returned parses the JSON after "returned " in a step's output. The helper rules
 * indexes a returned array of rules by the id of each ruleElement. EXPORT_RUN runs once when the
 * class loads and is shared by the export and import tests.
 */
package kd.bos.devportal.plugin.botp;

import static host.ScenarioRunner.run;
import static host.ScenarioRunner.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** F1-F4: rule files exported, imported, uploaded with their checks, checked in. */
class RuleFilesJobsTest {

    /** One run of the export scenario: its zip is exported, then imported into an empty store. */
    private static final String EXPORT_RUN = run("files-export.json");

    /** What step n returned, as JSON. */
    private static Object returned(String out, int n) {
        // The offset 9 is the length of "returned " with its trailing space; parsing runs from
        // there to the end of the step text.
        String s = step(out, n);
        return JSON.parse(s.substring(s.indexOf("returned ") + 9).trim());
    }

    /** The rules returned by step n, by id. */
    private static JSONObject rules(String out, int n) {
        // A JSONObject keyed by id, so a later rule with the same id replaces an earlier one.
        JSONObject byId = new JSONObject();
        for (Object o : (JSONArray) returned(out, n)) {
            JSONObject rule = ((JSONObject) o).getJSONObject("ruleElement");
            byId.put(rule.getString("id"), rule);
        }
        return byId;
    }

    @Test
    void exportZipsTheRuleFilesWithTheirCodes() {
        String out = EXPORT_RUN;
        JSONObject result = (JSONObject) returned(out, 2);
        assertEquals("<files>/export/r1.zip", result.getString("zip"), out);
        assertEquals("导出成功。", result.getString("success"), out);
        // A size of 6 plus containsAll of six distinct names makes the entries exactly these, in
        // any order: each rule file with a .sha beside it.
        assertEquals(6, result.getJSONArray("entries").size(), out);
        assertTrue(result.getJSONArray("entries").containsAll(JSON.parseArray("[\"metadata/r1.cr\", \"metadata/r2.cr\","
                + " \"metadata/w1.wb\", \"metadata/r1.sha\", \"metadata/r2.sha\", \"metadata/w1.sha\"]")), out);
    }

    @Test
    void importDeploysTheRulesIntoAnEmptyStore() {
        String out = EXPORT_RUN;
        // Step 4 imports the zip into an empty store, saving both convert rules and reporting
        // success.
        assertTrue(step(out, 4).contains("rule saved r1 标准转换") && step(out, 4).contains("rule saved r2 急件转换")
                && step(out, 4).contains("导入成功。"), out);
        // Step 6 lists exactly the two imported convert rules, and r2 keeps its name and its
        // formula expression.
        JSONObject rules = rules(out, 6);
        assertEquals(2, rules.size(), out);
        assertEquals("急件转换", rules.getJSONObject("r2").getJSONObject("name").getString("zh_CN"), out);
        assertEquals("amount * 1.13", rules.getJSONObject("r2").getJSONObject("fieldMapPolicy").getJSONArray("fieldMaps")
                .getJSONObject(0).getJSONObject("formula").getString("expression"), out);
        assertEquals(2, rules.getJSONObject("r1").getJSONObject("fieldMapPolicy").getJSONArray("fieldMaps").size(), out);
        // Step 7 returns the write-back rule alone, with its first formula's source field intact.
        JSONObject wb = ((JSONObject) returned(out, 7)).getJSONObject("ruleElement");
        assertEquals("orderqty", wb.getJSONArray("formulas").getJSONObject(0).getString("sourceFieldKey"), out);
    }

    @Test
    void uploadChecksTheZipAndKeepsTheRuleStatus() {
        String out = run("files-upload.json");
        // The upload at step 4 succeeds.
        assertEquals(Boolean.TRUE, ((JSONObject) returned(out, 4)).get("uploaded"), out);
        // Missing material id 7 is reported, while id 1 is not.
        assertTrue(step(out, 4).contains("基础资料【物料】不存在id为7数据。") && !step(out, 4).contains("id为1"), out);
        JSONObject rules = rules(out, 6);
        // Upload keeps each rule's flags: r0 is not default, r1 is default and enabled, and r2 is
        // disabled.
        assertFalse(rules.getJSONObject("r0").getBooleanValue("defRule"), out);
        assertTrue(rules.getJSONObject("r1").getBooleanValue("defRule") && rules.getJSONObject("r1").getBooleanValue("enabled"), out);
        assertFalse(rules.getJSONObject("r2").getBooleanValue("enabled"), out);
        assertEquals("2", ((JSONObject) returned(out, 7)).getJSONObject("ruleElement").getString("custStatus"), out);
        // Step 8's rule names a target bill that does not exist, so it warns and saves nothing.
        assertEquals("编码为pur_receipt目标单据不存在。", ((JSONObject) returned(out, 8)).getString("ImportDataWarnMsg"), out);
        assertFalse(step(out, 8).contains("rule saved"), out);
        // Step 10 uploads a zip that fails the factory tamper control and is not uploaded.
        JSONObject tampered = (JSONObject) returned(out, 10);
        assertEquals(Boolean.FALSE, tampered.get("uploaded"), out);
        assertTrue(tampered.getString("ImportDataWarnMsg").startsWith("出厂规则存在导入防篡改控制"), out);
    }

    @Test
    void checkInCommitsTheRulesOfOneApp() {
        String out = run("files-checkin.json");
        // Step 1 opens the version-control login form, passing the rule ids as a JSON array string
        // along with the app pur.
        JSONObject login = (JSONObject) returned(out, 1);
        assertEquals("bos_devportal_svn_login", login.getString("formId"), out);
        assertEquals("[\"r1\",\"r2\"]", login.getJSONObject("customParams").getString("ruleids"), out);
        assertEquals("pur", login.getJSONObject("customParams").getString("bizappid"), out);
        // Checking in rules of more than one app at once gives an error.
        assertEquals("请分开提交，每次只能提交属于一个应用的规则。", ((JSONObject) returned(out, 2)).getString("error"), out);
        JSONArray committed = ((JSONObject) returned(out, 3)).getJSONArray("committed");
        // Four committed files, a .cr and a .sha for each of r1 and r2, and the checkout path is
        // botp/pur.
        assertEquals(4, committed.size(), out);
        assertTrue(committed.containsAll(JSON.parseArray("[\"metadata/r1.cr\", \"metadata/r1.sha\", \"metadata/r2.cr\", \"metadata/r2.sha\"]")), out);
        assertTrue(step(out, 4).contains("svn checkout botp/pur: [metadata/r1.cr, metadata/r1.sha, metadata/r2.cr, metadata/r2.sha]"), out);
    }

    @Test
    void uploadLeavesOutARuleNamingFieldsTheBillLacksUnlessTheCheckIsIgnored() {
        // The consumer points the first field map of the third convert rule at exttotal, a field
        // the bill lacks; both runs reuse it.
        java.util.function.Consumer<JSONObject> extField = sc -> sc.getJSONObject("data").getJSONArray("convertRules")
                .getJSONObject(2).getJSONObject("fieldMapPolicy").getJSONArray("fieldMaps").getJSONObject(0)
                .put("targetFieldKey", "exttotal");
        String out = run("files-upload.json", extField);
        JSONObject result = (JSONObject) returned(out, 4);
        // Only r2 is left out, with a warning naming the field as pur_order.exttotal, while r1 is
        // still saved.
        assertEquals("规则r2引用的字段在当前单据中不存在：pur_order.exttotal。", result.getString("compatibleWarnMsg"), out);
        assertTrue(step(out, 4).contains("rule saved r1") && !step(out, 4).contains("rule saved r2"), out);
        // andThen keeps the field change and adds ignoreImportExtCheckParamKey, so r2 is saved and
        // no compatibility warning appears.
        out = run("files-upload.json", extField.andThen(sc -> sc.getJSONObject("data")
                .put("customParams", JSON.parseObject("{\"ignoreImportExtCheckParamKey\": \"true\"}"))));
        assertTrue(step(out, 4).contains("rule saved r2") && !step(out, 4).contains("compatibleWarnMsg"), out);
    }
}
