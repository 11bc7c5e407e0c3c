/*
 * Works out which fields of a rule designer form should be locked, by reading the form's extension
 * control elements that match a given condition type and the model type the subclass returns from
 * getModelEnum. buildLockModels wraps two key lists in PageLockModel objects: one from the
 * global-condition element and one from the multi-select element. Every key getter has two modes,
 * chosen by ExtensibleHelper.getParamExtPropertyConfig(). When it is false, the enabled keys
 * stored on the form are returned directly. When it is true, each default from
 * ConvertConfigToModel (the writeback set for the writeback rule form) is compared with the form's
 * param of the same key, and only differences, or defaults absent from the form, are returned.
 */
package kd.bos.designer.botp.extcontrol.model;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.common.RuleFormConst;
import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.helper.ConvertConfigToModel;
import kd.bos.designer.botp.extcontrol.helper.DataHelper;
import kd.bos.designer.botp.extcontrol.helper.ExtensibleHelper;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.form.IFormView;

/**
 * @className: AbstractFieldExtControlModel
 * @description: 字段锁定公共实现类
 */
public abstract class AbstractFieldExtControlModel implements ViewExtControlModel, LockExtControlModel, CarryFieldExtControlModel, ExtControlConstant, RuleFormConst
{
    /**
     * Created on first use by getDataHelper and reused for every later element lookup on this
     * instance.
     */
    private DataHelper dataHelper;
    /**
     * Compared case-insensitively with formView.getEntityId(). It decides whether the writeback
     * defaults are used, and whether default global keys get the "check_global_col" prefix before
     * being matched.
     */
    private String BOTP_WRITEBACK_RULE_EDIT = "botp_writebackruleedit";

    public DataHelper getDataHelper() {
        if (dataHelper == null) {
            dataHelper = new DataHelper();
        }
        return dataHelper;
    }

    @Override
    public String getTitleDesc() {
        return ResManager.loadKDString("控制出厂规则被扩展、复制、继承时，配置项是否禁止修改、是否必录，新建规则时是否携带配置内容。", "AbstractFieldExtControlModel_0",
                "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return "";
    }

    /**
     * Always returns two models, global first and multi-select second. Either may carry an empty
     * field array, which extendLock then skips.
     */
    @Override
    public List<PageLockModel> buildLockModels(IFormView formView) {
        //全局设置中是否使用了锁定区域
        PageLockModel lockForGlobalCondition = buildPageLockForGlobalCondition(formView);
        //多值类型元素控制
        PageLockModel lockForMuliSelect = buildPageLockForMultiSelect(formView);


        //组装配置结果
        return Lists.newArrayList(lockForGlobalCondition, lockForMuliSelect);
    }

    /**
     * 全局设置构建锁定对象
     * @param formView
     * @return
     */
    protected PageLockModel buildPageLockForGlobalCondition(IFormView formView) {
        //构建锁定字段
        return PageLockModel.createInstanceByFields(getPkIdsFromGlobalCondition(formView));
    }

    /**
     * 从全局设置中获取锁定字段名称集合
     * @param formView
     * @return
     */
    protected String[] getPkIdsFromGlobalCondition(IFormView formView) {
        // With the flag off, only the form's own element counts and no defaults are consulted.
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            //从单据中获取扩展配置元素
            List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
            //在扩展配置中找到对应模型的锁定项配置
            Optional<ExtControlElement> globalCondition = extControlElements.stream()
                    .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType())
                    .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                    .findFirst();
            // orElseGet builds a fresh ExtControlElement when the form has no matching element, so
            // the chain does not start from an absent value. Stored keys carry the
            // "check_global_col" prefix, and only its first occurrence is removed, e.g.
            // "check_global_colbillno" becomes "billno".
            return globalCondition.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream()
                    .filter(ExtControlParam.Param::isEnable)
                    .map(ExtControlParam.Param::getKey).map(key -> key.replaceFirst("check_global_col", ""))
                    .toArray(String[]::new);
        } else {
            //新增默认锁定配置，所有字段判断
            List<String> results = new ArrayList<>(16);
            List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
            //处理全局设置
            List<ExtControlElement> defaultElements = new ArrayList<>(16);
            //获取默认配置信息
            if(BOTP_WRITEBACK_RULE_EDIT.equalsIgnoreCase(formView.getEntityId())){
                // Writeback rule forms take their defaults from the writeback global config; every
                // other form uses the conversion global config.
                defaultElements = ConvertConfigToModel.convertWbGlobalConfig();
            }else{
                defaultElements = ConvertConfigToModel.convertGlobalConfig();
            }
            // Several default elements may match; their params are all processed in order.
            List<ExtControlElement> defaultGlobalCondition = defaultElements.stream().filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType())
                    .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType()).collect(Collectors.toList());
            //获取单据配置信息
            Optional<ExtControlElement> globalCondition = extControlElements.stream()
                    .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType())
                    .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                    .findFirst();

            for (ExtControlElement defaultE : defaultGlobalCondition) {
                List<ExtControlParam.Param> params = defaultE.getExtControlParam().getParams();
                for (ExtControlParam.Param defaultParam : params) {
                    String key;
                    // On non-writeback forms, default keys lack the prefix that form keys carry,
                    // so it is added before matching. On the writeback form, keys are compared
                    // exactly as stored.
                    if(!BOTP_WRITEBACK_RULE_EDIT.equalsIgnoreCase(formView.getEntityId())){
                        key = "check_global_col" + defaultParam.getKey();
                    }else{
                        key = defaultParam.getKey();
                    }
                    // A holder object is needed because the lambda below cannot assign a local
                    // variable.
                    AtomicBoolean isExt = new AtomicBoolean(false);
                    globalCondition.ifPresent(extControlElement -> {
                        List<ExtControlParam.Param> extParams = extControlElement.getExtControlParam().getParams();
                        for (ExtControlParam.Param extParam : extParams) {
                            if (key.equals(extParam.getKey())) {
                                isExt.set(true);
                                // A matched key is locked when the form enables it, whatever the
                                // default says. For example, default off or on and form on give a
                                // lock; form off gives none.
                                if (extParam.isEnable()) {
                                    results.add(extParam.getKey().replaceFirst("check_global_col", ""));
                                }
                                // Only the first form param with this key is considered.
                                break;
                            }
                        }
                    });
                    // A key the form does not mention falls back to the default and is locked when
                    // the default is enabled. It is added as the default key, without the prefix
                    // stripping used on the line above.
                    if (!isExt.get() && defaultParam.isEnable()) {
                        results.add(defaultParam.getKey());
                    }

                }
            }
            // Nothing removes repeats, so a key listed by two default elements can appear twice.
            return results.toArray(new String[0]);
        }
    }

    /**
     * 多值项类型控制
     * @param formView
     * @return
     */
    protected PageLockModel buildPageLockForMultiSelect(IFormView formView) {
        //构建锁定字段
        return PageLockModel.createInstanceByFields(getPkIdsFromMultiSelect(formView));
    }

    /**
     * 获取多选项设置需要锁定的字段集合
     * @param formView
     * @return
     */
    protected String[] getPkIdsFromMultiSelect(IFormView formView) {
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            //从单据中获取扩展配置元素
            List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
            //在扩展配置中找到对应模型的锁定项配置
            Optional<ExtControlElement> muliSelect = extControlElements.stream()
                    .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                    .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                    .findFirst();
            // Multi-select keys are used as stored; unlike the global keys, no prefix is removed.
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream()
                    .filter(ExtControlParam.Param::isEnable)
                    .map(ExtControlParam.Param::getKey).toArray(String[]::new);
        }else{
            //新增默认锁定配置，所有字段判断
            List<String> results = new ArrayList<>(16);
            List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
            //处理全局设置
            List<ExtControlElement> defaultElements = new ArrayList<>(16);
            //获取默认配置信息
            if(BOTP_WRITEBACK_RULE_EDIT.equalsIgnoreCase(formView.getEntityId())){
                defaultElements = ConvertConfigToModel.convertWbGlobalConfig();
            }else{
                defaultElements = ConvertConfigToModel.convertGlobalConfig();
            }
            List<ExtControlElement> defaultMuliSelect = defaultElements.stream().filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                    .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType()).collect(Collectors.toList());
            //获取单据配置信息
            Optional<ExtControlElement> muliSelect = extControlElements.stream()
                    .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                    .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                    .findFirst();

            // Default keys are compared with the form's keys unchanged here, on writeback and
            // non-writeback forms alike.
            for (ExtControlElement defaultE : defaultMuliSelect) {
                List<ExtControlParam.Param> params = defaultE.getExtControlParam().getParams();
                for (ExtControlParam.Param defaultParam : params) {
                    String key = defaultParam.getKey();
                    AtomicBoolean isExt = new AtomicBoolean(false);
                    muliSelect.ifPresent(extControlElement -> {
                        List<ExtControlParam.Param> extParams = extControlElement.getExtControlParam().getParams();
                        for (ExtControlParam.Param extParam : extParams) {
                            if (key.equals(extParam.getKey())) {
                                isExt.set(true);
                                // As in the global case, a key the form enables is locked
                                // whatever the default says.
                                if (extParam.isEnable()) {
                                    results.add(extParam.getKey());
                                }
                                // When both default and form enable the key but differ in
                                // isMustInput, the key is added a second time. For example,
                                // default (enabled, not required) and form (enabled, required)
                                // puts the key in the result twice.
                                if(defaultParam.isEnable() == extParam.isEnable() && extParam.isEnable() ){
                                    if(defaultParam.isMustInput() != extParam.isMustInput()){
                                        results.add(extParam.getKey());
                                    }
                                }
                                break;
                            }
                        }
                    });
                    // As for global keys, an enabled default that the form lacks is locked.
                    if (!isExt.get() && defaultParam.isEnable()) {
                        results.add(defaultParam.getKey());
                    }

                }
            }
            return results.toArray(new String[0]);
        }
    }

    /**
     * Collects multi-select keys whose isNoDelete flag is set, using the same two modes as
     * getPkIdsFromMultiSelect but comparing isNoDelete instead of isEnable.
     */
    protected String[] getNoDelPkIdsFromMultiSelect(IFormView formView) {
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            //从单据中获取扩展配置元素
            List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
            //在扩展配置中找到对应模型的锁定项配置
            Optional<ExtControlElement> muliSelect = extControlElements.stream()
                    .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                    .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                    .findFirst();
            // Flag off: every key the form marks as no-delete is returned, whether or not it is
            // enabled.
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream()
                    .filter(ExtControlParam.Param::isNoDelete)
                    .map(ExtControlParam.Param::getKey).toArray(String[]::new);
        }else{
            //新增默认锁定配置，所有字段判断
            List<String> results = new ArrayList<>(16);
            List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
            //处理全局设置
            List<ExtControlElement> defaultElements = new ArrayList<>(16);
            //获取默认配置信息
            if(BOTP_WRITEBACK_RULE_EDIT.equalsIgnoreCase(formView.getEntityId())){
                defaultElements = ConvertConfigToModel.convertWbGlobalConfig();
            }else{
                defaultElements = ConvertConfigToModel.convertGlobalConfig();
            }
            List<ExtControlElement> defaultMuliSelect = defaultElements.stream().filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                    .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType()).collect(Collectors.toList());
            //获取单据配置信息
            Optional<ExtControlElement> muliSelect = extControlElements.stream()
                    .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                    .filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType())
                    .findFirst();

            for (ExtControlElement defaultE : defaultMuliSelect) {
                List<ExtControlParam.Param> params = defaultE.getExtControlParam().getParams();
                for (ExtControlParam.Param defaultParam : params) {
                    String key = defaultParam.getKey();
                    AtomicBoolean isExt = new AtomicBoolean(false);
                    muliSelect.ifPresent(extControlElement -> {
                        List<ExtControlParam.Param> extParams = extControlElement.getExtControlParam().getParams();
                        for (ExtControlParam.Param extParam : extParams) {
                            if (key.equals(extParam.getKey())) {
                                isExt.set(true);
                                // A matched key is returned only when the form turns no-delete on
                                // while the default has it off.
                                if (defaultParam.isNoDelete() != extParam.isNoDelete() && extParam.isNoDelete()) {
                                    results.add(extParam.getKey());
                                }
                                break;
                            }
                        }
                    });
                    // A missing key falls back to the default no-delete flag.
                    if (!isExt.get() && defaultParam.isNoDelete()) {
                        results.add(defaultParam.getKey());
                    }
                }
            }
            return results.toArray(new String[0]);
        }
    }

    @Override
    public Class getCarryType() {
        // The carry methods always throw, so any caller reaching them needs a subclass that
        // overrides them.
        throw new RuntimeException("Unrealized interface methods");
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        throw new RuntimeException("Unrealized interface methods");
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        throw new RuntimeException("Unrealized interface methods");
    }

}
