// Stand-in for the host platform's class: base of a task's click handler in the scheduler UI; the host
// hands it the task, the job form info, the main view and the page that launched the job.
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.event.ItemClickEventArgs;

public abstract class AbstractTaskClick {
    private host.Scheduler.Task task;

    /** Called by the host before a click. */
    public void init(host.Scheduler.Task task) {
        this.task = task;
    }

    public abstract void click(ClickEventArgs e);

    public abstract void itemClick(ItemClickEventArgs e);

    public boolean release() {
        return true;
    }

    public TaskInfo queryTask() {
        return task.getTaskInfo();
    }

    public String getTaskId() {
        return task.getTaskInfo().getId();
    }

    public JobFormInfo getJobFormInfo() {
        return task.getJobFormInfo();
    }

    public IFormView getParentView() {
        return host.Forms.page(task.getLaunchPageId());
    }

    public IFormView getMainView() {
        return host.Forms.main();
    }

    public boolean isExistProgressForm() {
        return host.Forms.page(task.getProgressPageId()) != null;
    }

    public void setProgressPageId(String pageId) {
        task.setProgressPageId(pageId);
    }
}
