/*
 * Models the editable settings for a conversion rule's basic information. It supplies the tab key,
 * the titles and the checkbox parameters offered for the global and multi-select rows, and it adds
 * extra multi-select parameters parsed as JSON from a form custom parameter. The carried object is
 * the rule element itself, and enabled parameter keys are renamed to that element's property
 * names. Page locks for the multi-select row come from the selected keys, with the keys left
 * disabled in the stored multi-select element passed as unlocked. Rule building reuses the
 * global-condition lock.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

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
import kd.bos.designer.botp.extcontrol.model.BuildRuleLockExtControlModel;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

import org.apache.commons.lang3.StringUtils;

/**
 * 基本信息可修改配置
 */
public class BaseInfoModel extends AbstractFieldExtControlModel implements BuildRuleLockExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.BASE_INFO;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("基本信息可修改配置", "BaseInfoModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("字段", "BaseInfoModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_base";
    }

    /**
     * Each Param pairs a control key with its localized caption; these three are the only toggles
     * offered in the global-condition column.
     */
    @Override
    public ExtControlParam buildParamExtclose4GlobalConditionCol() {
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("btnext", ResManager.loadKDString("禁止扩展", "BaseInfoModel_10", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("tbncopy", ResManager.loadKDString("禁止复制", "BaseInfoModel_11", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("btninherit", ResManager.loadKDString("禁止继承", "BaseInfoModel_12", "bos-botp-formplugin")));
    }


    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // The eight fixed keys are exactly the ones getNameProperties renames; fenabled and
        // fdefault are built with an extra true argument, unlike the other six.
        ExtControlParam extControlParam = new ExtControlParam()
                .addParam(new ExtControlParam.Param("fenabled", ResManager.loadKDString("启用", "BaseInfoModel_21", "bos-botp-formplugin"), true))
                .addParam(new ExtControlParam.Param("fdefault", ResManager.loadKDString("默认选用此规则", "BaseInfoModel_22", "bos-botp-formplugin"), true))
                .addParam(new ExtControlParam.Param("fvisibled", ResManager.loadKDString("运行时可见", "BaseInfoModel_23", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("fvisibledctrl", ResManager.loadKDString("运行时可见控制", "BaseInfoModel_24", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("fdrawvisibled", ResManager.loadKDString("运行时选单可见", "BaseInfoModel_25", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("fautosave", ResManager.loadKDString("下推自动保存", "BaseInfoModel_26", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("fbillpush", ResManager.loadKDString("整单下推", "BaseInfoModel_27", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("frunconditiondesc", ResManager.loadKDString("规则启用条件", "BaseInfoModel_20", "bos-botp-formplugin")));
        // Appends any parameters from the custom parameter after the fixed ones, which relies on
        // getParams() returning a list that accepts addAll.
        extControlParam.getParams().addAll(getParamExtclose(formShowParameter));
        return extControlParam;
    }

    /**
     * Reads the JSON stored under the baseInfo custom parameter and returns its params; a null,
     * empty or whitespace-only value gives an empty list without any parse.
     */
    private List<ExtControlParam.Param> getParamExtclose(FormShowParameter formShowParameter) {
        String paramExtclose = formShowParameter.getCustomParam("formparameter_customparam_baseInfo");
        if (StringUtils.isBlank(paramExtclose)) {
            return new ArrayList<>(0);
        }

        ExtControlParam extControlParam = SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
        return extControlParam.getParams();
    }


    @Override
    public Class getCarryType() {
        // The carry type and the carried object are both the rule element, so the names from
        // getNameProperties refer to the rule's own properties.
        return ConvertRuleElement.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement;
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        // Only enabled params count. Each fixed key becomes its property name on the rule, and any
        // other key, such as one added from the custom parameter, passes through unchanged. For
        // example, enabled fdefault and fbillpush with fautosave disabled give {defRule,
        // billPush}. Collecting to a set drops duplicates.
        return multiSelectExtElement.getExtControlParam().getParams()
                .stream()
                .filter(ExtControlParam.Param::isEnable)
                .map(ExtControlParam.Param::getKey)
                .map(name -> {
                    if (name.equals("frunconditiondesc")) {
                        name = "runCondition";
                    }
                    if (name.equals("fenabled")) {
                        name = "enabled";
                    }
                    if (name.equals("fdefault")) {
                        name = "defRule";
                    }
                    if (name.equals("fvisibled")) {
                        name = "visibled";
                    }
                    if (name.equals("fvisibledctrl")) {
                        name = "visibledCtrl";
                    }
                    if (name.equals("fdrawvisibled")) {
                        name = "drawVisibled";
                    }
                    if (name.equals("fautosave")) {
                        name = "autoSave";
                    }
                    if (name.equals("fbillpush")) {
                        name = "billPush";
                    }
                    return name;
                })
                .collect(Collectors.toSet());
    }

    @Override
    public PageLockModel getPageLocksForBuildRule(IFormView parentFormView) {
        // Locks for rule building are the same as the global-condition lock; the multi-select
        // selection plays no part here.
        return buildPageLockForGlobalCondition(parentFormView);
    }



    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        // Locks the fields selected in the multi-select row, and passes the keys left disabled in
        // the stored element as the unlocked set.
        return PageLockModel.createInstanceByFields(getPkIdsFromMultiSelect(parentFormView), getUnLockPkIdsFromMultiSelect(parentFormView));
    }
    /**
     * Takes the first multi-select condition element of this model's type from the view and
     * collects the keys of its disabled params. When no such element exists, the set stays empty,
     * so nothing is unlocked.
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
