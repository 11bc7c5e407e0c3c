/*
 * Writes a write-back rule onto its designer form: the rule's id, name, bill pair and enabled flag,
 * one row per write-back formula (the source bill field it writes, with its caption, and the formula)
 * and one per business rule (its JSON and description). The rule's extension-control elements go into
 * the page cache, where the write-back ext-control models, the panel and WBRuleGetHelper read them.
 */
package kd.bos.designer.botp;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.common.WBRuleFormConst;
import kd.bos.designer.botp.extcontrol.domain.WBExtControlLockDomain;
import kd.bos.designer.botp.extcontrol.helper.WBDataHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.WriteBackBizRule;
import kd.bos.entity.botp.WriteBackFormula;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

class WBRuleSetHelper implements WBRuleFormConst {
    private IFormView view;

    WBRuleSetHelper(IFormView view, WriteBackRuleEdit plugin, WBExtControlLockDomain extControlLockDomain) {
        this.view = view;
    }

    /**
     * 把规则显示到界面上
     */
    public void setRule(WriteBackRuleElement rule) {
        IDataModel model = view.getModel();
        model.setValue(WB_ID, rule.getId());
        model.setValue(WB_NAME, rule.getName());
        model.setValue(WB_SOURCE_BILL, rule.getSourceEntityNumber());
        model.setValue(WB_TARGET_BILL, rule.getTargetEntityNumber());
        model.setValue(WB_ENABLE, rule.isEnabled());
        model.deleteEntryData(ENTRY_FORMULA);
        for (WriteBackFormula formula : rule.getFormulas()) {
            int row = model.createNewEntryRow(ENTRY_FORMULA);
            model.setValue(F_WB_ID, formula.getId(), row);
            model.setValue(F_WB_SOURCEFIELD, formula.getSourceFieldKey(), row);
            model.setValue(F_WB_SOURCEFIELDNAME, fieldCaption(view, formula.getSourceFieldKey()), row);
            if (formula.getFormula() != null) {
                model.setValue(F_WB_FORMULA, SerializationUtils.toJsonString(formula.getFormula()), row);
                model.setValue(F_WB_FORMULADESC, formula.getFormula().getExprDesc(), row);
            }
        }
        model.deleteEntryData(ENTRY_BIZRULE);
        for (WriteBackBizRule bizRule : rule.getBizRules()) {
            int row = model.createNewEntryRow(ENTRY_BIZRULE);
            model.setValue(F_WB_BR_ID, bizRule.getId(), row);
            model.setValue(F_WB_BR_ITEM, SerializationUtils.toJsonString(bizRule), row);
            model.setValue(F_WB_BR_DESC, bizRule.getDescription().toString(), row);
        }
        new WBDataHelper().refreshExtControlElements(view, rule.getExtElements());
    }

    /**
     * 源单字段的完整标题；未设源单时即字段标识
     */
    static String fieldCaption(IFormView view, String fieldKey) {
        String sourceBill = (String) view.getModel().getValue(WB_SOURCE_BILL);
        if (StringUtils.isBlank(sourceBill) || StringUtils.isBlank(fieldKey)) {
            return fieldKey;
        }
        MainEntityType sourceType = EntityMetadataCache.getDataEntityType(sourceBill);
        return EntityParseHelper.buildPropFullCaption(sourceType, fieldKey);
    }
}
