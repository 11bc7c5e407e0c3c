/*
 * Backs the custom-parameter form of a push-and-save operation rule. afterCreateNewData copies the
 * stored parameter into the form fields, and afterBindData fills the operation, target bill and
 * rule combos. A change of target bill reloads the rule combo. checkParameter requires a target
 * bill, and getParameter serializes the fields back as PushAndSaveParameter JSON. The right-check,
 * batch and partial-success fields are read and written only when the form has those properties,
 * so one plugin serves forms with or without them.
 */
package kd.bos.designer.property.opbizrule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.botp.ConvertPath;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.operation.AbstractOpBizRuleParameterEdit;
import kd.bos.metadata.entity.operation.PushAndSaveParameter;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.botp.CustomParamsUtil;

/**
 * 操作-下推并保存
 * 自定义参数界面
 *
 */
public class AutoPushOpBizPlugin extends AbstractOpBizRuleParameterEdit {

    private final static String KEY_F_BILL = "targetbill";
    private final static String KEY_F_RULE = "rule";
    private final static String KEY_F_OPERATION = "afteroperation";
    private final static String KEY_CHECK_NEW_RIGHT = "checknewright";
    private final static String KEY_CHECK_SUBMIT_RIGHT = "checksubmitright";
    private final static String KEY_CHECK_AUDIT_RIGHT = "checkauditright";
    private final static String KEY_BATCH_PUSH = "batchpush";
    private final static String KEY_PARTSUCCESS = "partsuccess";
    /**
     * Sentinel rule id: the default rule value and the value of the first rule combo item, meaning
     * the rule is matched automatically.
     */
    private final static String ALL_RULE = "@all";

    @Override
    public void afterCreateNewData(EventObject e) {
        // Defaults when nothing is stored: empty target bill, ALL_RULE, "default" after-operation,
        // and false for each optional check.
        getModel().setValue(KEY_F_BILL, getOriParameterValue("targetBill", ""));
        getModel().setValue(KEY_F_RULE, getOriParameterValue("ruleId", ALL_RULE));
        getModel().setValue(KEY_F_OPERATION, getOriParameterValue("afterOperation", "default"));
        // Each optional field is set only if the form defines it, since setting an absent property
        // would have no field to hold it.
        if (getModel().getProperty(KEY_CHECK_NEW_RIGHT) != null) {
            getModel().setValue(KEY_CHECK_NEW_RIGHT, getOriParameterValue("checkNewRight", false));
        }
        if (getModel().getProperty(KEY_CHECK_SUBMIT_RIGHT) != null) {
            getModel().setValue(KEY_CHECK_SUBMIT_RIGHT, getOriParameterValue("checkSubmitRight", false));
        }
        if (getModel().getProperty(KEY_CHECK_AUDIT_RIGHT) != null) {
            getModel().setValue(KEY_CHECK_AUDIT_RIGHT, getOriParameterValue("checkAuditRight", false));
        }
        if (getModel().getProperty(KEY_BATCH_PUSH) != null) {
            getModel().setValue(KEY_BATCH_PUSH, getOriParameterValue("batchPush", false));
        }
        if (getModel().getProperty(KEY_PARTSUCCESS) != null) {
            getModel().setValue(KEY_PARTSUCCESS, getOriParameterValue("partSuccess", false));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // The rule combo is built from the target bill value already placed in the model by
        // afterCreateNewData, not from the bill combo's items.
        hideAudit();
        fillBillCombo();
        fillRuleCombo();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only target bill changes reload the rule items and put the rule back to the
        // automatic-match item.
        if (StringUtils.equals(KEY_F_BILL, e.getProperty().getName())) {
            // 变更目标单据 重置转换规则
            fillRuleCombo();
            getModel().setValue(KEY_F_RULE, ALL_RULE);
        }
    }

    @Override
    public boolean checkParameter() {
        String targetBill = (String) getModel().getValue(KEY_F_BILL);
        // A blank target bill blocks saving with a tip; the rule and operation are not checked
        // because they always have defaults.
        if (StringUtils.isBlank(targetBill)) {
            getView().showTipNotification(ResManager.loadKDString("请设置下推目标单。", "AutoPushOpBizPlugin_2", "bos-botp-formplugin"));
            return false;
        }
        return true;
    }

    @Override
    public String getParameter() {
        // Optional setters are skipped when a property is absent, so those parameter fields keep
        // whatever PushAndSaveParameter starts with.
        PushAndSaveParameter parameter = new PushAndSaveParameter();
        parameter.setTargetBill((String) getModel().getValue(KEY_F_BILL));
        parameter.setRuleId((String) getModel().getValue(KEY_F_RULE));
        parameter.setAfterOperation((String) getModel().getValue(KEY_F_OPERATION));
        if (getModel().getProperty(KEY_CHECK_NEW_RIGHT) != null) {
            parameter.setCheckNewRight((Boolean) getModel().getValue(KEY_CHECK_NEW_RIGHT));
        }
        if (getModel().getProperty(KEY_CHECK_SUBMIT_RIGHT) != null) {
            parameter.setCheckSubmitRight((Boolean) getModel().getValue(KEY_CHECK_SUBMIT_RIGHT));
        }
        if (getModel().getProperty(KEY_CHECK_AUDIT_RIGHT) != null) {
            parameter.setCheckAuditRight((Boolean) getModel().getValue(KEY_CHECK_AUDIT_RIGHT));
        }
        if (getModel().getProperty(KEY_BATCH_PUSH) != null) {
            parameter.setBatchPush((Boolean) getModel().getValue(KEY_BATCH_PUSH));
        }
        if (getModel().getProperty(KEY_PARTSUCCESS) != null) {
            parameter.setPartSuccess((Boolean) getModel().getValue(KEY_PARTSUCCESS));
        }
        return SerializationUtils.toJsonString(parameter);
    }

    /**
     * 控制下拉列表动作中【审核】的显示和隐藏
     * 控制参数：BOS_BOTP_AUTOPUSH_NOHIDE_AUDIT
     * 默认不启用则隐藏审核
     */
    private void hideAudit() {
        // Forms without the operation field skip this step entirely.
        if (getModel().getProperty(KEY_F_OPERATION) == null) {
            return;
        }
        ComboProp comboProp = (ComboProp) getModel().getProperty(KEY_F_OPERATION);
        // The combo items are rebuilt from the property's value map so visibility can be set per
        // item.
        List<ComboItem> operationItems = new ArrayList<>(8);
        List<ValueMapItem> valueMapItems = comboProp.getComboItems();
        if (CollectionUtils.isEmpty(valueMapItems)) {
            return;
        }
        // When this custom parameter is false, the "audit" item is made invisible; when true,
        // every item stays visible. The item is only hidden, never dropped from the list.
        boolean noHideAudit = CustomParamsUtil.getBooleanCusParams("BOS_BOTP_AUTOPUSH_NOHIDE_AUDIT");
        for (ValueMapItem valueMapItem : valueMapItems) {
            ComboItem operationItem = new ComboItem();
            operationItem.setValue(valueMapItem.getValue());
            operationItem.setCaption(valueMapItem.getName());
            operationItem.setImageKey(valueMapItem.getImageKey());
            if (valueMapItem.getValue().equals("audit")) {
                if (!noHideAudit) {
                    operationItem.setItemVisible(false);
                }
            }
            operationItems.add(operationItem);
        }
        ComboEdit operationEditor = getView().getControl(KEY_F_OPERATION);
        operationEditor.setComboItems(operationItems);
    }


    private void fillBillCombo() {
        // 下推目标单据 根据当前单据 获取所有配置的转换
        String srcEntityNumber = getEntityNumber();
        List<ConvertPath> convertPaths = ConvertMetaServiceHelper.loadAllConvertPaths();
        List<ComboItem> billItems = new ArrayList<>();
        ComboItem blankItem = new ComboItem();
        blankItem.setValue("");
        blankItem.setCaption(new LocaleString());
        billItems.add(blankItem);
        for (ConvertPath path : convertPaths) {
            if (StringUtils.equalsIgnoreCase(srcEntityNumber, path.getSourceEntityNumber())) {
                ComboItem billItem = new ComboItem();
                billItem.setValue(path.getTargetEntityNumber());
                // Captions are set in the default language only, from the target entity name on
                // the path.
                billItem.setCaption(new LocaleString(Lang.defaultLang().toString(), path.getTargetEntityName()));
                billItems.add(billItem);
            }
        }
        ComboEdit billEditor = getView().getControl(KEY_F_BILL);
        billEditor.setComboItems(billItems);
    }

    private void fillRuleCombo() {
        String srcEntityNumber = getEntityNumber();
        // With a blank target bill no rules are loaded, so the combo holds only the
        // automatic-match item.
        String targetEntityNumber = (String) getModel().getValue(KEY_F_BILL);
        List<ConvertRuleElement> rules = new ArrayList<>();
        if (StringUtils.isNotBlank(targetEntityNumber)) {
            // Rules are loaded for the source and target pair, so the list follows the currently
            // selected target bill.
            rules = ConvertMetaServiceHelper.loadRules(srcEntityNumber, targetEntityNumber);
        }
        List<ComboItem> ruleItems = new ArrayList<>(10);
        ComboItem blankItem = new ComboItem();
        blankItem.setValue(ALL_RULE);
        blankItem.setCaption(new LocaleString(ResManager.loadKDString("自动匹配规则", "AutoPushOpBizPlugin_1", "bos-botp-formplugin")));
        ruleItems.add(blankItem);
        for (ConvertRuleElement rule : rules) {
            ComboItem ruleItem = new ComboItem();
            // Each item stores the rule id as its value, which getParameter later saves as ruleId.
            ruleItem.setValue(rule.getId());
            ruleItem.setCaption(rule.getName());
            ruleItems.add(ruleItem);
        }
        ComboEdit ruleEditor = getView().getControl(KEY_F_RULE);
        ruleEditor.setComboItems(ruleItems);
    }

}
