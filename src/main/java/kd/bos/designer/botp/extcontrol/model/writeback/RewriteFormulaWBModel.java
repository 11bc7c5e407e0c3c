/*
 * Builds the write-back rule's "rewrite formula" extension-control model, which supplies the
 * designer with fixed control keys, parameter parsing and a page lock on the formula entry. The
 * two pk-id methods start from the parent class result. They then fall back to, or refine it with,
 * the MULTISELECT_CONDITION element registered for this model type. Refinement also uses the rule
 * JSON kept in the page cache under "rule", which getRuleFromCache deserializes for both of them.
 */
package kd.bos.designer.botp.extcontrol.model.writeback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.common.WBRuleFormConst;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.common.WBExtControlConstant;
import kd.bos.designer.botp.extcontrol.helper.ExtensibleHelper;
import kd.bos.designer.botp.extcontrol.model.AbstractEntryExtControlModel;
import kd.bos.designer.botp.extcontrol.model.WBViewExtControlModel;
import kd.bos.entity.botp.WriteBackFormula;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleTemplate;

import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>反写公式扩展控制模型类</p>
 *
 */
public class RewriteFormulaWBModel extends AbstractEntryExtControlModel implements WBViewExtControlModel, WBRuleFormConst, WBExtControlConstant {

    /**
     * Both pk-id methods below pick the extension element whose model type equals this enum's
     * type, so changing it changes which element they read.
     */
    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.REWRITE_FORMULA_WB;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("反写公式", "RewriteFormulaWBModel_0", "bos-botp-formplugin");
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // A blank or missing custom parameter yields an empty ExtControlParam rather than null, so
        // callers never see null from here.
        String paramExtclose = formShowParameter.getCustomParam("formparmeter_customparam_rewriteformual_wb");
        if (StringUtils.isBlank(paramExtclose)) {
            return new ExtControlParam();
        }
        return SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
    }

    //预制模版
    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        // The same entry and key field are matched twice, differing only in the boolean flag; the
        // second result is passed as the delete-rows argument of the lock.
        Set<Integer> rows = matchEntryRow(parentFormView, "entryentity_wb", "wb_id", false);
        Set<Integer> delRows = matchEntryRow(parentFormView, "entryentity_wb", "wb_id", true);
        // The delete-formula button is both in the locked button set and passed as the last
        // argument of the lock.
        HashSet<String> buttonNums = SetUtils.hashSet("btndelformula");
        return PageLockModel.createInstanceByRows("entryentity_wb", rows, delRows, null, buttonNums, "btndelformula");
    }

    @Override
    public String getGlobalContainer() {
        return "rewrite_formula_global";
    }

    @Override
    public String getEntryKey() {
        return "rewrite_formula_entry";
    }

    @Override
    public String getTableColumn4Number() {
        return "rewrite_formula_num";
    }

    @Override
    public String getTableColumn4Name() {
        return "rewrite_formula_name";
    }

    @Override
    public String getTableColumn4EnableEdit() {
        return "rewrite_formula_col1";
    }

    @Override
    public String getTableColumn4ProhibitDelete() {
        return "rewrite_formula_col2";
    }

    @Override
    protected String[] getPkIdsFromMultiSelect(IFormView formView) {
        // Starts from the parent result, then finds this model's multi-select element, if any, for
        // the fallback and refinement steps below.
        String[] parentPkids = super.getPkIdsFromMultiSelect(formView);
        List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
        Optional<ExtControlElement> muliSelect = extControlElements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                .findFirst();
        if (parentPkids.length == 0) {
            // When the parent yields nothing, the keys of the element's enabled params are
            // returned; with no matching element a new blank ExtControlElement is used instead.
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream().filter(ExtControlParam.Param::isEnable).map(ExtControlParam.Param::getKey).toArray(String[]::new);
        }

        // 业务规则参数面板不需要处理扩展属性
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            // With the extension-property config off, the parent result is returned unchanged.
            return parentPkids;
        }
        // 处理扩展属性面板的后端逻辑
        String[] pkids = muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream().filter(param -> !param.isEnable()).map(ExtControlParam.Param::getKey).toArray(String[]::new);
        Set<String> pkidSet = new HashSet<>(Arrays.asList(pkids));
        List<String> newPkids = new ArrayList<>(16);
        WriteBackRuleElement rule = this.getRuleFromCache(formView);
        if (rule == null || rule.getFormulas() == null || rule.getFormulas().size() == 0) {
            // Without a cached rule or with no formulas, there is nothing to refine, so the parent
            // result stands.
            return parentPkids;
        }
        List<WriteBackFormula> formulas = rule.getFormulas();
        // Rebuilds the list from the rule's formulas and replaces the parent result entirely: for
        // formulas 101, 102, 103 with "102" disabled and matching ISVs, the result is ["101",
        // "102"→skipped, "103"], that is ["101", "103"].
        for (WriteBackFormula item : formulas) {
            // The ISV must equal one entry of the comma-joined list.
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv()) && !pkidSet.contains(String.valueOf(item.getId()))) {
                newPkids.add(String.valueOf(item.getId()));
            }
        }
        return newPkids.toArray(new String[0]);
    }

    @Override
    protected String[] getNoDelPkIdsFromMultiSelect(IFormView formView) {
        // Same flow as getPkIdsFromMultiSelect, but it reads the no-delete flag instead of the
        // enable flag.
        String[] parentPkids = super.getNoDelPkIdsFromMultiSelect(formView);
        List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
        Optional<ExtControlElement> muliSelect = extControlElements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                .findFirst();
        if (parentPkids.length == 0) {
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream().filter(ExtControlParam.Param::isNoDelete).map(ExtControlParam.Param::getKey).toArray(String[]::new);
        }
        // 业务规则参数面板不需要处理扩展属性
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            return parentPkids;
        }
        // 处理扩展属性面板的后端逻辑
        String[] pkids = muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream().filter(param -> !param.isNoDelete()).map(ExtControlParam.Param::getKey).toArray(String[]::new);
        Set<String> pkidSet = new HashSet<>(Arrays.asList(pkids));
        List<String> newPkids = new ArrayList<>(16);
        WriteBackRuleElement rule = this.getRuleFromCache(formView);
        if (rule == null || rule.getFormulas() == null || rule.getFormulas().size() == 0) {
            return parentPkids;
        }
        List<WriteBackFormula> formulas = rule.getFormulas();
        for (WriteBackFormula item : formulas) {
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv()) && !pkidSet.contains(String.valueOf(item.getId()))) {
                newPkids.add(String.valueOf(item.getId()));
            }
        }
        return newPkids.toArray(new String[0]);
    }

    private WriteBackRuleElement getRuleFromCache(IFormView formView) {
        // The rule is re-read and deserialized from the page cache on every call; nothing is kept
        // on this object.
        String json = formView.getPageCache().get("rule");
        if (kd.bos.dataentity.utils.StringUtils.isBlank(json)) {
            // Null here sends both pk-id methods back to the parent result.
            return null;
        }
        WriteBackRuleTemplate template = new WriteBackRuleTemplate();
        WriteBackRuleMetadata ruleMetadata = template.deserializeFromJSONString(json, null);
        return ruleMetadata.getRuleElement();
    }
}
