// Stand-in for the host platform's class: the arguments of a push.
package kd.bos.entity.botp.runtime;

public class PushArgs extends ConvertArgs {
    private String taskId;
    private boolean autoSave;
    private Long defOrgId;
    private Boolean showReport;

    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public boolean isAutoSave() { return autoSave; }
    public void setAutoSave(boolean autoSave) { this.autoSave = autoSave; }
    public Long getDefOrgId() { return defOrgId; }
    public void setDefOrgId(Long defOrgId) { this.defOrgId = defOrgId; }
    public Boolean getShowReport() { return showReport; }
    public void setShowReport(Boolean showReport) { this.showReport = showReport; }
}
