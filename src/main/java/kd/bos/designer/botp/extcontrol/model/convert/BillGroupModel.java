/*
 * Models the editable settings for a conversion rule's split-and-merge policy, carrying the rule's
 * GroupByPolicy. Multi-select row parameters are three fixed strategy keys, followed by extra
 * entries parsed from three JSON custom parameters, one for each grouping level. Each strategy key
 * is tied to a companion key in two places: in locking it adds a grid key such as g_billentry, and
 * in naming it adds groupByField, groupByField2 or groupByField3. As a result, enabling a strategy
 * also covers its field list. The unlocked keys are the ones left disabled in the stored
 * multi-select element.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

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
import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.GroupByPolicy;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

import org.apache.commons.lang3.StringUtils;

/**
 * 分单合并可修改配置
 *
 * @see kd.bos.entity.botp.GroupByPolicy
 */
public class BillGroupModel extends AbstractFieldExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.BILL_GROUP;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("分单合并可修改配置", "BillGroupModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("字段", "BillGroupModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_groupby";
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // The three custom parameters are appended in level order, so the list reads: fixed keys,
        // then level-one extras, then level two, then level three.
        ExtControlParam extControlParam = new ExtControlParam()
                .addParam(new ExtControlParam.Param("g_billcombo", ResManager.loadKDString("分单策略", "BillGroupModel_10", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("g_entrycombo", ResManager.loadKDString("单据体行合并策略", "BillGroupModel_11", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("g_subentrycombo", ResManager.loadKDString("子单据体行合并策略", "BillGroupModel_12", "bos-botp-formplugin")));
        extControlParam.getParams().addAll(getParamExtclose(formShowParameter, "formparameter_customparam_groupByField"));
        extControlParam.getParams().addAll(getParamExtclose(formShowParameter, "formparameter_customparam_groupByField2"));
        extControlParam.getParams().addAll(getParamExtclose(formShowParameter, "formparameter_customparam_groupByField3"));
        return extControlParam;
    }

    /**
     * A blank custom parameter gives an empty list; otherwise the params of the parsed
     * ExtControlParam are returned for the caller to append.
     */
    private List<ExtControlParam.Param> getParamExtclose(FormShowParameter formShowParameter, String customParam) {
        String paramExtclose = formShowParameter.getCustomParam(customParam);
        if (StringUtils.isBlank(paramExtclose)) {
            return new ArrayList<>();
        }
        ExtControlParam extControlParam = SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
        return extControlParam.getParams();
    }


    /**
     * 分单策略特殊 多选逻辑关联
     * 选中 g_billcombo 还应关联 g_billentry。其他单据体也一样
     */
    @Override
    protected String[] getPkIdsFromMultiSelect(IFormView formView) {
        // Each selected strategy key adds its companion first, and all the original keys follow.
        // For example, [g_billcombo, g_subentrycombo] from super gives [g_billentry, g_subentry,
        // g_billcombo, g_subentrycombo]. Other keys add no companion and appear only in the second
        // part.
        String[] keys = super.getPkIdsFromMultiSelect(formView);
        List<String> extendKeys = new ArrayList<>();
        for (String key : keys) {
            if ("g_billcombo".equals(key)) {
                extendKeys.add("g_billentry");
            } else if ("g_entrycombo".equals(key)) {
                extendKeys.add("g_entry");
            } else if ("g_subentrycombo".equals(key)) {
                extendKeys.add("g_subentry");
            }
        }
        extendKeys.addAll(Arrays.asList(keys));
        return extendKeys.toArray(new String[0]);
    }

    @Override
    public Class getCarryType() {
        // The carried object is the rule's GroupByPolicy, so the names from getNameProperties
        // refer to that policy's properties.
        return GroupByPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getGroupByPolicy();
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        // Holds the companion groupByField names that the map step below fills as a side effect;
        // they are merged in only after the stream ends.
        Set<String> extNamePropertiesForBillGroup = new HashSet<>();
        // Enabled strategy keys become groupByMode, groupByMode2 or groupByMode3, and each one
        // records its matching groupByField name. For example, g_entrycombo enabled alone yields
        // {groupByMode2, groupByField2}. Other enabled keys are kept as they are.
        Set<String> namePropertiesForBillGroup = multiSelectExtElement.getExtControlParam().getParams()
                .stream()
                .filter(ExtControlParam.Param::isEnable)
                .map(ExtControlParam.Param::getKey)
                .map(name -> {
                    if (name.equals("g_billcombo")) {
                        name = "groupByMode";
                        extNamePropertiesForBillGroup.add("groupByField");
                    }
                    if (name.equals("g_entrycombo")) {
                        name = "groupByMode2";
                        extNamePropertiesForBillGroup.add("groupByField2");
                    }
                    if (name.equals("g_subentrycombo")) {
                        name = "groupByMode3";
                        extNamePropertiesForBillGroup.add("groupByField3");
                    }
                    return name;
                })
                .collect(Collectors.toSet());

        // The merge happens after collect, because the side set is only complete once the stream
        // has run.
        namePropertiesForBillGroup.addAll(extNamePropertiesForBillGroup);
        return namePropertiesForBillGroup;
    }

    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        // The locked fields include the companion keys added by getPkIdsFromMultiSelect, while the
        // unlocked set holds only the raw disabled keys, with no companions.
        return PageLockModel.createInstanceByFields(getPkIdsFromMultiSelect(parentFormView), getUnLockPkIdsFromMultiSelect(parentFormView));
    }


    /**
     * Takes the first multi-select condition element of this model's type and returns its disabled
     * keys; if there is no such element, the result is an empty set.
     */
    private Set<String> getUnLockPkIdsFromMultiSelect(IFormView formView) {

        Set<String> unLockPkIds = new HashSet<>();
        List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
        Optional<ExtControlElement> muliSelect = extControlElements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                .findFirst();
        if (!muliSelect.isPresent()) {
            return unLockPkIds;
        }
        for (ExtControlParam.Param param : muliSelect.get().getExtControlParam().getParams()) {
            if (!param.isEnable()) {
                unLockPkIds.add(param.getKey());
            }
        }
        return unLockPkIds;
    }

}
