/*
 * Runs the write-back rule status task the way the scheduler runs it. It checks that the log shows
 * the start, a skip because the task is disabled, and an end state of COMPLETED.
 */
package kd.bos.designer.botp;

import static host.ScenarioRunner.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** W2: the write-back rule status task, run as the scheduler runs it. */
class WriteBackRuleStatusTaskTest {

    @Test
    void statusTaskRunsToTheEndLoggingThatItIsDisabled() {
        String out = run("wb-status-task.json");
        // The three lines must appear together, in this order, each separated by a newline and a
        // two-space indent.
        assertTrue(out.contains("log info WriteBackRuleStatusAsyncTask: begin execute WriteBackRuleStatusAsyncTask\n"
                + "  log info WriteBackRuleStatusAsyncTask: WriteBackRuleStatusAsyncTask temporarily disabled, skip execution\n"
                + "  task kd.bos.designer.botp.WriteBackRuleStatusAsyncTask ended: COMPLETED"), out);
    }
}
