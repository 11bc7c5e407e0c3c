/*
 * Configures the extension-control page for the plug-in tab of a convert rule. It supplies the
 * title, column heading and tab key, plus global switches that block registering plug-ins, JS or
 * TS scripts, choosing scripts and deleting rows. Per-row switches come from a JSON custom
 * parameter. Rows of the pluginpolicy entry are matched by class name, the key read from
 * CRPlugin.className. The locked and undeletable class names for the multi-select condition come
 * from the base model, this model's saved multi-select element, and the convert rule cached as
 * JSON in the page cache.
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
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.PlugInPolicy;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Entry-based model keyed by plug-in class name rather than an id, so two plug-ins with the same
 * class name share one lock decision.
 */
public class ExtendPluginModel extends AbstractEntryExtControlModel {
    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.EXTEND_PLUGIN;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("插件可修改配置", "ExtendPluginModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("类名", "ExtendPluginModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tbpage_plugin";
    }

    /**
     * Five global switches, each keyed by the parent tab's button or control that it disables.
     */
    @Override
    public ExtControlParam buildParamExtclose4GlobalConditionCol() {
        return new ExtControlParam()
                .addParam(
                        new ExtControlParam.Param("btnaddplug",
                                ResManager.loadKDString("禁止注册", "ExtendPluginModel_10",
                                        "bos-botp-formplugin")))
                .addParam(
                        new ExtControlParam.Param("btnaddjsplug",
                                ResManager.loadKDString("禁止注册JS脚本", "ExtendPluginModel_11",
                                        "bos-botp-formplugin")))
                .addParam(
                        new ExtControlParam.Param("btnaddtsplug",
                                ResManager.loadKDString("禁止注册TS脚本", "ExtendPluginModel_14",
                                        "bos-botp-formplugin")))
                .addParam(
                        new ExtControlParam.Param("selectts",
                                ResManager.loadKDString("禁止选择脚本", "ExtendPluginModel_12",
                                        "bos-botp-formplugin")))
                .addParam(
                        new ExtControlParam.Param("btndelplug",
                                ResManager.loadKDString("禁止删除行", "ExtendPluginModel_13",
                                        "bos-botp-formplugin")));
    }

    /**
     * Plug-ins define no fixed per-row switches; the row parameters are only those passed in by
     * the caller.
     */
    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        return getParamExtclose(formShowParameter);
    }

    /**
     * A blank custom parameter yields an empty ExtControlParam; otherwise the JSON is deserialized
     * into one.
     */
    private ExtControlParam getParamExtclose(FormShowParameter formShowParameter) {
        String paramExtclose =
                formShowParameter.getCustomParam("formparameter_customparam_extendplugin");
        if (StringUtils.isBlank(paramExtclose)) {
            return new ExtControlParam();
        }
        return SerializationUtils.fromJsonString(paramExtclose, ExtControlParam.class);
    }

    /**
     * Matches the f_pl_classname column twice: the first pass, with the flag off, gives the rows
     * to lock; the second, with it on, gives the delete rows. The modify and delete buttons are
     * locked, and btndelplug is named as the delete button.
     */
    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        Set<Integer> rows = matchEntryRow(parentFormView, "pluginpolicy", "f_pl_classname", false);
        Set<Integer> delRows = matchEntryRow(parentFormView, "pluginpolicy", "f_pl_classname", true);

        HashSet<String> buttonNums = SetUtils.hashSet("btnmodifyplug", "btndelplug");
        return PageLockModel.createInstanceByRows("pluginpolicy", rows, delRows, null, buttonNums,
                "btndelplug");
    }

    /**
     * Returns the getter of CRPlugin's className, the value that identifies a plug-in row.
     */
    @Override
    public Method getReadMethodFromEntryPk() throws Exception {
        PropertyDescriptor searchPropertyDesc =
                PropertyUtils.getPropertyDescriptor(new CRPlugin(), "className");
        return searchPropertyDesc.getReadMethod();
    }

    @Override
    public Class getCarryType() {
        return PlugInPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getPlugInPolicy();
    }

    /**
     * Collects the keys of the enabled switches as a set, merging duplicate keys.
     */
    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        return multiSelectExtElement.getExtControlParam().getParams().stream()
                        .filter(ExtControlParam.Param::isEnable).map(ExtControlParam.Param::getKey)
                        .collect(Collectors.toSet());
    }

    /**
     * Returns plug-in class names to lock, using the same three outcomes as the business-rule
     * model.
     */
    @Override
    protected String[] getPkIdsFromMultiSelect(IFormView formView) {
        String[] parentPkids = super.getPkIdsFromMultiSelect(formView);
        List<ExtControlElement> extControlElements =
                getDataHelper().getExtControlElements(formView);
        Optional<ExtControlElement> muliSelect =
                extControlElements.stream()
                        .filter(extControlElement -> extControlElement.getType()
                                == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                        .filter(extControlElement -> extControlElement
                                .getModelType() == getModelEnum().getType())
                        .findFirst();
        // No ids from the base model means the enabled switch keys are returned directly. An
        // absent element falls back to a new ExtControlElement.
        if (parentPkids.length == 0) {
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams()
                    .stream().filter(ExtControlParam.Param::isEnable)
                    .map(ExtControlParam.Param::getKey).toArray(String[]::new);
        }
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            return parentPkids;
        }
        // Turned-off switches form the exclusion set. Example: switch P1 on and P2 off, with
        // plug-ins P1 and P2 from a listed ISV and P3 from another ISV, give [P1].
        String[] pkids =
                muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream()
                        .filter(param -> !param.isEnable()).map(ExtControlParam.Param::getKey)
                        .toArray(String[]::new);
        Set<String> pkidSet = new HashSet<>(Arrays.asList(pkids));
        List<String> newPkids = new ArrayList<>(16);
        String ruleJson =
                formView.getPageCache().get("current_ConvertRule_For_ExtControl");
        ConvertRuleElement rule =
                SerializationUtils.fromJsonString(ruleJson, ConvertRuleElement.class);
        PlugInPolicy policy = rule.getPlugInPolicy();
        // A plug-in is kept when its ISV value is one of the fixed ISV literal and its class
        // name is not excluded. This reads the rule JSON stored in the page cache under
        // current_ConvertRule_For_ExtControl.
        for (CRPlugin item : policy.getPlugins()) {
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv()) && !pkidSet.contains(item.getClassName())) {
                newPkids.add(item.getClassName());
            }
        }
        return newPkids.toArray(new String[0]);
    }

    /**
     * Returns plug-in class names kept from deletion. The logic mirrors getPkIdsFromMultiSelect
     * except for the switch flag tested.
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
        // Switches not flagged noDelete are excluded, so only flagged plug-ins, or those without a
        // switch, remain undeletable.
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
        PlugInPolicy policy = rule.getPlugInPolicy();
        // Class names are added in the plug-in order of the cached rule. The same class name is
        // added once per matching plug-in, so duplicates can occur.
        for (CRPlugin item : policy.getPlugins()) {
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv()) && !pkidSet.contains(item.getClassName())) {
                newPkids.add(item.getClassName());
            }
        }
        return newPkids.toArray(new String[0]);
    }
}
