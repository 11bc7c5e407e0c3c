/*
 * Drives the conversion-rule designer through scripted scenarios and checks what numbered steps
 * print. Each test runs a JSON scenario with ScenarioRunner.run, sometimes editing the scenario
 * first through a callback. It then takes single steps' output with step and matches substrings,
 * passing the whole run as the failure message. The scenarios cover three cases: a factory
 * developer ticking controls in the control panels, another developer's derived rule meeting those
 * locks, and a new rule that carries the factory rule over to a controlled route.
 */
package kd.bos.designer.botp;

import static host.ScenarioRunner.openThen;
import static host.ScenarioRunner.run;
import static host.ScenarioRunner.step;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.designer.botp.common.RuleFormConst;

/** E1-E3: factory control of conversion rules in the rule designer (botp_convertruleedit). */
class ExtControlJobsTest {

    @Test
    void factoryDeveloperTicksControlsInThePanelAndTheRuleKeepsExactlyThose() {
        String out = run("extcontrol-factory.json");
        // The panel is checked right after it opens: its title and the global-condition checkbox
        // inserted at position 0 of its flex.
        assertTrue(step(out, 2).contains("opened botp_extclose_convertbase") && step(out, 2).contains("label text_title: 基本信息可修改配置")
                && step(out, 2).contains("flex_global_condition: check_global_colbtnext inserted at 0"), out);
        // The field list reaches the panel as JSON nested inside a JSON string, so the expected
        // text carries escaped quotes.
        assertTrue(step(out, 4).contains("label text_title: 字段映射可修改配置")
                && step(out, 4).contains("\\\"key\\\":\\\"billno\\\",\\\"mustInput\\\":false,\\\"name\\\":\\\"单据编号\\\""), out);
        assertTrue(step(out, 7).contains("rule saved f1") && step(out, 7).contains("保存成功。"), out);
        // The saved control list holds one element per panel. The basic-info control has modelType
        // 1 and type 1; the field-mapping control on billno has modelType 4 and type 2. Each param
        // prints fixed, mustInput and noDelete as false.
        assertTrue(step(out, 10).contains("botp_convertrul_extcontrol_xml=[{\"extControlParam\":{\"params\":[{\"enable\":true,"
                + "\"fixed\":false,\"key\":\"check_global_colbtnext\",\"mustInput\":false,\"noDelete\":false}]},\"modelType\":1,\"type\":1},"
                + "{\"extControlParam\":{\"params\":[{\"enable\":true,\"fixed\":false,\"key\":\"billno\",\"mustInput\":false,\"noDelete\":false}]},"
                + "\"modelType\":4,\"type\":2}], "), out);
        // After reopening, only the ticked control reads true; the unticked copy button stays
        // false.
        assertTrue(step(out, 11).contains("check_global_colbtnext=true") && step(out, 11).contains("check_global_coltbncopy=false"), out);
    }

    @Test
    void anotherDevelopersDerivedRuleKeepsTheFactoryLocks() {
        String out = run("extcontrol-locks.json");
        // Opening the other developer's rule locks the factory rows, field-map row 0 and
        // business-rule row 1, in the first step.
        assertTrue(step(out, 1).contains("fieldmappolicy rows [0] locked") && step(out, 1).contains("bizrulepolicy rows [1] locked"), out);
        // An edit on a locked row gives the tip and no value line, so the change never reaches the
        // model.
        assertTrue(step(out, 2).contains("tip on botp_convertruleedit: 已控制出厂规则禁止操作。") && !step(out, 2).contains("value"), out);
        assertTrue(step(out, 3).contains("value fsourcefield[1] = null"), out);
        // the default config keeps factory business rules from deletion and locks factory run-condition rows and group-by fields
        assertTrue(step(out, 5).contains("tip on botp_convertruleedit: 已控制出厂规则禁止操作。") && !step(out, 5).contains("deleted"), out);
        // The disabled list is matched only up to g_billcombo_field, so more keys may follow it.
        assertTrue(step(out, 6).contains("disabled [btnext, btninherit, fautosave, fbillpush, frunconditions, g_billcombo_field,"), out);
        assertTrue(step(out, 8).contains("entry bizrulepolicy: rows [1] deleted"), out);
        assertTrue(step(out, 10).contains("出厂设置字段禁止删除。") && !step(out, 10).contains("deleted"), out);
        // The expected isv is the first entry of the comma-separated
        // RuleFormConst.ISV_For_ExtControl, so the check follows that constant.
        assertTrue(step(out, 11).contains("\"id\":\"k1\",\"isv\":\"" + RuleFormConst.ISV_For_ExtControl.split(",")[0] + "\",\"lock\":true"), out);
    }

    @Test
    void newRuleOnAControlledRouteCarriesTheFactoryRuleAndMustMapItsMustInputField() {
        String out = run("extcontrol-carry.json");
        // The popup offering rules to carry lists f1 as JSON inside a JSON string.
        assertTrue(step(out, 2).contains("opened botp_extclose_takenew_pop") && step(out, 2).contains("{\\\"f1\\\":\\\"标准转换\\\"}"), out);
        String carried = step(out, 4);
        // The new rule gets id 1000001. The carried copy keeps autosave on, maps billno from
        // billno and leaves remark's source null.
        assertTrue(step(out, 3).contains("node 1000001") && carried.contains("fautosave=true")
                && carried.contains("{ftargetfield=billno, ftargetfieldname=单据编号, fconverttype=0, fsourcefield=billno")
                && carried.contains("{ftargetfield=remark, ftargetfieldname=备注, fconverttype=0, fsourcefield=null,"), out);
        // Saving with remark unmapped opens the check report naming the rule and remark, and
        // nothing is saved.
        assertTrue(step(out, 6).contains("opened botp_rulecheckreport") && step(out, 6).contains("新转换规则(1000001): 备注必须录入。")
                && !step(out, 6).contains("rule saved"), out);
        // Once the later steps fill the mapping, the save goes through under the same id 1000001.
        assertTrue(step(out, 11).contains("rule saved 1000001") && step(out, 11).contains("保存成功。"), out);
    }

    @Test
    void aLockedTargetLayoutIsCarriedToTheNewRule() {
        // The callback edits the first convert rule of the scenario data. It sets target layout
        // L_ORDER and adds a type 2, modelType 2 control that enables ftargetlayout, so the
        // carried rule at step 4 must hold that layout.
        String out = run("extcontrol-carry.json", s -> {
            JSONObject rule = s.getJSONObject("data").getJSONArray("convertRules").getJSONObject(0);
            rule.getJSONObject("linkEntityPolicy").put("targetLayout", "L_ORDER");
            rule.getJSONArray("extElements").add(JSON.parseObject("{\"type\": 2, \"modelType\": 2, \"extControlParam\": {\"params\": [{\"key\": \"ftargetlayout\", \"enable\": true}]}}"));
        });
        assertTrue(step(out, 4).contains("ftargetlayout=L_ORDER"), out);
    }

    /** Only a factory ISV's row flagged no-delete is kept from deletion: not a row only locked, nor one with a blank ISV. */
    @Test
    void onlyFactoryRowsFlaggedNoDeleteAreKeptFromDeletion() {
        // One delete click on the business-rule toolbar, reused by both runs below.
        String delete = "{\"itemClick\": \"btndelaction\", \"toolbar\": \"tbar_bizrule\", \"operation\": \"deleteentry\", \"entry\": \"bizrulepolicy\"}";
        String out = run("extcontrol-locks.json", s -> {
            // With BOTP_LOAD_EXT_PROPERTY_CONFIG false the default config is not loaded, so row 1
            // is only locked and its deletion goes through.
            s.getJSONObject("data").put("customParams", JSON.parseObject("{\"BOTP_LOAD_EXT_PROPERTY_CONFIG\": \"false\"}"));
            // The assertion on step 3 counts the open step as step 1, the row selection as step 2
            // and the delete as step 3.
            openThen(s, "{\"selectRows\": \"bizrulepolicy\", \"rows\": [1]}", delete);
        });
        assertTrue(step(out, 3).contains("entry bizrulepolicy: rows [1] deleted"), out);
        out = run("extcontrol-locks.json", s -> {
            // The new action goes to the end of the second convert rule's actions, which makes it
            // row 2. Its isv is blank, so it is not a factory row.
            s.getJSONObject("data").getJSONArray("convertRules").getJSONObject(1).getJSONObject("bizRulePolicy").getJSONArray("actions")
                    .add(JSON.parseObject("{\"id\": \"br3\", \"isv\": \"\", \"description\": {\"zh_CN\": \"自定义\"}}"));
            openThen(s, "{\"selectRows\": \"bizrulepolicy\", \"rows\": [2]}", delete);
        });
        assertTrue(step(out, 3).contains("entry bizrulepolicy: rows [2] deleted"), out);
    }

    /** With run conditions locked, a condition row the other developer enters is his and stays open to him. */
    @Test
    void aConditionRowTheDeveloperEntersIsHisAndNotLocked() {
        // After opening, the run clicks the run-condition field, enters one row in botp_condition,
        // confirms, and clicks the field again, so step 5 shows what was stored.
        String out = run("extcontrol-locks.json", s -> openThen(s, "{\"click\": \"frunconditiondesc\"}",
                "{\"filterGrid\": \"ffiltergrid\", \"form\": \"botp_condition\", \"rows\": [{\"fieldName\": \"amount\", \"compareType\": \">\", \"value\": [0]}]}",
                "{\"click\": \"btnok\", \"form\": \"botp_condition\"}", "{\"click\": \"frunconditiondesc\"}"));
        // The new row gets id 1000001, the current developer's isv isvx, and lock false.
        assertTrue(step(out, 5).contains("ffiltergrid condition [{\"compareType\":\">\",\"fieldName\":\"amount\",\"id\":\"1000001\",\"isv\":\"isvx\",\"lock\":false"), out);
    }
}
