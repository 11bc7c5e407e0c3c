/*
 * Handles the user's edits on the write-back rule designer for WriteBackRuleEdit: adding and deleting
 * formula rows, picking a formula's source bill field (botp_selectfield over the source bill) and its
 * formula (botp_formula over the target bill), adding, changing and deleting business rules
 * (botp_updatedataservice). Each picker's CloseCallBack carries the key that closedCallBack routes
 * on; a blank answer (a cancelled picker) changes nothing. Clearing a description clears what it
 * describes.
 */
package kd.bos.designer.botp;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.designer.botp.common.WBRuleFormConst;
import kd.bos.designer.botp.extcontrol.domain.WBExtControlLockDomain;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.WriteBackBizRule;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;

/**
 * Routes the designer's toolbar clicks, field clicks, picker results and value changes, all
 * through the view's model. The plugin is kept as the target of each picker's callback and as the
 * source of the cached function types.
 */
class WBRuleEventHandler implements WBRuleFormConst {
    private IFormView view;
    private WriteBackRuleEdit plugin;

    WBRuleEventHandler(IFormView view, WriteBackRuleEdit plugin, WBExtControlLockDomain extControlLockDomain) {
        this.view = view;
        this.plugin = plugin;
    }

    private IDataModel getModel() {
        return view.getModel();
    }

    public void initialize() {
        // The three description fields are registered so that clicking them reaches click() below.
        plugin.addClickListeners(F_WB_SOURCEFIELDNAME, F_WB_FORMULADESC, F_WB_BR_DESC);
    }

    public void itemClick(ItemClickEvent e) {
        String itemKey = e.getItemKey();
        // Toolbar keys are compared ignoring case. Field and callback keys elsewhere use exact
        // equals.
        if (BTN_ADD_FORMULA.equalsIgnoreCase(itemKey)) {
            int row = getModel().createNewEntryRow(ENTRY_FORMULA);
            // Every new formula row gets a new Uuid16 id straight away.
            getModel().setValue(F_WB_ID, Uuid16.create().toString(), row);
        } else if (BTN_DEL_FORMULA.equalsIgnoreCase(itemKey)) {
            deleteSelectedRows(ENTRY_FORMULA);
        } else if (BTN_ADD_ACTION.equalsIgnoreCase(itemKey)) {
            // An empty JSON string opens the business-rule form with nothing to edit. The
            // BTN_ADD_ACTION key makes closedCallBack append a new row.
            showBizRuleForm("", BTN_ADD_ACTION);
        } else if (BTN_MODIFY_ACTION.equalsIgnoreCase(itemKey)) {
            // Modifying goes through the same path as clicking a rule's description.
            doClickBizRule();
        } else if (BTN_DEL_ACTION.equalsIgnoreCase(itemKey)) {
            deleteSelectedRows(ENTRY_BIZRULE);
        }
    }

    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (F_WB_SOURCEFIELDNAME.equals(key)) {
            // billType shows the tip and returns null when the source bill is not set, and then no
            // picker opens.
            MainEntityType sourceType = billType(WB_SOURCE_BILL, ResManager.loadKDString("请设置源单", "WBRuleEventHandler_0", WB_FORMPLUGIN));
            if (sourceType != null) {
                showForm("botp_selectfield", F_WB_SOURCEFIELDNAME, "treenodes", treeNodes(sourceType));
            }
        } else if (F_WB_FORMULADESC.equals(key)) {
            MainEntityType targetType = billType(WB_TARGET_BILL, ResManager.loadKDString("请设置目标单", "WBRuleEventHandler_1", WB_FORMPLUGIN));
            int row = getModel().getEntryCurrentRowIndex(ENTRY_FORMULA);
            // The formula editor opens only when a formula row is current. With no current row
            // (index -1), nothing opens and no tip is shown.
            if (targetType != null && row >= 0) {
                String formula = (String) getModel().getValue(F_WB_FORMULA, row);
                if (StringUtils.isBlank(formula)) {
                    // A blank formula is replaced by a serialized empty CRFormula, so the editor
                    // always receives formula JSON.
                    formula = SerializationUtils.toJsonString(new CRFormula());
                }
                // The editor receives the current formula, the target bill's number, its field
                // tree and the function types that RuleCacheHelper caches per page.
                showForm("botp_formula", F_WB_FORMULADESC, "formula", formula, "entitynumber", targetType.getName(),
                        "treenodes", treeNodes(targetType), "functiontypes", RuleCacheHelper.getFuncsXML(plugin));
            }
        } else if (F_WB_BR_DESC.equals(key)) {
            doClickBizRule();
        }
    }

    public void closedCallBack(ClosedCallBackEvent e) {
        String key = e.getActionId();
        Object returnData = e.getReturnData();
        // A null or blank result, as from a cancelled picker, leaves the form unchanged.
        if (returnData == null || StringUtils.isBlank(returnData.toString())) {
            return;
        }
        String value = returnData.toString();
        if (F_WB_SOURCEFIELDNAME.equals(key)) {
            // The value goes to whichever formula row is current when the picker closes.
            int row = getModel().getEntryCurrentRowIndex(ENTRY_FORMULA);
            getModel().setValue(F_WB_SOURCEFIELD, value, row);
            getModel().setValue(F_WB_SOURCEFIELDNAME, WBRuleSetHelper.fieldCaption(view, value), row);
        } else if (F_WB_FORMULADESC.equals(key)) {
            // The JSON is parsed only to get its description. The cell stores the returned JSON as
            // it is.
            CRFormula formula = SerializationUtils.fromJsonString(value, CRFormula.class);
            int row = getModel().getEntryCurrentRowIndex(ENTRY_FORMULA);
            getModel().setValue(F_WB_FORMULA, value, row);
            getModel().setValue(F_WB_FORMULADESC, formula.getExprDesc(), row);
        } else if (BTN_ADD_ACTION.equals(key) || F_WB_BR_DESC.equals(key)) {
            WriteBackBizRule bizRule = SerializationUtils.fromJsonString(value, WriteBackBizRule.class);
            // An add callback appends a new row. A description callback overwrites the current
            // row.
            int row = BTN_ADD_ACTION.equals(key) ? getModel().createNewEntryRow(ENTRY_BIZRULE)
                    : getModel().getEntryCurrentRowIndex(ENTRY_BIZRULE);
            getModel().setValue(F_WB_BR_ID, bizRule.getId(), row);
            getModel().setValue(F_WB_BR_ITEM, value, row);
            // The description is stored through its toString.
            getModel().setValue(F_WB_BR_DESC, bizRule.getDescription().toString(), row);
        }
    }

    /**
     * 清空描述时，同时清空其对应的值
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Maps each description field to the value field it describes. Changes to any other
        // property are ignored.
        String valueKey = F_WB_SOURCEFIELDNAME.equals(key) ? F_WB_SOURCEFIELD
                : F_WB_FORMULADESC.equals(key) ? F_WB_FORMULA : F_WB_BR_DESC.equals(key) ? F_WB_BR_ITEM : null;
        if (valueKey == null) {
            return;
        }
        // Each changed row is checked on its own, and a blank new value clears the described value
        // in that same row.
        for (ChangeData changeData : e.getChangeSet()) {
            if (StringUtils.isBlank(changeData.getNewValue())) {
                getModel().setValue(valueKey, null, changeData.getRowIndex());
            }
        }
    }

    /**
     * 修改当前业务规则
     */
    private void doClickBizRule() {
        int row = getModel().getEntryCurrentRowIndex(ENTRY_BIZRULE);
        // With no current business-rule row, a tip is shown and no form opens.
        if (row < 0) {
            view.showTipNotification(ResManager.loadKDString("请选中一行再进行操作。", "WBRuleEventHandler_2", WB_FORMPLUGIN));
            return;
        }
        // The row's stored rule JSON is passed for editing, and the F_WB_BR_DESC key makes the
        // result replace that row.
        showBizRuleForm((String) getModel().getValue(F_WB_BR_ITEM, row), F_WB_BR_DESC);
    }

    /**
     * 业务规则作用于被反写的源单
     */
    private void showBizRuleForm(String bizRuleJson, String callBackKey) {
        if (billType(WB_SOURCE_BILL, ResManager.loadKDString("请设置源单", "WBRuleEventHandler_0", WB_FORMPLUGIN)) != null) {
            // The source bill's number, read from the form, goes in as targetentitynumber.
            showForm("botp_updatedataservice", callBackKey, "crbizruleelement", bizRuleJson,
                    "targetentitynumber", getModel().getValue(WB_SOURCE_BILL));
        }
    }

    private void deleteSelectedRows(String entryKey) {
        int[] rows = ((AbstractGrid) view.getControl(entryKey)).getSelectRows();
        // With no selected rows a tip is shown. Otherwise all selected rows are deleted in one
        // call.
        if (rows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选中一行再进行操作。", "WBRuleEventHandler_2", WB_FORMPLUGIN));
            return;
        }
        getModel().deleteEntryRows(entryKey, rows);
    }

    /**
     * 单据的实体类型；未设置时提示
     */
    private MainEntityType billType(String billKey, String tip) {
        String number = (String) getModel().getValue(billKey);
        if (StringUtils.isBlank(number)) {
            view.showTipNotification(tip);
            return null;
        }
        // The entity type is looked up in the metadata cache by bill number.
        return EntityMetadataCache.getDataEntityType(number);
    }

    private static String treeNodes(MainEntityType mainType) {
        // Builds the field tree of the given bill and serializes it to JSON for the picker forms.
        return SerializationUtils.toJsonString(EntityParseHelper.buildBillTreeNodes(new BillTreeBuildParameter(mainType)));
    }

    /**
     * 打开模态的平台表单，参数成对给出（键、值）
     */
    private void showForm(String formId, String callBackKey, Object... params) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        // Parameters are taken in key-value pairs. For example, ("formula", f, "entitynumber", n)
        // gives two custom parameters.
        for (int i = 0; i < params.length; i += 2) {
            showParameter.getCustomParams().put((String) params[i], params[i + 1]);
        }
        // The callback targets the plugin, and callBackKey comes back as the action id that
        // closedCallBack routes on.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, callBackKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }
}
