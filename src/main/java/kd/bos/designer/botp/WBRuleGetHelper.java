/*
 * Reads the write-back rule designer form back into a rule: name, bill pair, enabled flag, the
 * formula rows and business rule rows, and the extension-control elements kept in the page cache.
 * A formula row whose id the rule already has updates that formula, so what the form does not show
 * (its developer, description) stays; a new row gives a new formula.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.common.WBRuleFormConst;
import kd.bos.designer.botp.extcontrol.domain.WBExtControlLockDomain;
import kd.bos.designer.botp.extcontrol.helper.WBDataHelper;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.WriteBackBizRule;
import kd.bos.entity.botp.WriteBackFormula;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

class WBRuleGetHelper implements WBRuleFormConst {
    private IFormView view;

    WBRuleGetHelper(IFormView view, WriteBackRuleEdit plugin, WBExtControlLockDomain extControlLockDomain) {
        this.view = view;
    }

    /**
     * 从界面读取规则
     */
    public void getRule(WriteBackRuleElement rule) {
        IDataModel model = view.getModel();
        Object name = model.getValue(WB_NAME);
        if (name instanceof LocaleString) {
            rule.setName((LocaleString) name);
        } else if (name != null) {
            rule.getName().setLocaleValue(name.toString());
        }
        rule.setSourceEntityNumber((String) model.getValue(WB_SOURCE_BILL));
        rule.setTargetEntityNumber((String) model.getValue(WB_TARGET_BILL));
        rule.setEnabled(Boolean.TRUE.equals(model.getValue(WB_ENABLE)));

        Map<String, WriteBackFormula> oldFormulas = new HashMap<>();
        for (WriteBackFormula formula : rule.getFormulas()) {
            oldFormulas.put(formula.getId(), formula);
        }
        List<WriteBackFormula> formulas = new ArrayList<>();
        for (DynamicObject row : model.getEntryEntity(ENTRY_FORMULA)) {
            String id = row.getString(F_WB_ID);
            WriteBackFormula formula = oldFormulas.getOrDefault(id, new WriteBackFormula());
            formula.setId(id);
            formula.setSourceFieldKey(row.getString(F_WB_SOURCEFIELD));
            String formulaJson = row.getString(F_WB_FORMULA);
            formula.setFormula(StringUtils.isBlank(formulaJson) ? new CRFormula()
                    : SerializationUtils.fromJsonString(formulaJson, CRFormula.class));
            formulas.add(formula);
        }
        rule.setFormulas(formulas);

        List<WriteBackBizRule> bizRules = new ArrayList<>();
        for (DynamicObject row : model.getEntryEntity(ENTRY_BIZRULE)) {
            String bizRuleJson = row.getString(F_WB_BR_ITEM);
            if (StringUtils.isNotBlank(bizRuleJson)) {
                bizRules.add(SerializationUtils.fromJsonString(bizRuleJson, WriteBackBizRule.class));
            }
        }
        rule.setBizRules(bizRules);
        rule.setExtElements(new WBDataHelper().getExtControlElements(view));
    }
}
