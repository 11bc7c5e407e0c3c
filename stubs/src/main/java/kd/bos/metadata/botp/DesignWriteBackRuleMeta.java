// Stand-in for the host platform's class: the stored (design) form of a write-back rule: its bill pair, status and data XML.
package kd.bos.metadata.botp;

import kd.bos.metadata.DesignMeta;

public class DesignWriteBackRuleMeta extends DesignMeta {
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private String custStatus;

    public String getSourceEntityNumber() { return sourceEntityNumber; }
    public void setSourceEntityNumber(String sourceEntityNumber) { this.sourceEntityNumber = sourceEntityNumber; }
    public String getTargetEntityNumber() { return targetEntityNumber; }
    public void setTargetEntityNumber(String targetEntityNumber) { this.targetEntityNumber = targetEntityNumber; }
    public String getCustStatus() { return custStatus; }
    public void setCustStatus(String custStatus) { this.custStatus = custStatus; }
}
