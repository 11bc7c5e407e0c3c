/*
 * Supplies the field-mapping tab's extension-control model for a conversion rule. It gives the
 * tab's title, column label and tab key, and reads its parameter set from a JSON custom parameter.
 * It builds edit locks on the parent's field-map entry and decides which target-field keys are
 * locked. getPkIdsFromMultiSelect merges three inputs: the base class's keys, the enabled or
 * disabled keys of this model's multi-select element, and the field maps of the conversion rule
 * cached in the page. getNameProperties and getCarryObject give the shared base logic the enabled
 * parameter keys and the rule's FieldMapPolicy.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import com.google.common.collect.Sets;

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
import kd.bos.designer.botp.extcontrol.model.FieldMappingLockExtControlModel;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.FieldMapPolicy;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;

public class FieldMappingModel extends AbstractEntryExtControlModel implements FieldMappingLockExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.FIELD_MAPING;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("字段映射可修改配置", "FieldMappingModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("目标单字段", "FieldMappingModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_fieldmap";
    }

    /**
     * 构建出单表行包含的参数扩展
     *
     * @param formShowParameter 表单的入参
     * @return ExtControl参数类
     */
    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        return getParamExtclose(formShowParameter);
    }

    /**
     * A missing or blank custom parameter yields a new empty ExtControlParam, so callers always
     * receive an object instead of a failed JSON parse. Otherwise the string is deserialized as
     * is.
     */
    private ExtControlParam getParamExtclose(FormShowParameter formShowParameter) {
        String paramExtclose =
            formShowParameter.getCustomParam("formparameter_customparam_fieldmapping");
        if (StringUtils.isBlank(paramExtclose)) {
            return new ExtControlParam();
        }
        return SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
    }

    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        // Only one row set is computed, matching the field-map entry by its target-field column.
        // The delete-row set, the button set and the button key are passed as null.
        Set<Integer> rows =
            matchEntryRow(parentFormView, "fieldmappolicy", "ftargetfield",
                false);
        // The clear-source-field column is handed over as the noLinkNums set of the lock model.
        HashSet<String> noLinkNums = Sets.newHashSet("fclearsourcefield");
        return PageLockModel.createInstanceByRows("fieldmappolicy", rows, null, noLinkNums, null,
            null);
    }

    /**
     * 找到搜索字段（targetfield）的值的方法
     */
    @Override
    public Method getReadMethodFromEntryPk() throws Exception {
        // A throwaway FieldMapItem is used only to resolve the bean property. The returned getter
        // reads targetFieldKey, the same value getPkIdsFromMultiSelect collects as a key.
        PropertyDescriptor searchPropertyDesc =
            PropertyUtils.getPropertyDescriptor(new FieldMapItem(), "targetFieldKey");
        return searchPropertyDesc.getReadMethod();
    }

    @Override
    public Class getCarryType() {
        return FieldMapPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getFieldMapPolicy();
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {

        // 取参数扩展中已启用的参数键
        return multiSelectExtElement.getExtControlParam().getParams().stream().filter(ExtControlParam.Param::isEnable)
                .map(ExtControlParam.Param::getKey).collect(Collectors.toSet());
    }

    /**
     * 构造页面锁模型
     */
    @Override
    public PageLockModel getPageLocksFromField(IFormView parentFormView) {
        // 构建父页面上由多选过滤控制的分录行锁控信息
        return buildPageLockForMultiSelect(parentFormView);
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
            // With no keys from the base class, the result is just the enabled parameter keys. For
            // example, params {fqty enabled, fprice disabled} give ["fqty"].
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
        String ruleJson = formView.getPageCache().get("current_ConvertRule_For_ExtControl");
        ConvertRuleElement rule = SerializationUtils.fromJsonString(ruleJson, ConvertRuleElement.class);
        FieldMapPolicy policy = rule.getFieldMapPolicy();
        for (FieldMapItem item : policy.getFieldMaps()) {
            // Keeps only items whose ISV value is one of the fixed comma-separated
            // list, then drops disabled targets. Targets whose parameter is enabled or absent
            // stay. For example, with fqty disabled and both fqty and fprice mapped by a listed
            // ISV, the result is ["fprice"]. A target mapped twice appears twice.
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv())) {
                if (!pkidSet.contains(item.getTargetFieldKey())) {
                    newPkids.add(item.getTargetFieldKey());
                }
            }
        }
        return newPkids.toArray(new String[0]);

    }

}
