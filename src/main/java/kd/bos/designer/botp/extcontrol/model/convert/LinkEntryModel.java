/*
 * Configures the link-entity tab. Its parameter list is built in code from nine fixed keys, each
 * with a localized label, and two of them get an extra true argument. getNameProperties turns the
 * enabled column-style keys into the property names used on LinkEntityPolicy. getCarryType and
 * getCarryObject name that policy class and fetch the policy from a rule.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.LinkEntityPolicy;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;

/**
 * 关联实体参数配置
 */
public class LinkEntryModel extends AbstractFieldExtControlModel {
    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.LINK_ENTRY;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("关联实体可修改配置", "LinkEntryModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("字段", "LinkEntryModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_link";
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // The list comes from code, so formShowParameter is not read. Any key added here that
        // needs a different policy property name also needs a branch in getNameProperties.
        return new ExtControlParam()
            .addParam(new ExtControlParam.Param("ftargetentrykey",
                ResManager.loadKDString("目标单关联实体", "LinkEntryModel_10", "bos-botp-formplugin"),
                true))
            .addParam(new ExtControlParam.Param("ftargetsubentrykey",
                ResManager.loadKDString("目标单子单据体", "LinkEntryModel_11", "bos-botp-formplugin")))
            .addParam(new ExtControlParam.Param("fsourceentrykey",
                ResManager.loadKDString("源单关联实体", "LinkEntryModel_12", "bos-botp-formplugin"),
                true))
            .addParam(new ExtControlParam.Param("fsourcesubentrykey",
                ResManager.loadKDString("源单子单据体", "LinkEntryModel_13", "bos-botp-formplugin")))
            .addParam(new ExtControlParam.Param("fsourcelayout",
                ResManager.loadKDString("PC端源单选单布局", "LinkEntryModel_14", "bos-botp-formplugin")))
            .addParam(new ExtControlParam.Param("fmobsourcelayout",
                ResManager.loadKDString("移动端源单选单布局", "LinkEntryModel_16", "bos-botp-formplugin")))
            .addParam(new ExtControlParam.Param("ftargetlayout",
                ResManager.loadKDString("PC端下推目标单布局", "LinkEntryModel_17", "bos-botp-formplugin")))
            .addParam(new ExtControlParam.Param("fmobtargetlayout",
                ResManager.loadKDString("移动端下推目标单布局", "LinkEntryModel_18", "bos-botp-formplugin")))
            .addParam(new ExtControlParam.Param("flinkrecord",
                ResManager.loadKDString("记录关联关系", "LinkEntryModel_15", "bos-botp-formplugin")));
    }

    @Override
    public Class getCarryType() {
        return LinkEntityPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getLinkEntityPolicy();
    }

    // 获得对应策略中的名称
    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        // Only enabled keys are renamed. For example, "fsourcelayout" becomes "sourceLayout" and
        // "flinkrecord" becomes "linkRecordType". fmobsourcelayout and fmobtargetlayout have no
        // branch, so they pass through unchanged under their column-style names. No new name
        // equals a later key, so at most one rename applies to each key.
        return multiSelectExtElement.getExtControlParam().getParams().stream()
            .filter(ExtControlParam.Param::isEnable).map(ExtControlParam.Param::getKey).map(name -> {
                if (name.equals("ftargetentrykey")) {
                    name = "targetEntryKey";
                }
                if (name.equals("ftargetsubentrykey")) {
                    name = "targetSubEntryKey";
                }
                if (name.equals("fsourceentrykey")) {
                    name = "sourceEntryKey";
                }
                if (name.equals("fsourcesubentrykey")) {
                    name = "sourceSubEntryKey";
                }
                if (name.equals("fsourcelayout")) {
                    name = "sourceLayout";
                }
                if (name.equals("ftargetlayout")) {
                    name = "targetLayout";
                }
                if (name.equals("flinkrecord")) {
                    name = "linkRecordType";
                }
                return name;
            }).collect(Collectors.toSet());
    }
}
