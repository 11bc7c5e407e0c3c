// Stand-in for the host platform's class: the parameter of a push-and-save operation rule.
package kd.bos.metadata.entity.operation;

public class PushAndSaveParameter {
    private String targetBill;
    private String ruleId;
    private String afterOperation;
    private boolean checkNewRight;
    private boolean checkSubmitRight;
    private boolean checkAuditRight;
    private boolean batchPush;
    private boolean partSuccess;

    public String getTargetBill() { return targetBill; }
    public void setTargetBill(String targetBill) { this.targetBill = targetBill; }
    public String getRuleId() { return ruleId; }
    public void setRuleId(String ruleId) { this.ruleId = ruleId; }
    public String getAfterOperation() { return afterOperation; }
    public void setAfterOperation(String afterOperation) { this.afterOperation = afterOperation; }
    public boolean isCheckNewRight() { return checkNewRight; }
    public void setCheckNewRight(boolean checkNewRight) { this.checkNewRight = checkNewRight; }
    public boolean isCheckSubmitRight() { return checkSubmitRight; }
    public void setCheckSubmitRight(boolean checkSubmitRight) { this.checkSubmitRight = checkSubmitRight; }
    public boolean isCheckAuditRight() { return checkAuditRight; }
    public void setCheckAuditRight(boolean checkAuditRight) { this.checkAuditRight = checkAuditRight; }
    public boolean isBatchPush() { return batchPush; }
    public void setBatchPush(boolean batchPush) { this.batchPush = batchPush; }
    public boolean isPartSuccess() { return partSuccess; }
    public void setPartSuccess(boolean partSuccess) { this.partSuccess = partSuccess; }
}
