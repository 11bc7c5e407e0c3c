/*
 * Configures the extension-control page for the data-range (filter) tab of a convert rule. It
 * supplies the title, column heading and tab key, and a global switch for advanced conditions. For
 * the multi-select row it adds two fixed switches, filterdesc and filtergrid, ahead of any passed
 * in a JSON custom parameter. Enabled switch keys are renamed to the FilterPolicy property names
 * description and condition for carrying. A field-based page lock is built from the locked keys
 * and from the keys of switches that are turned off.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FilterPolicy;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Field-based model: locking is expressed as lists of field keys rather than entry rows.
 */
public class DataRangeModel extends AbstractFieldExtControlModel {
    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.DATA_RANGE;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("数据范围可修改配置", "DataRangeModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("字段", "DataRangeModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_filter";
    }

    /**
     * Single global switch, keyed advanced_conditions, that disables turning on advanced
     * conditions.
     */
    @Override
    public ExtControlParam buildParamExtclose4GlobalConditionCol() {
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("advanced_conditions",
                        ResManager.loadKDString("禁止启用高级条件", "DataRangeModel_12", "bos-botp-formplugin")));
    }

    /**
     * The two fixed switches come first and the caller's switches are appended after them. The
     * result is a list, so a repeated key is not merged.
     */
    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        ExtControlParam extControlParam =
                new ExtControlParam()
                        .addParam(new ExtControlParam.Param("filterdesc",
                                ResManager.loadKDString("条件描述", "DataRangeModel_10",
                                        "bos-botp-formplugin")))
                        .addParam(new ExtControlParam.Param("filtergrid",
                                ResManager.loadKDString("条件配置", "DataRangeModel_11",
                                        "bos-botp-formplugin")));
        // Appends into the list returned by getParams, so this relies on that list being the
        // instance's own modifiable list.
        extControlParam.getParams().addAll(getParamExtclose(formShowParameter));
        return extControlParam;
    }

    /**
     * A blank custom parameter yields an empty modifiable list, so the addAll above adds nothing.
     */
    private List<ExtControlParam.Param> getParamExtclose(FormShowParameter formShowParameter) {
        String paramExtclose =
                formShowParameter.getCustomParam("formparameter_customparam_datarange");
        if (StringUtils.isBlank(paramExtclose)) {
            return new ArrayList<>();
        }
        ExtControlParam extControlParam =
                SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
        return extControlParam.getParams();
    }

    /**
     * Locked keys come from the base model, and unlocked keys are the keys of the saved
     * multi-select switches that are turned off.
     */
    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        return PageLockModel.createInstanceByFields(getPkIdsFromMultiSelect(parentFormView),
                getUnLockPkIdsFromMultiSelect(parentFormView));
    }

    @Override
    public Class getCarryType() {
        return FilterPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getFilterPolicy();
    }

    /**
     * Maps switch keys to FilterPolicy property names. Example: enabled {filterdesc, filtergrid,
     * x} becomes {description, condition, x}; other keys pass through unchanged.
     */
    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        return multiSelectExtElement.getExtControlParam().getParams().stream()
                        .filter(ExtControlParam.Param::isEnable).map(ExtControlParam.Param::getKey)
                        .map(name -> {
                            // Reassigning the lambda parameter is allowed because it is not
                            // captured. At most one of the two renames can match a given key.
                            if (name.equals("filterdesc")) {
                                name = "description";
                            }
                            if (name.equals("filtergrid")) {
                                name = "condition";
                            }
                            return name;
                        }).collect(Collectors.toSet());
    }

    /**
     * When condition is carried without description, the item's description is replaced with a
     * fresh default value. This keeps the item from carrying a description that does not match the
     * new condition.
     */
    @Override
    public void changeItemWhenCarryField(Object item, String name, Set<String> nameProperties)
            throws Exception {
        // Example: nameProperties {condition} with name condition triggers the reset; with
        // {condition, description}, or with any other name, nothing changes.
        if (name.equals("condition") && !nameProperties.contains("description")) {
            PropertyDescriptor childPropertyDesc =
                    PropertyUtils.getPropertyDescriptor(new CRCondition(), "description");
            Method childWriteMethod = childPropertyDesc.getWriteMethod();
            // The setter is resolved on CRCondition, so item must be a CRCondition. The property
            // type must offer an accessible no-argument constructor, or newInstance throws.
            childWriteMethod.invoke(item, childPropertyDesc.getPropertyType().newInstance());
        }
    }

    /**
     * Collects keys of the turned-off switches of this model's multi-select element. These are the
     * fields left unlocked.
     */
    private Set<String> getUnLockPkIdsFromMultiSelect(IFormView formView) {
        Set<String> unLockPkIds = new HashSet<>();
        List<ExtControlElement> extControlElements =
                getDataHelper().getExtControlElements(formView);
        Optional<ExtControlElement> muliSelect =
                extControlElements.stream()
                        .filter(extControlElement -> extControlElement.getType()
                                == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                        .filter(extControlElement -> extControlElement
                                .getModelType() == getModelEnum().getType())
                        .findFirst();
        // With no saved multi-select element for this model, nothing is unlocked.
        if (!muliSelect.isPresent()) {
            return unLockPkIds;
        }
        // A turned-off switch leaves its field editable; enabled switches are left to the locking
        // side.
        for (ExtControlParam.Param param : muliSelect.get().getExtControlParam().getParams()) {
            if (!param.isEnable()) {
                unLockPkIds.add(param.getKey());
            }
        }
        return unLockPkIds;
    }
}
