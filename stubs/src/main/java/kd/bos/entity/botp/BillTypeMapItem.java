// Stand-in for the host platform's class: one bill type mapping: a source bill type to a target bill type.
package kd.bos.entity.botp;

public class BillTypeMapItem {
    private String id;
    private Long sourceBillTypeId;
    private Long targetBillTypeId;
    private String isv;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Long getSourceBillTypeId() { return sourceBillTypeId; }
    public void setSourceBillTypeId(Long sourceBillTypeId) { this.sourceBillTypeId = sourceBillTypeId; }
    public Long getTargetBillTypeId() { return targetBillTypeId; }
    public void setTargetBillTypeId(Long targetBillTypeId) { this.targetBillTypeId = targetBillTypeId; }
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }
}
