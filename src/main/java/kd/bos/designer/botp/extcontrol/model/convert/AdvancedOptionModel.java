/*
 * Marks which switches in a conversion rule's advanced options tab may be changed in the
 * extension-control designer. It offers six fixed option rows with lower-case keys and binds to
 * the rule's OptionPolicy as the carried object. When name properties are asked for, the enabled
 * row keys are turned into camel-case names.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.OptionPolicy;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;

/**
 * description: 高级选项可修改配置
 */
public class AdvancedOptionModel extends AbstractFieldExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.ADVANCED_OPTION;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("高级选项可修改配置", "AdvancedOptionModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("功能", "AdvancedOptionModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_option";
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // Row keys are all lower case, and getNameProperties matches these exact strings to
        // produce camel-case names, so a key renamed here must be renamed there too. The two
        // report time rows pass an extra true argument to Param.
        return new ExtControlParam()
                .addParam(new ExtControlParam.Param("pushmutex", ResManager.loadKDString("单据转换时启用网控", "AdvancedOptionModel_10", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("pushonetime", ResManager.loadKDString("不允许重复下推", "AdvancedOptionModel_11", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("createreport", ResManager.loadKDString("生成报告", "AdvancedOptionModel_12", "bos-botp-formplugin")))
                .addParam(new ExtControlParam.Param("reportstarttime", ResManager.loadKDString("报告开始时间", "AdvancedOptionModel_13", "bos-botp-formplugin"), true))
                .addParam(new ExtControlParam.Param("reportendtime", ResManager.loadKDString("报告结束时间", "AdvancedOptionModel_14", "bos-botp-formplugin"), true))
                .addParam(new ExtControlParam.Param("withouttrim", ResManager.loadKDString("条件校验保留字段值首尾空格", "AdvancedOptionModel_15", "bos-botp-formplugin")));
    }


    @Override
    public Class getCarryType() {
        return OptionPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getOptionPolicy();
    }

    /**
     * Only enabled params count. Each of the six known keys maps to its camel-case form; for
     * example, enabled pushonetime and withouttrim give {pushOneTime, withoutTrim}. Any other key
     * passes through unchanged, and duplicate results collapse in the set.
     */
    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        Set<String> extNamePropertiesForOption = new HashSet<>();
        Set<String> namePropertiesForOption = multiSelectExtElement.getExtControlParam().getParams().stream().filter(ExtControlParam.Param::isEnable).map(ExtControlParam.Param::getKey).map(name -> {
            if (name.equals("pushmutex")) {
                name = "pushMutex";
            }
            if (name.equals("pushonetime")) {
                name = "pushOneTime";
            }
            if (name.equals("createreport")) {
                name = "createReport";
            }
            if (name.equals("reportstarttime")) {
                name = "reportStartTime";
            }
            if (name.equals("reportendtime")) {
                name = "reportEndTime";
            }
            if (name.equals("withouttrim")) {
                name = "withoutTrim";
            }
            return name;
        }).collect(Collectors.toSet());
        namePropertiesForOption.addAll(extNamePropertiesForOption);
        return namePropertiesForOption;
    }
}
