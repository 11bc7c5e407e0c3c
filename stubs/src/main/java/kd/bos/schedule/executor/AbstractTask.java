// Stand-in for the host platform's class: base of a scheduled task; progress and custom data are printed.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;

public abstract class AbstractTask {
    private TaskInfo taskInfo = new TaskInfo();

    /** Called by the host before execute. */
    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public String getTaskId() {
        return taskInfo.getId();
    }

    public abstract void execute(RequestContext rc, Map<String, Object> params) throws KDException;

    public void feedbackProgress(int percent) {
        taskInfo.setProgress(percent);
        host.Journal.log("progress %s%%", percent);
    }

    public void feedbackProgress(int percent, String desc, Map<String, Object> data) {
        taskInfo.setProgress(percent);
        host.Journal.log("progress %s%% %s", percent, desc == null ? "" : desc);
    }

    public void feedbackCustomdata(Map<String, Object> data) {
        host.Journal.log("custom data %s", host.Forms.json(data));
    }
}
