// Stand-in for the host platform's class: the user clicked a task in the scheduler UI.
package kd.bos.schedule.form.event;

public class ClickEventArgs {
    private boolean clearTask;

    public boolean isClearTask() {
        return clearTask;
    }

    public void setClearTask(boolean clearTask) {
        this.clearTask = clearTask;
    }
}
