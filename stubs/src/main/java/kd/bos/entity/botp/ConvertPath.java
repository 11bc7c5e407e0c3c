// Stand-in for the host platform's class: a conversion route: a source bill and a target bill.
package kd.bos.entity.botp;

public class ConvertPath {
    private String sourceEntityNumber;
    private String sourceEntityName;
    private String targetEntityNumber;
    private String targetEntityName;

    public String getSourceEntityNumber() { return sourceEntityNumber; }
    public void setSourceEntityNumber(String sourceEntityNumber) { this.sourceEntityNumber = sourceEntityNumber; }
    public void setSourceEntityName(String sourceEntityName) { this.sourceEntityName = sourceEntityName; }
    public String getTargetEntityNumber() { return targetEntityNumber; }
    public void setTargetEntityNumber(String targetEntityNumber) { this.targetEntityNumber = targetEntityNumber; }
    public String getTargetEntityName() { return targetEntityName; }
    public void setTargetEntityName(String targetEntityName) { this.targetEntityName = targetEntityName; }
}
