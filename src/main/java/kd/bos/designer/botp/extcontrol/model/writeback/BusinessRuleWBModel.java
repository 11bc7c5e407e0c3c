/*
 * Supplies the business-rule tab of the write-back rule designer. It reads its parameter set from
 * a JSON custom parameter and builds row locks on the parent's business-rule entry: rows locked
 * for editing, rows locked for deletion, and the delete button. It also names the container, entry
 * and table columns the write-back view uses. getPkIdsFromMultiSelect and
 * getNoDelPkIdsFromMultiSelect share one pipeline. Each starts from the base class's keys, falls
 * back to enabled parameter keys, honours the configuration switch, and finally filters the
 * business rules of the cached rule by ISV, minus the keys the parameters exclude.
 * getRuleFromCache supplies that rule from page cache.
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
import kd.bos.entity.botp.WriteBackBizRule;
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

public class BusinessRuleWBModel extends AbstractEntryExtControlModel
    implements WBViewExtControlModel, WBRuleFormConst, WBExtControlConstant {
    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.BUSINESS_RULE_WB;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("业务规则", "BusinessRuleWBModel_0", "bos-botp-formplugin");
    }

    /**
     * 构建出单表行包含的参数扩展
     *
     * @param formShowParameter 表单的入参
     * @return ExtControl参数类
     */
    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        String paramExtclose =
            formShowParameter.getCustomParam("formparmeter_customparam_businessrule_wb");
        // A blank or missing custom parameter gives an empty ExtControlParam rather than a failed
        // JSON parse.
        if (StringUtils.isBlank(paramExtclose)) {
            return new ExtControlParam();
        }
        return SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
    }

    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {

        // The same entry and rule-id column are matched twice, differing only in the boolean flag.
        // The first result becomes the row set and the second becomes delRows.
        Set<Integer> rows =
            matchEntryRow(parentFormView, "entryentity_br", "br_id", false);
        Set<Integer> delRows =
            matchEntryRow(parentFormView, "entryentity_br", "br_id", true);
        // The delete action key is passed both in the button set and as the final button argument.
        HashSet<String> buttonNums = SetUtils.hashSet("btndelaction");
        return PageLockModel.createInstanceByRows("entryentity_br", rows, delRows, null,
            buttonNums, "btndelaction");

    }

    @Override
    public String getGlobalContainer() {
        return "business_rule_global";
    }

    @Override
    public String getEntryKey() {
        return "business_rule_entry";
    }

    /**
     * The number, name and two flag column keys of the write-back view table.
     */
    @Override
    public String getTableColumn4Number() {
        return "business_rule_num";
    }

    @Override
    public String getTableColumn4Name() {
        return "business_rule_name";
    }

    @Override
    public String getTableColumn4EnableEdit() {
        return "business_rule_col1";
    }

    @Override
    public String getTableColumn4ProhibitDelete() {
        return "business_rule_col2";
    }

    @Override
    protected String[] getPkIdsFromMultiSelect(IFormView formView) {
        String[] parentPkids = super.getPkIdsFromMultiSelect(formView);
        List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
        // 获得多选的行过滤扩展控制信息条件
        Optional<ExtControlElement> muliSelect =
            extControlElements.stream().filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType()).findFirst();

        // 父类未取到主键时，取参数扩展中已启用的键
        if (parentPkids.length == 0) {
            // Without base-class keys, every enabled parameter key is locked, e.g. enabled {br1}
            // gives ["br1"].
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream()
                .filter(ExtControlParam.Param::isEnable).map(ExtControlParam.Param::getKey).toArray(String[]::new);
        }

        // 开关没开走原先的逻辑
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            return parentPkids;
        }

        // 参数扩展中未启用的键
        String[] pkids =
            muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream().filter(param -> !param.isEnable())
                .map(ExtControlParam.Param::getKey).toArray(String[]::new);
        Set<String> pkidSet = new HashSet<>(Arrays.asList(pkids));
        List<String> newPkids = new ArrayList<>(16);

        // 需要锁定除规则以外的扩展中的字段 取出锁定的字段
        WriteBackRuleElement rule = getRuleFromCache(formView);
        // A missing rule or one with no business rules falls back to the base class's keys instead
        // of returning an empty list.
        if (rule == null || rule.getBizRules() == null || rule.getBizRules().size() == 0) {
            return parentPkids;
        }
        List<WriteBackBizRule> bizRules = rule.getBizRules();
        for (WriteBackBizRule item : bizRules) {
            // Rules whose ISV value is one of the fixed list are kept unless
            // disabled. Rules that are enabled or have no parameter stay. For example, rules br1
            // and br2 with br2 disabled give ["br1"].
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv())) {
                if (!pkidSet.contains(item.getId())) {
                    newPkids.add(item.getId());
                }
            }
        }
        return newPkids.toArray(new String[0]);
    }

    @Override
    protected String[] getNoDelPkIdsFromMultiSelect(IFormView formView) {
        // Mirrors getPkIdsFromMultiSelect but computes the no-delete keys.
        String[] parentPkids = super.getNoDelPkIdsFromMultiSelect(formView);
        List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
        // 获得多选的行过滤扩展控制信息条件
        Optional<ExtControlElement> muliSelect =
            extControlElements.stream().filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType()).findFirst();

        // 父类未取到主键时，取参数扩展中不可删除的键
        if (parentPkids.length == 0) {
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream()
                .filter(ExtControlParam.Param::isNoDelete).map(ExtControlParam.Param::getKey).toArray(String[]::new);
        }

        // 开关没开走原先的逻辑
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            return parentPkids;
        }

        // 参数扩展中未设为禁止删除的键
        String[] pkids =
            muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream().filter(param -> !param.isNoDelete())
                .map(ExtControlParam.Param::getKey).toArray(String[]::new);
        Set<String> pkidSet = new HashSet<>(Arrays.asList(pkids));
        List<String> newPkids = new ArrayList<>(16);

        // 需要锁定除规则以外的扩展中的字段 取出锁定的字段
        WriteBackRuleElement rule = getRuleFromCache(formView);
        // As in getPkIdsFromMultiSelect, a missing or empty rule returns the base class's keys.
        if (rule == null || rule.getBizRules() == null || rule.getBizRules().size() == 0) {
            return parentPkids;
        }
        List<WriteBackBizRule> bizRules = rule.getBizRules();
        for (WriteBackBizRule item : bizRules) {
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv())) {
                if (!pkidSet.contains(item.getId())) {
                    newPkids.add(item.getId());
                }
            }
        }
        return newPkids.toArray(new String[0]);
    }

    private WriteBackRuleElement getRuleFromCache(IFormView formView) {
        // Reads the serialized write-back rule from page cache. A blank value yields null, which
        // both key methods treat as a reason to return the base class's keys.
        String json = formView.getPageCache().get("rule");
        if (kd.bos.dataentity.utils.StringUtils.isBlank(json)) {
            return null;
        }
        WriteBackRuleTemplate template = new WriteBackRuleTemplate();
        // Deserializes through WriteBackRuleTemplate with a null second argument to reach the
        // rule element.
        WriteBackRuleMetadata ruleMetadata =
            template.deserializeFromJSONString(json, null);
        return ruleMetadata.getRuleElement();
    }

}
