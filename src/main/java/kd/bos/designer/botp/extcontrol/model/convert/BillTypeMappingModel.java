/*
 * Models the editable settings for a conversion rule's bill-type mapping entries, carrying the
 * rule's BillTypeMapPolicy and locking entry rows rather than fields. Multi-select parameters come
 * only from a JSON custom parameter, and enabled keys are used as property names without renaming.
 * The locked and no-delete key lists start from the parent's result. When the extension property
 * config switch is on, they are rebuilt from the rule JSON kept in the page cache. Only items
 * whose ISV passes the literal check and whose id is not excluded by the stored multi-select
 * element remain. Row locks are matched on the billtypemappolicy entry by billtypemapitemid.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.helper.ExtensibleHelper;
import kd.bos.designer.botp.extcontrol.model.AbstractEntryExtControlModel;
import kd.bos.entity.botp.BillTypeMapItem;
import kd.bos.entity.botp.BillTypeMapPolicy;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 单据类型映射的分录可修改配置
 *
 * @see kd.bos.entity.botp.BillTypeMapPolicy
 */
public class BillTypeMappingModel extends AbstractEntryExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.BILLTYPE_MAPING;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("单据类型映射可修改配置", "BillTypeMappingModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("源单单据类型", "BillTypeMappingModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tabpage_billtype";
    }

    @Override
    public ExtControlParam buildParamExtclose4GlobalConditionCol() {
        // The global column offers only the new-row and delete-row toolbar keys of the mapping
        // entry.
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("bar_billtype_newentry", ResManager.loadKDString("禁止新增行", "BillTypeMappingModel_10", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("bar_billtype_delentry", ResManager.loadKDString("禁止删除行", "BillTypeMappingModel_11", "bos-botp-formplugin")));
    }


    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // There are no fixed keys here: a blank custom parameter yields an empty ExtControlParam,
        // and otherwise the parsed one is returned whole.
        String paramExtclose = formShowParameter.getCustomParam("formparameter_customparam_billtypemapping");
        if (StringUtils.isBlank(paramExtclose)) {
            return new ExtControlParam();
        }
        return SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
    }


    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        // matchEntryRow is called twice with the same entry and key field, differing only in the
        // last flag; the result of the true call is kept as delRows.
        Set<Integer> rows = matchEntryRow(parentFormView, "billtypemappolicy", "billtypemapitemid", false);
        Set<Integer> delRows = matchEntryRow(parentFormView, "billtypemappolicy", "billtypemapitemid", true);
        //去掉删除禁用按钮
        Set<String> buttonNums = SetUtils.hashSet("bar_billtype_delentry");
        // The delete-button key is passed both inside the button set and again as the last
        // argument.
        return PageLockModel.createInstanceByRows("billtypemappolicy", rows, delRows, null, buttonNums, "bar_billtype_delentry");
    }

    @Override
    public Method getReadMethodFromEntryPk() throws Exception {
        // Gets the id getter from a fresh BillTypeMapItem through bean introspection, so the same
        // Method reads the primary key of every mapping item.
        PropertyDescriptor searchPropertyDesc = PropertyUtils.getPropertyDescriptor(new BillTypeMapItem(), "id");
        return searchPropertyDesc.getReadMethod();
    }

    @Override
    public Class getCarryType() {
        return BillTypeMapPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getBillTypeMapPolicy();
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        // Enabled keys are returned unchanged; no key-to-property renaming happens for this model.
        return multiSelectExtElement.getExtControlParam().getParams()
                .stream()
                .filter(ExtControlParam.Param::isEnable)
                .map(ExtControlParam.Param::getKey)
                .collect(Collectors.toSet());
    }

    /**
     * 源单单据类型映射的多选锁定行
     * 父类未取到时，取参数中启用的键
     * 开启扩展属性配置时，取 ISV 为 kingdee 或 kdxk 且未被禁用的映射行
     */
    @Override
    protected String[] getPkIdsFromMultiSelect(IFormView formView) {
        // The multi-select element is looked up before branching, because every path except the
        // config-off one reads its params.
        String[] parentPkids = super.getPkIdsFromMultiSelect(formView);
        List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
        Optional<ExtControlElement> muliSelect = extControlElements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                .findFirst();
        // With no parent result, the method falls back to the enabled keys of the stored element.
        // If no element matches, orElseGet supplies a new ExtControlElement, and its params decide
        // the result.
        if (parentPkids.length == 0) {
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams()
                    .stream()
                    .filter(ExtControlParam.Param::isEnable)
                    .map(ExtControlParam.Param::getKey)
                    .toArray(String[]::new);
        }
        // With the switch off, the parent keys are used as they are. Past this point they only
        // trigger the rebuild and are never merged into the result.
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            return parentPkids;
        }
        // 参数中未启用的键
        String[] pkids = muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams()
                .stream()
                .filter(param -> !param.isEnable())
                .map(ExtControlParam.Param::getKey)
                .toArray(String[]::new);

        // 仅保留 ISV 为 kingdee 或 kdxk 且不在上述键中的映射行
        Set<String> pkidSet = new HashSet<>(Arrays.asList(pkids));
        List<String> newPkids = new ArrayList<>(16);
        // Needs the current rule JSON in the page cache under this key. The candidates are the
        // policy's items, not the parent keys.
        String ruleJson = formView.getPageCache().get("current_ConvertRule_For_ExtControl");
        ConvertRuleElement rule = SerializationUtils.fromJsonString(ruleJson, ConvertRuleElement.class);
        BillTypeMapPolicy policy = rule.getBillTypeMapPolicy();
        for (BillTypeMapItem item : policy.getItems()) {
            // The ISV must equal one entry of the comma-joined literal. For
            // example, take items A and B with a listed ISV and C with another, where B is
            // disabled in the stored params: the result is [A].
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv()) && !pkidSet.contains(item.getId())) {
                newPkids.add(item.getId());
            }
        }
        return newPkids.toArray(new String[0]);
    }

    /**
     * 源单单据类型映射的多选禁止删除行
     * 父类未取到时，取参数中启用的键
     * 开启扩展属性配置时，取 ISV 为 kingdee 或 kdxk 且未允许删除的映射行
     */
    @Override
    protected String[] getNoDelPkIdsFromMultiSelect(IFormView formView) {
        // Follows the same three-way flow as getPkIdsFromMultiSelect, starting from the parent's
        // no-delete keys.
        String[] parentPkids = super.getNoDelPkIdsFromMultiSelect(formView);
        List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
        Optional<ExtControlElement> muliSelect = extControlElements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                .findFirst();
        // When the parent returns nothing, this fallback takes the keys flagged noDelete.
        if (parentPkids.length == 0) {
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams()
                    .stream()
                    .filter(ExtControlParam.Param::isNoDelete)
                    .map(ExtControlParam.Param::getKey)
                    .toArray(String[]::new);
        }
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            return parentPkids;
        }
        // 参数中允许删除的键
        String[] pkids = muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams()
                .stream()
                .filter(param -> !param.isNoDelete())
                .map(ExtControlParam.Param::getKey)
                .toArray(String[]::new);
        // 仅保留 ISV 为 kingdee 或 kdxk 且不在上述键中的映射行
        Set<String> pkidSet = new HashSet<>(Arrays.asList(pkids));
        // Here the exclusion set is the params not marked no-delete. For example, take listed-ISV
        // items A, B and C, where A's param is marked no-delete, B's is not, and C has no param:
        // the result is [A, C].
        List<String> newPkids = new ArrayList<>(16);
        String ruleJson = formView.getPageCache().get("current_ConvertRule_For_ExtControl");
        ConvertRuleElement rule = SerializationUtils.fromJsonString(ruleJson, ConvertRuleElement.class);
        BillTypeMapPolicy policy = rule.getBillTypeMapPolicy();
        for (BillTypeMapItem item : policy.getItems()) {
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv()) && !pkidSet.contains(item.getId())) {
                newPkids.add(item.getId());
            }
        }
        return newPkids.toArray(new String[0]);
    }
}
