// Stand-in for the host platform's class: a job: the task class it runs, as whom, with which params.
package kd.bos.schedule.api;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class JobInfo {
    private String id;
    private String appId;
    private JobType jobType;
    private long runByUserId;
    private LocaleString lName;
    private String taskDefineId;
    private String taskClassname;
    private Map<String, Object> params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public JobType getJobType() {
        return jobType;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public long getRunByUserId() {
        return runByUserId;
    }

    public void setRunByUserId(long runByUserId) {
        this.runByUserId = runByUserId;
    }

    public LocaleString getlName() {
        return lName;
    }

    public void setlName(LocaleString lName) {
        this.lName = lName;
    }

    public String getTaskDefineId() {
        return taskDefineId;
    }

    public void setTaskDefineId(String taskDefineId) {
        this.taskDefineId = taskDefineId;
    }

    public String getTaskClassname() {
        return taskClassname;
    }

    public void setTaskClassname(String taskClassname) {
        this.taskClassname = taskClassname;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
