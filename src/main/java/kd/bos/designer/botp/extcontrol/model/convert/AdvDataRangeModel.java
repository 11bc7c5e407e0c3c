/*
 * Decides which advanced data-range conditions of a conversion rule can still be changed in the
 * extension-control designer. It supplies the global switches for the condition tab: advanced
 * conditions, plus the add, delete, move up and move down row actions. Its selectable rows come
 * from a JSON custom parameter on the show parameter, and it locks the adv_filter entry by
 * matching its ft_id column. The two key-list overrides decide which condition ids are listed by
 * combining three sources: the base class result, the saved multi-select element of this model
 * type, and the rule cached in the page.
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
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FilterPolicy;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;

public class AdvDataRangeModel extends AbstractEntryExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.ADVDATA_RANGE;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("数据范围可修改配置", "DataRangeModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("服务描述", "BusinessRuleModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "adv_filter";
    }

    /**
     * Each Param pairs a key with a localized label. The keys advdelaction, advupaction and
     * advdownaction are the same strings used as button keys in buildPageLockForMultiSelect, so
     * renaming one here means renaming it there too.
     */
    @Override
    public ExtControlParam buildParamExtclose4GlobalConditionCol() {
        return new ExtControlParam().addParam(new ExtControlParam.Param("advanced_conditions", ResManager.loadKDString("启用高级条件", "DataRangeModel_12", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("advaddaction", ResManager.loadKDString("禁止增行", "BusinessRuleModel_10", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("advdelaction", ResManager.loadKDString("禁止删行", "BusinessRuleModel_12", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("advupaction", ResManager.loadKDString("禁止上移", "BusinessRuleModel_13", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("advdownaction", ResManager.loadKDString("禁止下移", "BusinessRuleModel_14", "bos-botp-formplugin")));
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        return getParamExtclose(formShowParameter);
    }

    /**
     * Rows are not built here but read from the JSON stored under
     * formparameter_customparam_datarange. A null, empty or whitespace-only value yields an empty
     * ExtControlParam, and no parse is tried.
     */
    private ExtControlParam getParamExtclose(FormShowParameter formShowParameter) {
        // 如果页面自定义参数为空，则构建一个空的ExtControlParam
        String paramExtclose = formShowParameter.getCustomParam("formparameter_customparam_datarange");
        if (StringUtils.isBlank(paramExtclose)) {
            return new ExtControlParam();
        }
        return SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
    }


    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        // Both sets come from matching adv_filter rows on their ft_id column, once with the flag
        // false and once with true. The second set, delRows, is passed right after rows when the
        // lock model is built.
        Set<Integer> rows = matchEntryRow(parentFormView, "adv_filter", "ft_id", false);
        Set<Integer> delRows = matchEntryRow(parentFormView, "adv_filter", "ft_id", true);
        // Only the delete, move up and move down keys are in this set, so advaddaction stays
        // outside it. advdelaction is also passed on its own as the last argument.
        HashSet<String> buttonNums = SetUtils.hashSet("advdelaction", "advupaction", "advdownaction");
        return PageLockModel.createInstanceByRows("adv_filter", rows, delRows, null, buttonNums, "advdelaction");
    }

    @Override
    public Method getReadMethodFromEntryPk() throws Exception {
        // Returns the getter of CRCondition's id property, found by commons-beanutils
        // introspection on a fresh instance, so an entry's key can be read reflectively.
        PropertyDescriptor searchPropertyDesc = PropertyUtils.getPropertyDescriptor(new CRCondition(), "id");
        return searchPropertyDesc.getReadMethod();
    }

    @Override
    public Class getCarryType() {
        return FilterPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getFilterPolicy();
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        // Keeps only the keys of enabled params. Disabled params produce no name, and an element
        // with no params gives an empty set.
        return multiSelectExtElement.getExtControlParam().getParams().stream().filter(ExtControlParam.Param::isEnable).map(ExtControlParam.Param::getKey).collect(Collectors.toSet());
    }
    
    /**
     * Decides which condition ids count as selected, with three outcomes. If the base class
     * returns no ids, the result is the enabled keys of the saved multi-select element. If
     * ExtensibleHelper.getParamExtPropertyConfig() is false, the base ids are returned unchanged.
     * Otherwise the list is rebuilt from the rule in the page cache.
     */
    @Override
    protected String[] getPkIdsFromMultiSelect(IFormView formView) {
        String[] parentPkids = super.getPkIdsFromMultiSelect(formView);
        List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
        // Only the first element whose type is MULTISELECT_CONDITION and whose model type equals
        // this model's is used; later matches are ignored. If none exists, a new ExtControlElement
        // is used in its place.
        Optional<ExtControlElement> muliSelect = extControlElements.stream().filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()).filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType()).findFirst();
        if (parentPkids.length == 0) {
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream().filter(ExtControlParam.Param::isEnable).map(ExtControlParam.Param::getKey).toArray(String[]::new);
        }
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            return parentPkids;
        }
        // Keys of disabled params form the exclusion set. Example: param A enabled and B disabled
        // give {B}; cached conditions A, B and C that pass the isv test then yield [A, C]. A
        // condition with no param at all is still returned.
        String[] pkids = muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream().filter(param -> !param.isEnable()).map(ExtControlParam.Param::getKey).toArray(String[]::new);
        Set<String> pkidSet = new HashSet<>(Arrays.asList(pkids));
        List<String> newPkids = new ArrayList<>(16);
        // Needs the rule serialized as JSON under current_ConvertRule_For_ExtControl in the page
        // cache. The result follows the order of the filter policy's condition list.
        String ruleJson = formView.getPageCache().get("current_ConvertRule_For_ExtControl");
        ConvertRuleElement rule = SerializationUtils.fromJsonString(ruleJson, ConvertRuleElement.class);
        FilterPolicy policy = rule.getFilterPolicy();
        for (CRCondition item : policy.getConditionList()) {
            // An isv value passes when it equals one entry of that comma-separated string.
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv()) && !pkidSet.contains(item.getId()))
                newPkids.add(item.getId()); 
        } 
        return newPkids.toArray(new String[0]);
    }
    
    /**
     * Mirrors getPkIdsFromMultiSelect for ids protected from deletion, with the same empty-parent
     * and config-off branches. The empty-parent branch returns the keys flagged noDelete.
     */
    @Override
    protected String[] getNoDelPkIdsFromMultiSelect(IFormView formView) {
        String[] parentPkids = super.getNoDelPkIdsFromMultiSelect(formView);
        List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
        Optional<ExtControlElement> muliSelect = extControlElements.stream().filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()).filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType()).findFirst();
        if (parentPkids.length == 0) {
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream().filter(ExtControlParam.Param::isNoDelete).map(ExtControlParam.Param::getKey).toArray(String[]::new);
        }
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            return parentPkids;
        }
        // Here the exclusion set is the keys whose param is not flagged noDelete. The result keeps
        // conditions whose key is flagged noDelete or has no param. Example: A flagged and B not
        // flagged give {B}; conditions A, B and C then yield [A, C].
        String[] pkids = muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream().filter(param -> !param.isNoDelete()).map(ExtControlParam.Param::getKey).toArray(String[]::new);
        Set<String> pkidSet = new HashSet<>(Arrays.asList(pkids));
        List<String> newPkids = new ArrayList<>(16);
        String ruleJson = formView.getPageCache().get("current_ConvertRule_For_ExtControl");
        ConvertRuleElement rule = SerializationUtils.fromJsonString(ruleJson, ConvertRuleElement.class);
        FilterPolicy policy = rule.getFilterPolicy();
        for (CRCondition item : policy.getConditionList()) {
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv()) && !pkidSet.contains(item.getId()))
                newPkids.add(item.getId());
        }
        return newPkids.toArray(new String[0]);
    }
}
