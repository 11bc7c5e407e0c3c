// Stand-in for the host platform's class: a conversion rule: the bill pair, its switches, policies and extension control, and its check.
package kd.bos.entity.botp;

import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;

public class ConvertRuleElement extends AbstractRuleElement {
    private boolean defRule;
    private boolean visibled;
    private boolean visibledCtrl;
    private boolean drawVisibled;
    private boolean autoSave;
    private boolean billPush;
    private CRCondition runCondition = new CRCondition();
    private FieldMapPolicy fieldMapPolicy = new FieldMapPolicy();
    private FilterPolicy filterPolicy = new FilterPolicy();
    private GroupByPolicy groupByPolicy = new GroupByPolicy();
    private BillTypeMapPolicy billTypeMapPolicy = new BillTypeMapPolicy();
    private LinkEntityPolicy linkEntityPolicy = new LinkEntityPolicy();
    private OptionPolicy optionPolicy = new OptionPolicy();
    private PlugInPolicy plugInPolicy = new PlugInPolicy();
    private BizRulePolicy bizRulePolicy = new BizRulePolicy();
    private AttachmentPanelMapPolicy attachmentPanelMapPolicy = new AttachmentPanelMapPolicy();

    public boolean isDefRule() { return defRule; }
    public void setDefRule(boolean defRule) { this.defRule = defRule; }
    public boolean isVisibled() { return visibled; }
    public void setVisibled(boolean visibled) { this.visibled = visibled; }
    public boolean isVisibledCtrl() { return visibledCtrl; }
    public void setVisibledCtrl(boolean visibledCtrl) { this.visibledCtrl = visibledCtrl; }
    public boolean isDrawVisibled() { return drawVisibled; }
    public void setDrawVisibled(boolean drawVisibled) { this.drawVisibled = drawVisibled; }
    public boolean isAutoSave() { return autoSave; }
    public void setAutoSave(boolean autoSave) { this.autoSave = autoSave; }
    public boolean isBillPush() { return billPush; }
    public void setBillPush(boolean billPush) { this.billPush = billPush; }
    public CRCondition getRunCondition() { return runCondition; }
    public void setRunCondition(CRCondition runCondition) { this.runCondition = runCondition; }
    public FieldMapPolicy getFieldMapPolicy() { return fieldMapPolicy; }
    public void setFieldMapPolicy(FieldMapPolicy fieldMapPolicy) { this.fieldMapPolicy = fieldMapPolicy; }
    public FilterPolicy getFilterPolicy() { return filterPolicy; }
    public void setFilterPolicy(FilterPolicy filterPolicy) { this.filterPolicy = filterPolicy; }
    public GroupByPolicy getGroupByPolicy() { return groupByPolicy; }
    public void setGroupByPolicy(GroupByPolicy groupByPolicy) { this.groupByPolicy = groupByPolicy; }
    public BillTypeMapPolicy getBillTypeMapPolicy() { return billTypeMapPolicy; }
    public void setBillTypeMapPolicy(BillTypeMapPolicy billTypeMapPolicy) { this.billTypeMapPolicy = billTypeMapPolicy; }
    public LinkEntityPolicy getLinkEntityPolicy() { return linkEntityPolicy; }
    public void setLinkEntityPolicy(LinkEntityPolicy linkEntityPolicy) { this.linkEntityPolicy = linkEntityPolicy; }
    public OptionPolicy getOptionPolicy() { return optionPolicy; }
    public void setOptionPolicy(OptionPolicy optionPolicy) { this.optionPolicy = optionPolicy; }
    public PlugInPolicy getPlugInPolicy() { return plugInPolicy; }
    public void setPlugInPolicy(PlugInPolicy plugInPolicy) { this.plugInPolicy = plugInPolicy; }
    public BizRulePolicy getBizRulePolicy() { return bizRulePolicy; }
    public void setBizRulePolicy(BizRulePolicy bizRulePolicy) { this.bizRulePolicy = bizRulePolicy; }
    public AttachmentPanelMapPolicy getAttachmentPanelMapPolicy() { return attachmentPanelMapPolicy; }
    public void setAttachmentPanelMapPolicy(AttachmentPanelMapPolicy policy) { this.attachmentPanelMapPolicy = policy; }

    /**
     * Checks the rule against the run's bills: both bills exist, every mapped target field is a field of
     * the target bill, every source field of the source bill, formulas are given; and the must-input keys
     * of the extension control (by rule part) are filled: mapped target fields, run condition, filter.
     */
    public void check(CheckPoint parent, CheckResult result, Map<Integer, ExtControlElement> controls) {
        CheckPoint point = new CheckPoint(parent, getName() + "(" + getId() + ")");
        MainEntityType src = host.Platform.entity(getSourceEntityNumber());
        MainEntityType tgt = host.Platform.entity(getTargetEntityNumber());
        if (src == null) {
            result.addError(point, String.format("源单%s不存在。", getSourceEntityNumber()));
        }
        if (tgt == null) {
            result.addError(point, String.format("目标单%s不存在。", getTargetEntityNumber()));
        }
        for (FieldMapItem item : fieldMapPolicy.getFieldMaps()) {
            String key = item.getTargetFieldKey();
            if (tgt != null && tgt.findProperty(key) == null) {
                result.addError(point, String.format("目标字段%s不是目标单%s的字段。", key, getTargetEntityNumber()));
            }
            if (item.getConvertType() == FieldConvertType.SourceField) {
                String srcKey = item.getSourceFieldKey();
                if (srcKey == null || srcKey.isEmpty()) {
                    result.addError(point, String.format("目标字段%s没有设置源字段。", key));
                } else if (src != null && src.findProperty(srcKey.split("\\.")[0]) == null) {
                    result.addError(point, String.format("源字段%s不是源单%s的字段。", srcKey, getSourceEntityNumber()));
                }
            } else if (item.getConvertType() != FieldConvertType.ByCondition
                    && (item.getFormula() == null || isBlank(item.getFormula().getExpression()))) {
                result.addError(point, String.format("目标字段%s没有设置公式或常量。", key));
            }
        }
        if (controls != null) {
            for (ExtControlElement control : controls.values()) {
                for (ExtControlParam.Param param : control.getExtControlParam().getParams()) {
                    if (param.isMustInput() && !isInput(control.getModelType(), param.getKey())) {
                        result.addError(point, String.format("%s必须录入。", param.getName() == null ? param.getKey() : param.getName()));
                    }
                }
            }
        }
    }

    /** Whether a must-input key of a rule part has a value; keys of other parts are not checked here. */
    private boolean isInput(int modelType, String key) {
        if (modelType == ExtControlModelEnum.FIELD_MAPING.getType()) {
            return fieldMapPolicy.getFieldMaps().stream().anyMatch(i -> key.equals(i.getTargetFieldKey()));
        }
        if (modelType == ExtControlModelEnum.BASE_INFO.getType() && "frunconditiondesc".equals(key)) {
            return runCondition != null && !isBlank(runCondition.getExpression());
        }
        if (modelType == ExtControlModelEnum.DATA_RANGE.getType() && key.startsWith("filter")) {
            return filterPolicy.getCondition() != null && !isBlank(filterPolicy.getCondition().getFilterString());
        }
        return true;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
