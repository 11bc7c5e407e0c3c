// Stand-in for the host platform's class: the bill and rule a user last chose in the push or draw dialog of a bill.
package kd.bos.entity.botp;

public class LastBillRuleRecord {
    private long userId;
    private String entityNumber;
    private String opType;
    private String bill;
    private String rule;

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getOpType() { return opType; }
    public void setOpType(String opType) { this.opType = opType; }
    public String getBill() { return bill; }
    public void setBill(String bill) { this.bill = bill; }
    public String getRule() { return rule; }
    public void setRule(String rule) { this.rule = rule; }
}
