/*
 * The plug-in tab of the conversion rule designer: opens the platform's plug-in forms (a Java class,
 * a script, a KingScript (TS) plug-in, a script picker for the current row, or the current row to
 * modify) and writes what they return into the plug-in grid. Each form returns the plug-in as JSON
 * (or a map) with className, description and enabled; the close callback carries the toolbar item's
 * key, through which FieldEventHandler hands the data back here.
 */
package kd.bos.designer.botp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.common.RuleFormConst;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;

/**
 * All members are static. The ConvertRuleEdit argument serves only as the target of the close
 * callback.
 */
class PlugPolicyHelper implements RuleFormConst {
    /**
     * 插件编辑、脚本选择的平台表单
     */
    private static final String FORM_PLUGIN_EDIT = "bos_pluginedit";
    /**
     * The type strings are sent to the form as its "type" parameter and are written into the
     * grid's type column.
     */
    private static final String FORM_SCRIPT_SELECT = "bos_scriptselect";
    private static final String TYPE_JAVA = "java";
    private static final String TYPE_JS = "js";
    private static final String TYPE_TS = "ts";

    public static void showAddPlugForm(IFormView view, ConvertRuleEdit plugin) {
        showPlugForm(view, plugin, FORM_PLUGIN_EDIT, TYPE_JAVA, null, btn_PL_AddPlug);
    }

    public static void showAddJSPlugForm(IFormView view, ConvertRuleEdit plugin) {
        showPlugForm(view, plugin, FORM_PLUGIN_EDIT, TYPE_JS, null, btn_PL_AddJSPlug);
    }

    public static void showAddTSPlugForm(IFormView view, ConvertRuleEdit plugin) {
        showPlugForm(view, plugin, FORM_PLUGIN_EDIT, TYPE_TS, null, btn_PL_AddTSPlug);
    }

    /**
     * 为当前行选择TS脚本
     */
    public static void showSelectTSScriptForm(IFormView view, ConvertRuleEdit plugin) {
        // The picker opens only when a row has focus; otherwise focusRow has already shown a tip.
        int row = focusRow(view);
        if (row >= 0) {
            showPlugForm(view, plugin, FORM_SCRIPT_SELECT, TYPE_TS, null, BTN_SELECTTS);
        }
    }

    /**
     * 修改当前行的插件
     */
    public static void showModifyPlugForm(IFormView view, ConvertRuleEdit plugin) {
        int row = focusRow(view);
        if (row >= 0) {
            CRPlugin plugIn = getPlugRow(view.getModel().getEntryRowEntity(Entity_Plugin, row));
            // A row without a class name opens as a Java plug-in with no "plugin" parameter, the
            // same as adding one. Otherwise the row's own type and its JSON are passed.
            showPlugForm(view, plugin, FORM_PLUGIN_EDIT, plugIn == null ? TYPE_JAVA : plugIn.getType(),
                    plugIn == null ? null : SerializationUtils.toJsonString(plugIn), btn_PL_ModifyPlug);
        }
    }

    public static void receiveNewPlug(IFormView view, ConvertRuleEdit plugin, Object returnData) {
        // The type comes from which add button opened the form, not from the returned data.
        addPlug(view, returnData, TYPE_JAVA);
    }

    public static void receiveNewJSPlug(IFormView view, ConvertRuleEdit plugin, Object returnData) {
        addPlug(view, returnData, TYPE_JS);
    }

    public static void receiveNewTSPlug(IFormView view, ConvertRuleEdit plugin, Object returnData) {
        addPlug(view, returnData, TYPE_TS);
    }

    /**
     * 选中的TS脚本作为当前行插件
     */
    public static void selectTSPlug(IFormView view, ConvertRuleEdit plugin, Object returnData) {
        CRPlugin plugIn = toPlugin(returnData, TYPE_TS);
        // Uses the model's current row, not the grid focus. Only the class name and type are set;
        // the enabled flag and description of the row stay as they were.
        int row = view.getModel().getEntryCurrentRowIndex(Entity_Plugin);
        if (plugIn != null && row >= 0) {
            view.getModel().setValue(F_PL_ClassName, plugIn.getClassName(), row);
            view.getModel().setValue(F_PL_Type, TYPE_TS, row);
        }
    }

    public static void receiveModifyPlug(IFormView view, ConvertRuleEdit plugin, Object returnData) {
        // With no current row, the returned data is ignored.
        int row = view.getModel().getEntryCurrentRowIndex(Entity_Plugin);
        if (row < 0) {
            return;
        }
        String type = (String) view.getModel().getValue(F_PL_Type, row);
        // A row with a blank type is treated as a Java plug-in.
        CRPlugin plugIn = toPlugin(returnData, StringUtils.isBlank(type) ? TYPE_JAVA : type);
        if (plugIn != null) {
            setPlugRow(view.getModel(), plugIn, row);
        }
    }

    /**
     * 插件写入表格行
     */
    static void setPlugRow(IDataModel model, CRPlugin plugIn, int row) {
        // Writes all four columns, so the whole row reflects the returned plug-in.
        model.setValue(F_PL_Enabled, plugIn.isEnabled(), row);
        model.setValue(F_PL_ClassName, plugIn.getClassName(), row);
        model.setValue(F_PL_Description, plugIn.getDescription(), row);
        model.setValue(F_PL_Type, plugIn.getType(), row);
    }

    /**
     * 表格行读出插件，没有类名的行为null
     */
    static CRPlugin getPlugRow(DynamicObject row) {
        // A null row or blank class name gives null, which GetRuleHelper uses to drop the row.
        if (row == null || StringUtils.isBlank(row.getString(F_PL_ClassName))) {
            return null;
        }
        CRPlugin plugIn = new CRPlugin();
        plugIn.setEnabled(row.getBoolean(F_PL_Enabled));
        plugIn.setClassName(row.getString(F_PL_ClassName));
        plugIn.setDescription(row.getString(F_PL_Description));
        plugIn.setType(row.getString(F_PL_Type));
        return plugIn;
    }

    private static void addPlug(IFormView view, Object returnData, String type) {
        CRPlugin plugIn = toPlugin(returnData, type);
        if (plugIn == null) {
            return;
        }
        // A row is appended only after the returned data has yielded a plug-in with a class name.
        int row = view.getModel().createNewEntryRow(Entity_Plugin);
        setPlugRow(view.getModel(), plugIn, row);
    }

    private static CRPlugin toPlugin(Object returnData, String type) {
        // Null or blank data gives null. Data that is not a String, such as a map, is serialized
        // to JSON first and then read back as a CRPlugin.
        if (returnData == null || StringUtils.isBlank(returnData.toString())) {
            return null;
        }
        String json = returnData instanceof String ? (String) returnData : SerializationUtils.toJsonString(returnData);
        CRPlugin plugIn = SerializationUtils.fromJsonString(json, CRPlugin.class);
        if (StringUtils.isBlank(plugIn.getClassName())) {
            return null;
        }
        // The caller's type overwrites whatever type the returned JSON carried.
        plugIn.setType(type);
        return plugIn;
    }

    private static int focusRow(IFormView view) {
        AbstractGrid grid = view.getControl(Entity_Plugin);
        // The focus row is negative when nothing is selected. A tip is shown, and the negative
        // index is still returned so callers can stop.
        int row = grid.getEntryState().getFocusRow();
        if (row < 0) {
            view.showTipNotification(ResManager.loadKDString("请选中一行再进行操作。", "ConvertRuleEdit_76", BOS_BOTP_FORMPLUGIN, new Object[0]));
        }
        return row;
    }

    private static void showPlugForm(IFormView view, ConvertRuleEdit plugin, String formId, String type,
            String plugJson, String callBackKey) {
        // Opens modally. The callback key tells the close handler which receive method should take
        // the returned data.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getCustomParams().put("type", type);
        if (plugJson != null) {
            showParameter.getCustomParams().put("plugin", plugJson);
        }
        showParameter.setCloseCallBack(new CloseCallBack(plugin, callBackKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }
}
