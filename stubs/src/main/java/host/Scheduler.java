// Part of the host example (a stand-in for the host platform): the scheduler: dispatched jobs with their
// progress forms, running a task class, and the click on a task in the scheduler UI.
package host;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

/**
 * Keeps dispatched jobs in memory in dispatch order and runs a task class only when run is called,
 * synchronously on the calling thread, rather than on a scheduler thread of its own; a failing
 * task's exception reaches the caller.
 */
public class Scheduler {
    private static final Map<String, Task> TASKS = new LinkedHashMap<>();

    public static class Task {
        private final TaskInfo taskInfo = new TaskInfo();
        private JobFormInfo jobFormInfo;
        private String launchPageId;
        private String progressPageId;

        public TaskInfo getTaskInfo() {
            return taskInfo;
        }

        public JobFormInfo getJobFormInfo() {
            return jobFormInfo;
        }

        public String getLaunchPageId() {
            return launchPageId;
        }

        public String getProgressPageId() {
            return progressPageId;
        }

        public void setProgressPageId(String progressPageId) {
            this.progressPageId = progressPageId;
        }
    }

    public static void reset() {
        TASKS.clear();
    }

    /** A job dispatched from a form: the task waits for the scheduler, its progress form opens. */
    public static void dispatch(JobFormInfo info, FormView view) {
        Task task = new Task();
        task.taskInfo.setId("task" + (TASKS.size() + 1));
        task.jobFormInfo = info;
        task.launchPageId = view.getPageId();
        TASKS.put(task.taskInfo.getId(), task);
        Journal.log("job %s dispatched as %s, runs %s", info.getJobInfo().getId(), task.taskInfo.getId(),
                info.getJobInfo().getTaskClassname());
        FormShowParameter p = new FormShowParameter();
        p.setFormId("sch_taskprogress");
        p.getOpenStyle().setShowType(ShowType.Modal);
        p.setCaption(info.getCaption());
        p.getCustomParams().put("sch_taskid", task.taskInfo.getId());
        p.setCloseCallBack(info.getCloseCallBack());
        view.showForm(p);
        task.progressPageId = p.getPageId();
    }

    public static Task task(String id) {
        if (id == null || "last".equals(id)) {
            return TASKS.values().stream().reduce((a, b) -> b).orElseThrow();
        }
        Task t = TASKS.get(id);
        if (t == null) {
            throw new IllegalArgumentException("no task " + id);
        }
        return t;
    }

    /** The scheduler runs a dispatched task. */
    public static void run(String id) {
        Task task = task(id);
        run(task.jobFormInfo.getJobInfo().getTaskClassname(), task.jobFormInfo.getJobInfo().getParams(),
                task.taskInfo);
    }

    /** Runs a task class as the scheduler would, with its params. */
    public static void run(String className, Map<String, Object> params, TaskInfo info) {
        try {
            AbstractTask t = (AbstractTask) Class.forName(className).getDeclaredConstructor().newInstance();
            t.setTaskInfo(info);
            t.execute(RequestContext.get(), params == null ? new LinkedHashMap<>() : params);
            info.setStatus("COMPLETED");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (RuntimeException e) {
            info.setStatus("FAILED");
            throw e;
        }
        Journal.log("task %s ended: %s", info.getId() == null ? className : info.getId(), info.getStatus());
    }

    /** The user clicks a task in the scheduler UI: its click class handles it. */
    public static void click(String id) {
        Task task = task(id);
        try {
            AbstractTaskClick click = (AbstractTaskClick) Class.forName(task.jobFormInfo.getClickClassName())
                    .getDeclaredConstructor().newInstance();
            click.init(task);
            ClickEventArgs e = new ClickEventArgs();
            click.click(e);
            if (e.isClearTask()) {
                Journal.log("task %s cleared from the task list", task.taskInfo.getId());
            }
            click.release();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
