// Stand-in for the host platform's class: the advanced options of a conversion rule.
package kd.bos.entity.botp;

public class OptionPolicy {
    private boolean pushMutex;
    private boolean pushOneTime;
    private boolean createReport;
    private java.util.Date reportStartTime;
    private java.util.Date reportEndTime;
    private boolean withoutTrim;

    public boolean isPushMutex() { return pushMutex; }
    public void setPushMutex(boolean pushMutex) { this.pushMutex = pushMutex; }
    public boolean isPushOneTime() { return pushOneTime; }
    public void setPushOneTime(boolean pushOneTime) { this.pushOneTime = pushOneTime; }
    public boolean isCreateReport() { return createReport; }
    public void setCreateReport(boolean createReport) { this.createReport = createReport; }
    public java.util.Date getReportStartTime() { return reportStartTime; }
    public void setReportStartTime(java.util.Date reportStartTime) { this.reportStartTime = reportStartTime; }
    public java.util.Date getReportEndTime() { return reportEndTime; }
    public void setReportEndTime(java.util.Date reportEndTime) { this.reportEndTime = reportEndTime; }
    public boolean isWithoutTrim() { return withoutTrim; }
    public void setWithoutTrim(boolean withoutTrim) { this.withoutTrim = withoutTrim; }
    private boolean checkBaseEnable;
    private String checkBaseEnableFields;
    private boolean convertSnapshot;
    public boolean isCheckBaseEnable() { return checkBaseEnable; }
    public void setCheckBaseEnable(boolean checkBaseEnable) { this.checkBaseEnable = checkBaseEnable; }
    public String getCheckBaseEnableFields() { return checkBaseEnableFields; }
    public void setCheckBaseEnableFields(String checkBaseEnableFields) { this.checkBaseEnableFields = checkBaseEnableFields; }
    public boolean isConvertSnapshot() { return convertSnapshot; }
    public void setConvertSnapshot(boolean convertSnapshot) { this.convertSnapshot = convertSnapshot; }
}
