/*
 * Checks the log cleanup task against its retention rules, including a non-numeric keep-days
 * parameter and a run with no log databases. Also checks the scheduler's task click, which opens
 * progress only for a running task whose starting page is open, and the log list across databases
 * and its actions.
 */
package kd.bos.form.plugin.botp;

import static host.ScenarioRunner.run;
import static host.ScenarioRunner.step;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** L1-L3: the log cleanup task, its click in the scheduler UI, and the log list. */
class BotpLogJobsTest {

    @Test
    void cleanupKeepsWhatTheRetentionRulesKeep() {
        String out = run("logs-clear.json");
        // log1: old P, V, F and T rows go, so does the E row past 60 days; the F row's parent goes in scm
        assertTrue(step(out, 2).contains("3 rows\n    {fid=2, flogtype=P}\n    {fid=4, flogtype=E}\n    {fid=8, flogtype=T}"), out);
        // Each of steps 2 to 4 must match its table's rows exactly, starting from the row count.
        assertTrue(step(out, 3).contains("1 rows\n    {fid=22, flogtype=V}"), out);
        assertTrue(step(out, 4).contains("1 rows\n    {fid=101, flogtype=W}"), out);
        // The task ends at 100% progress and leaves success as custom data.
        assertTrue(out.contains("progress 100%") && out.contains("custom data {\"success\":\"true\"}"), out);
    }

    @Test
    void cleanupFallsBackToDefaultKeepDaysWhenTheParameterIsNoNumber() {
        // normallogkeepdays "ten" is no number, so the message shows 10 days; it also shows 60
        // days for error logs although errlogkeepdays is "1".
        String out = run("logs-clear.json", s -> s.getJSONObject("data").getJSONObject("billParameters")
                .getJSONObject("botp_log").fluentPut("normallogkeepdays", "ten").fluentPut("errlogkeepdays", "1"));
        assertTrue(out.contains("正常日志保留10天，异常日志保留60天"), out);
        // The E row fid 4 still appears at step 2 under these settings.
        assertTrue(step(out, 2).contains("{fid=4, flogtype=E}"), out);
    }

    @Test
    void cleanupWithoutLogDatabasesStillReportsSuccess() {
        // Without botp_logdb in the data there are no log databases; the task still reports
        // success and deletes nothing.
        String out = run("logs-clear.json", s -> s.getJSONObject("data").getJSONObject("rows").remove("botp_logdb"));
        assertTrue(out.contains("custom data {\"success\":\"true\"}"), out);
        assertFalse(out.contains("rows deleted"), out);
    }

    @Test
    void taskClickOpensProgressOnlyForARunningTaskWithItsPageOpen() {
        String out = run("logs-list.json");
        // A running task opens sch_taskprogress modally, with the app id and the task id task1.
        String running = step(out, 16);
        assertTrue(running.contains("opened sch_taskprogress") && running.contains("Modal")
                && running.contains("\"ServiceAppId\":\"bos\"") && running.contains("\"sch_taskid\":\"task1\"")
                && running.contains("sch_clientjobinfo"), running);
        // A finished task gives a message instead of progress, and so does a task whose starting
        // page has closed (step 23).
        assertTrue(step(out, 19).contains("message on main: 任务已经结束"), out);
        assertTrue(step(out, 23).contains("message on main: 启动任务的页面已经关闭，不能再打开进度界面"), out);
    }

    @Test
    void logListFollowsTheChosenDatabaseAndRunsItsActions() {
        String out = run("logs-list.json");
        // the list opens on the default route's logs
        assertTrue(step(out, 1).contains("items [1:日志库一, 2:日志库二], default 2") && step(out, 1).contains(": 1 rows\n    {id=21,"), out);
        assertTrue(step(out, 2).contains(": 3 rows"), out);
        // Viewing needs a selection (step 3) and only one row at a time (step 5).
        assertTrue(step(out, 3).contains("请先选择需要查看的日志。"), out);
        assertTrue(step(out, 5).contains("仅支持勾选单条查看。"), out);
        // The log opens with the database route key log1 chosen by then.
        assertTrue(step(out, 7).contains("opened botp_log") && step(out, 7).contains("\"botp_log_dbroutekey\":\"log1\""), out);
        // The action at step 10 needs an unfinished write-back request selected.
        assertTrue(step(out, 10).contains("error[请先选择未完成的反写需求，然后再试。]"), out);
        // Step 12 processes pk 11 and the list reloads with 4 rows.
        assertTrue(step(out, 12).contains("successPkIds=[11]") && step(out, 12).contains(": 4 rows"), out);
        assertTrue(step(out, 13).contains(": 1 rows"), out);
        assertTrue(step(out, 14).contains("dispatched") && step(out, 15).contains("list botp_log"), out);
    }
}
