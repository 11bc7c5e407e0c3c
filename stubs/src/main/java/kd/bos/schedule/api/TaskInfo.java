// Stand-in for the host platform's class: the state of one run of a job.
package kd.bos.schedule.api;

public class TaskInfo {
    private String id;
    private String status = "RUNNING";
    private int progress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isTaskEnd() {
        return !"RUNNING".equals(status);
    }
}
