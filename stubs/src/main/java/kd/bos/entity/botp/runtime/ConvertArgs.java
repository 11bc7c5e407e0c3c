// Stand-in for the host platform's class: the arguments every conversion call shares.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.entity.datamodel.ListSelectedRow;

public class ConvertArgs {
    private String appId;
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private String ruleId;
    private List<String> ruleIds = new ArrayList<>();
    private List<ListSelectedRow> selectedRows = new ArrayList<>();
    private Map<String, String> customParams = new HashMap<>();
    private boolean buildConvReport;
    private OpInfo opInfo;
    private String targetPageId;
    private boolean hasRight;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getSourceEntityNumber() { return sourceEntityNumber; }
    public void setSourceEntityNumber(String sourceEntityNumber) { this.sourceEntityNumber = sourceEntityNumber; }
    public String getTargetEntityNumber() { return targetEntityNumber; }
    public void setTargetEntityNumber(String targetEntityNumber) { this.targetEntityNumber = targetEntityNumber; }
    public String getRuleId() { return ruleId; }
    public void setRuleId(String ruleId) { this.ruleId = ruleId; }
    public List<String> getRuleIds() { return ruleIds; }
    public List<ListSelectedRow> getSelectedRows() { return selectedRows; }
    public void setSelectedRows(List<ListSelectedRow> selectedRows) { this.selectedRows = selectedRows; }
    public Map<String, String> getCustomParams() { return customParams; }
    public void setCustomParams(Map<String, String> customParams) { this.customParams = customParams; }
    public boolean isBuildConvReport() { return buildConvReport; }
    public void setBuildConvReport(boolean buildConvReport) { this.buildConvReport = buildConvReport; }
    public OpInfo getOpInfo() { return opInfo; }
    public void setOpInfo(OpInfo opInfo) { this.opInfo = opInfo; }
    public String getTargetPageId() { return targetPageId; }
    public void setTargetPageId(String targetPageId) { this.targetPageId = targetPageId; }
    public boolean isHasRight() { return hasRight; }
    public void setHasRight(boolean hasRight) { this.hasRight = hasRight; }

    public void addCustomParam(String key, String value) { customParams.put(key, value); }
}
