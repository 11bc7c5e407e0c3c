/*
 * Runs the auto-push business event scenario and checks the printed output of each step. Each
 * assertion passes the whole output as its message, so a failure shows every step. The second test
 * edits the first source's options before the run and expects the same save as the first step.
 */
package kd.bos.form.plugin.botp.event;

import static host.ScenarioRunner.run;
import static host.ScenarioRunner.step;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A1: the auto-push business event. */
class AutoPushEventJobsTest {

    @Test
    void eventPushesAndSavesTheBillsAndJoinsTheErrors() {
        String out = run("autopush-event.json");
        assertTrue(step(out, 1).contains("operation save on pur_order: success=true, bills=2")
                && step(out, 1).contains("returned null"), out);
        assertTrue(step(out, 2).contains("2 rows") && step(out, 2).contains("srcbillno=PA-001")
                && step(out, 2).contains("srcbillno=PA-002"), out);
        assertTrue(step(out, 3).contains("KDBizException: 参数中缺少必传参数。"), out);
        assertTrue(step(out, 4).contains("KDBizException: 操作没有配置自动下推服务。"), out);
        // the bill the rule's run condition lets through is still pushed and saved
        assertTrue(step(out, 5).contains("operation save on pur_receipt: success=true, bills=1")
                && step(out, 5).contains("KDBizException: 没有源单满足条件的转换规则。没有源单满足条件的转换规则。"), out);
    }

    @Test
    void optionValuesThatAreNotTextStillPush() {
        // The option parameters become a JSON object holding a boolean and a number instead of
        // text. Step 1 must still save two purchase orders.
        String out = run("autopush-event.json", s -> s.getJSONArray("steps").getJSONObject(0).getJSONArray("source").getJSONObject(0)
                .put("optionPara", com.alibaba.fastjson.JSONObject.parseObject("{\"ignorewarn\": true, \"batchsize\": 2}")));
        assertTrue(step(out, 1).contains("operation save on pur_order: success=true, bills=2"), out);
    }
}
