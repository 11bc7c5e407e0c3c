/*
 * Configures the extension-control page for the business-rule tab of a convert rule. It supplies
 * the title, column heading and tab key, plus global switches that block adding and deleting
 * action rows. Per-row switches come from a JSON custom parameter on the show parameter. For the
 * multi-select condition it works out which action ids to lock and which to keep from deletion. It
 * does this by combining the base model's result, the saved multi-select element of this model
 * type, and the convert rule held as JSON in the page cache. The rule's BizRulePolicy is the
 * object carried over, and CRBizRuleElement.id serves as the row key.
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
import kd.bos.entity.botp.BizRulePolicy;
import kd.bos.entity.botp.CRBizRuleElement;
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
 * Entry-based model: rows of the bizrulepolicy entry are matched by their br_id value against the
 * ids this class computes.
 */
public class BusinessRuleModel extends AbstractEntryExtControlModel {
    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.BUSINESS_RULE;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("业务规则可修改配置", "BusinessRuleModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("服务描述", "BusinessRuleModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_updatedata";
    }

    /**
     * Each Param key names a toolbar button of the parent tab, paired with the localized label
     * shown for the switch that disables it.
     */
    @Override
    public ExtControlParam buildParamExtclose4GlobalConditionCol() {
        return new ExtControlParam()
                .addParam(
                        new ExtControlParam.Param("btnaddaction",
                                ResManager.loadKDString("禁止增行", "BusinessRuleModel_10", "bos-botp-formplugin")))
                .addParam(
                        new ExtControlParam.Param("btndelaction",
                                ResManager.loadKDString("禁止删行", "BusinessRuleModel_12", "bos-botp-formplugin")));
    }

    /**
     * Business rules define no fixed per-row switches, so the row parameters are only those passed
     * in by the caller.
     */
    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        return getParamExtclose(formShowParameter);
    }

    /**
     * Deserializes the business-rule custom parameter; a missing, empty or whitespace-only value
     * yields an empty ExtControlParam instead of a parse.
     */
    private ExtControlParam getParamExtclose(FormShowParameter formShowParameter) {
        String paramExtclose =
                formShowParameter.getCustomParam("formparameter_customparam_businessrule");
        if (StringUtils.isBlank(paramExtclose)) {
            return new ExtControlParam();
        }
        return SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
    }

    /**
     * Two passes over the br_id column of bizrulepolicy: the first, with the flag off, gives the
     * rows to lock; the second, with it on, gives the rows passed on as delete rows. btndelaction
     * is both locked and named as the delete button.
     */
    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        Set<Integer> rows = matchEntryRow(parentFormView, "bizrulepolicy", "br_id", false);

        Set<Integer> delRows = matchEntryRow(parentFormView, "bizrulepolicy", "br_id", true);
        HashSet<String> buttonNums =
                SetUtils.hashSet("btnmodifyaction", "btndelaction");
        return PageLockModel.createInstanceByRows("bizrulepolicy", rows, delRows, null, buttonNums,
                "btndelaction");
    }

    /**
     * Supplies the getter of CRBizRuleElement's id property, the value that identifies a
     * business-rule row.
     */
    @Override
    public Method getReadMethodFromEntryPk() throws Exception {
        PropertyDescriptor searchPropertyDesc =
                PropertyUtils.getPropertyDescriptor(new CRBizRuleElement(), "id");
        return searchPropertyDesc.getReadMethod();
    }

    /**
     * BizRulePolicy is the part of the convert rule this model carries, matching getCarryObject
     * below.
     */
    @Override
    public Class getCarryType() {
        return BizRulePolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getBizRulePolicy();
    }

    /**
     * Only switches marked enabled count, and their keys are collected into a set, so a key listed
     * twice appears once.
     */
    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        return multiSelectExtElement.getExtControlParam().getParams().stream()
                        .filter(ExtControlParam.Param::isEnable).map(ExtControlParam.Param::getKey)
                        .collect(Collectors.toSet());
    }

    /**
     * Returns the ids of business-rule actions to lock for the multi-select condition, with three
     * outcomes depending on the base result and the extension-property setting.
     */
    @Override
    protected String[] getPkIdsFromMultiSelect(IFormView formView) {
        String[] parentPkids = super.getPkIdsFromMultiSelect(formView);
        List<ExtControlElement> extControlElements =
                getDataHelper().getExtControlElements(formView);
        // At most one element is used: the first saved element that is a multi-select condition
        // and belongs to this model type.
        Optional<ExtControlElement> muliSelect =
                extControlElements.stream()
                        .filter(extControlElement -> extControlElement.getType()
                                == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                        .filter(extControlElement -> extControlElement
                                .getModelType() == getModelEnum().getType())
                        .findFirst();
        // With no ids from the base model, the answer is the keys of the enabled switches; a
        // missing element falls back to a new ExtControlElement, assumed to carry an empty
        // parameter list.
        if (parentPkids.length == 0) {
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams()
                    .stream().filter(ExtControlParam.Param::isEnable)
                    .map(ExtControlParam.Param::getKey).toArray(String[]::new);
        }
        // When the extension-property setting is off, the base model's ids are used unchanged.
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            return parentPkids;
        }
        // Keys of switches that are turned off become an exclusion set. Example: switches A (on)
        // and B (off), with rule actions A and B from a listed ISV and C from another ISV, give
        // exclusion {B} and result [A]. The base ids matter only for being non-empty.
        String[] pkids =
                muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream()
                        .filter(param -> !param.isEnable()).map(ExtControlParam.Param::getKey)
                        .toArray(String[]::new);
        Set<String> pkidSet = new HashSet<>(Arrays.asList(pkids));
        List<String> newPkids = new ArrayList<>(16);
        // The convert rule under edit is read back from the page cache as JSON, so that entry must
        // already be filled when this runs.
        String ruleJson =
                formView.getPageCache().get("current_ConvertRule_For_ExtControl");
        ConvertRuleElement rule =
                SerializationUtils.fromJsonString(ruleJson, ConvertRuleElement.class);
        BizRulePolicy policy = rule.getBizRulePolicy();
        // An action qualifies when its ISV value is one of the fixed ISV literal and its id
        // is not excluded. Actions that have no switch at all are therefore included.
        for (CRBizRuleElement item : policy.getActions()) {
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv()) && !pkidSet.contains(item.getId())) {
                newPkids.add(item.getId());
            }
        }
        return newPkids.toArray(new String[0]);
    }

    /**
     * Same three-way logic as getPkIdsFromMultiSelect, but here the result is the ids kept from
     * deletion.
     */
    @Override
    protected String[] getNoDelPkIdsFromMultiSelect(IFormView formView) {
        String[] parentPkids = super.getNoDelPkIdsFromMultiSelect(formView);
        List<ExtControlElement> extControlElements =
                getDataHelper().getExtControlElements(formView);
        Optional<ExtControlElement> muliSelect =
                extControlElements.stream()
                        .filter(extControlElement -> extControlElement.getType()
                                == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                        .filter(extControlElement -> extControlElement
                                .getModelType() == getModelEnum().getType())
                        .findFirst();
        if (parentPkids.length == 0) {
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams()
                    .stream().filter(ExtControlParam.Param::isNoDelete)
                    .map(ExtControlParam.Param::getKey).toArray(String[]::new);
        }
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            return parentPkids;
        }
        // Here the exclusion set holds switches not flagged noDelete, so listed-ISV actions
        // survive only if their switch is flagged or they have no switch.
        String[] pkids =
                muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream()
                        .filter(param -> !param.isNoDelete()).map(ExtControlParam.Param::getKey)
                        .toArray(String[]::new);
        Set<String> pkidSet = new HashSet<>(Arrays.asList(pkids));
        List<String> newPkids = new ArrayList<>(16);
        String ruleJson =
                formView.getPageCache().get("current_ConvertRule_For_ExtControl");
        ConvertRuleElement rule =
                SerializationUtils.fromJsonString(ruleJson, ConvertRuleElement.class);
        BizRulePolicy policy = rule.getBizRulePolicy();
        // Iterates the actions in rule order, so the returned ids follow the order of the cached
        // rule.
        for (CRBizRuleElement item : policy.getActions()) {
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv()) && !pkidSet.contains(item.getId())) {
                newPkids.add(item.getId());
            }
        }
        return newPkids.toArray(new String[0]);
    }
}
