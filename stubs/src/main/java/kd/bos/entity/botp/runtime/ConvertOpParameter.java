// Stand-in for the host platform's class: what the push or draw dialog is opened with: the bill, the convertible bills and the selected rows.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ConvertOpParameter implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private ConvertOpType opType = ConvertOpType.Push;
    private String entityNumber;
    private String appId;
    private List<ConvertBill> bills = new ArrayList<>();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Map<String, String> customParams = new HashMap<>();
    private List<String> clearEntrys = new ArrayList<>();
    private String defSourceBill;
    private String defTargetBill;
    private String defRuleId;
    private String defRuleIdPara;
    private String hasRightBills;
    private boolean hasRight;
    private boolean mustSelectRule;
    private String targetBillPageId;
    private OpInfo opInfo;

    public ConvertOpType getOpType() { return opType; }
    public void setOpType(ConvertOpType opType) { this.opType = opType; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public List<ConvertBill> getBills() { return bills; }
    public void setBills(List<ConvertBill> bills) { this.bills = bills; }
    public ListSelectedRowCollection getSelectedRows() { return selectedRows; }
    public void setSelectedRows(ListSelectedRowCollection selectedRows) { this.selectedRows = selectedRows; }
    public Map<String, String> getCustomParams() { return customParams; }
    public void setCustomParams(Map<String, String> customParams) { this.customParams = customParams; }
    public List<String> getClearEntrys() { return clearEntrys; }
    public void setClearEntrys(List<String> clearEntrys) { this.clearEntrys = clearEntrys; }
    public String getDefSourceBill() { return defSourceBill; }
    public void setDefSourceBill(String defSourceBill) { this.defSourceBill = defSourceBill; }
    public String getDefTargetBill() { return defTargetBill; }
    public void setDefTargetBill(String defTargetBill) { this.defTargetBill = defTargetBill; }
    public String getDefRuleId() { return defRuleId; }
    public void setDefRuleId(String defRuleId) { this.defRuleId = defRuleId; }
    public String getDefRuleIdPara() { return defRuleIdPara; }
    public void setDefRuleIdPara(String defRuleIdPara) { this.defRuleIdPara = defRuleIdPara; }
    public String getHasRightBills() { return hasRightBills; }
    public void setHasRightBills(String hasRightBills) { this.hasRightBills = hasRightBills; }
    public boolean isHasRight() { return hasRight; }
    public void setHasRight(boolean hasRight) { this.hasRight = hasRight; }
    public boolean isMustSelectRule() { return mustSelectRule; }
    public void setMustSelectRule(boolean mustSelectRule) { this.mustSelectRule = mustSelectRule; }
    public String getTargetBillPageId() { return targetBillPageId; }
    public void setTargetBillPageId(String targetBillPageId) { this.targetBillPageId = targetBillPageId; }
    public OpInfo getOpInfo() { return opInfo; }
    public void setOpInfo(OpInfo opInfo) { this.opInfo = opInfo; }
}
