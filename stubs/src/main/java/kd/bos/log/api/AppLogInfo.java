// Stand-in for the host platform's class: one operation log entry: who did what on which object, when and from where.
package kd.bos.log.api;

import java.util.Date;

public class AppLogInfo {
    private Long userID;
    private String bizAppID;
    private String bizObjID;
    private Long orgID;
    private Date opTime;
    private String clientType;
    private String clientIP;
    protected String opName;
    protected String opDescription;

    public void setUserID(Long userID) { this.userID = userID; }
    public void setBizAppID(String bizAppID) { this.bizAppID = bizAppID; }
    public String getBizObjID() { return bizObjID; }
    public void setBizObjID(String bizObjID) { this.bizObjID = bizObjID; }
    public void setOrgID(Long orgID) { this.orgID = orgID; }
    public void setOpTime(Date opTime) { this.opTime = opTime; }
    public void setClientType(String clientType) { this.clientType = clientType; }
    public void setClientIP(String clientIP) { this.clientIP = clientIP; }
    public String getOpName() { return opName; }
    public String getOpDescription() { return opDescription; }
}
