/*
 * Runs the convert-operation dialog. It fills a chain of three combos, bill then rule then related
 * org, from a ConvertOpParameter read from the show parameters. When OK is clicked it builds push
 * or draw arguments and runs the conversion. A push runs at once, on a shared thread pool behind a
 * progress form, or as a background task. A draw first asks the service for a filter and opens the
 * source list; the rows picked there return through a close callback and are then converted.
 * Results come back either directly or from ConvertOpProgressCache by task id, and are shown as
 * target bills, loaded into the parent bill, or reported. Every step shares the lazily built
 * opParameter field and the bill parameters loaded when data is created.
 */
package kd.bos.form.plugin.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillView;
import kd.bos.botp.LastBillRuleService;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.LastBillRuleRecord;
import kd.bos.entity.botp.PushAndDrawUtil;
import kd.bos.entity.botp.helper.AttachmentPanelConvertHelper;
import kd.bos.entity.botp.runtime.AttachmentItemInfo;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.OpInfo;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.args.PushArgsFactory;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.botp.DrawDataExecuter;
import kd.bos.form.operate.botp.Push;
import kd.bos.form.operate.botp.PushBigDataExecuter;
import kd.bos.form.operate.botp.PushDataExecuter;
import kd.bos.form.plugin.botp.jobtask.BackgroundTaskManager;
import kd.bos.form.plugin.botp.layout.BotpLayoutManager;
import kd.bos.form.plugin.botp.util.FilterRuleUtils;
import kd.bos.lang.Lang;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.param.impl.ParameterReaderServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class ConvertOpFormEdit extends ConvertOpFormEditAbstract
{
    private static final Log log = LogFactory.getLog(ConvertOpFormEdit.class);
    /**
     * Resource project passed to ResManager for every localized message this form shows.
     */
    private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";

    public static final String FormId_ConvertOp = "botp_convertop";
    public static final String FormId_ConvertResult = "botp_convertresult";
    /**
     * Custom show-parameter key under which the caller passes the ConvertOpParameter as JSON;
     * getConvertOpParamter reads it on first use.
     */
    public static final String CustParam_OpParam = "opparam";

    /**
     * Field keys of the dialog model: the rule combo, the related-org combo and the option
     * checkboxes. The bill combo is addressed by the literal "fbill".
     */
    private static final String KEY_FRULE = "frule";
    private static final String KEY_FRELATIONORG = "frelationorg";
    private static final String KEY_WHOLECONVERT = "wholeconvert";
    private static final String KEY_SHOWREPORT = "showreport";
    private static final String KEY_OUTFORMULA = "outformula";
    private static final String KEY_PUSHANDSAVE = "pushandsave";
    private static final String KEY_BACKGROUND_OPTION = "backgroundoption";
    private static final String KEY_OK = "btnok";
    /**
     * Keys looked up in the bill-parameter map of the entity. The whole-convert one happens to
     * share its text with the form field key.
     */
    private static final String BILLPARAMETER_SHOWREPORT = "default_showreport";
    private static final String BILLPARAMETER_WHOLECONVERT = "wholeconvert";

    /**
     * Action ids that closedCallBack switches on. The two push and draw progress ids keep apart
     * the results read back from ConvertOpProgressCache.
     */
    private static final String CLOSECALLACTIONID_DRAW = "draw";
    private static final String CLOSECALLACTIONID_CONVERTPROGRESS = "convertprogress";
    private static final String ONLY_RUN_CONDITION_RULE = "onlyrunconditionrule";
    private static final String PUSH_CLOSECALLACTIONID_CONVERTPROGRESS = "pushconvertprogress";
    private static final String DRAW_CLOSECALLACTIONID_CONVERTPROGRESS = "drawconvertprogress";
    /**
     * Static, so every open dialog shares these five threads for push and draw executers that run
     * while a progress form is shown.
     */
    private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("ConvertOpFormEdit", 5);
    /**
     * Action id passed with a CloseCallBack owned by the Push class when target bills are opened
     * after an asynchronous push.
     */
    private static final String BOTP_TARGET_CLOSE = "botp_targetclose";

    private BotpLayoutManager botpLayoutManager = new BotpLayoutManager();
    private FilterRuleUtils filterRuleUtils = new FilterRuleUtils();
    /**
     * Keeps, per user, entity number and "push" or "draw", the bill and rule last chosen. It is
     * consulted only when isEnabled returns true.
     */
    private LastBillRuleService lastBillRuleService = new LastBillRuleService();
    
    /**
     * Custom system-parameter key that limits how many candidate orgs the org combo lists;
     * orgIdNumConfig clamps its value.
     */
    private static final String CUSTOM_ORGIDNUM_PARAM_KEY = "BOTP_ORG_ID_NUM_CONFIG";

    /**
     * Bill parameters of the entity in opParameter. They are loaded in afterCreateNewData and stay
     * null when that entity number is blank, in which case neither setter is called.
     */
    private Map<String, Object> billParameter;

    @Override
    public void initialize() {
        super.initialize();
        // Only the OK button needs a click listener; the combos react through propertyChanged.
        addClickListeners(new String[] { KEY_OK });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The combos are filled before the blank-entity check, so the bill, rule and org lists are
        // built even when no bill parameters can be loaded.
        fillBillCombo();

        String entityNumber = opParameter.getEntityNumber();
        if (StringUtils.isBlank(entityNumber)) {
            return;
        }
        // Read from cache; an empty or null map makes both setters below return without changing
        // fields.
        this.billParameter = SystemParamServiceHelper.loadBillParameterObjectFromCache(entityNumber);

        this.setShowReportByBillParameter();

        this.setWholeConvertByBillParameter();
    }

    /**
     * Applies the bill's default show-report flag to the checkbox, for push only. Any exception,
     * such as unboxing a missing key, is logged and the field keeps its form default.
     */
    private void setShowReportByBillParameter() {
        try {
            ConvertOpType opType = opParameter.getOpType();

            if (opType != ConvertOpType.Push) {
                return;
            }

            if (MapUtils.isEmpty(this.billParameter)) {
                return;
            }

            // The cast unboxes, so a null value throws NullPointerException; the catch below logs
            // it.
            boolean defaultShowReport = (boolean)this.billParameter.get(BILLPARAMETER_SHOWREPORT);
            getModel().setValue(KEY_SHOWREPORT, defaultShowReport);
        } catch (Exception exception) {
            log.error(exception);
        }
    }

    /**
     * For every op type, when the bill parameter forces whole conversion the checkbox is set,
     * disabled and given a tooltip saying so. When the parameter is false, the user's choice is
     * left as it is.
     */
    private void setWholeConvertByBillParameter() {
        if (MapUtils.isEmpty(this.billParameter)) {
            return;
        }
        boolean wholeconvert = (boolean)this.billParameter.get(BILLPARAMETER_WHOLECONVERT);
        if (wholeconvert) {
            getModel().setValue(KEY_WHOLECONVERT, wholeconvert);
            this.getView().setEnable(Boolean.valueOf(false), new String[] { KEY_WHOLECONVERT });
            Map<String, Object> value = new HashMap<>(8);
            Map<String, Object> tipValue = new HashMap<>(8);
            tipValue.put("content",
                    ResManager.getLocaleString("当前单据已控制按整单转换。", "ConvertOpFormEdit_11", BOS_BOTP_FORMPLUGIN));
            value.put("tips", tipValue);
            // Tooltip metadata is sent as a map of the form tips -> content -> localized text.
            this.getView().updateControlMetadata(KEY_WHOLECONVERT, value);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The report and formula checkboxes only apply to push, so they are hidden for draw and
        // any other op type.
        if (getConvertOpParamter().getOpType().compareTo(ConvertOpType.Push) != 0) {
            this.getView().setVisible(Boolean.valueOf(false), new String[] { KEY_SHOWREPORT, KEY_OUTFORMULA });
        }
        // Whole-convert stays visible for draw, or when the dialog was opened from a list. It is
        // hidden only when a non-draw operation starts from a bill form, where doPush rebuilds
        // rows from the entry grids instead.
        if (getConvertOpParamter().getOpType().compareTo(ConvertOpType.Draw) != 0 && !isListView()) {
            this.getView().setVisible(Boolean.valueOf(false), new String[] { KEY_WHOLECONVERT });
        }
    }

    /**
     * True only when the parent page id is set, its view exists and it is an IListView. A missing
     * id or view counts as not a list.
     */
    private boolean isListView() {
        String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        if (StringUtils.isEmpty(parentPageId)) {
            return false;
        }
        IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
        if (parentView == null) {
            return false;
        }
        return parentView instanceof IListView;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control srcCtrl = (Control) evt.getSource();
        // Only OK starts work. For draw this step just opens the source list; the conversion
        // itself runs later from closedCallBack.
        if (KEY_OK.equalsIgnoreCase(srcCtrl.getKey())) {
            ConvertOpParameter opParameter = getConvertOpParamter();
            if (opParameter.getOpType() == ConvertOpType.Push) {
                doPush(opParameter);
            } else if (opParameter.getOpType() == ConvertOpType.Draw) {
                doBeforeDraw(opParameter);
            }
            // The chosen bill and rule are stored after the operation is dispatched, whatever its
            // outcome. Bills the third-party helper recognises are never stored.
            String fldValue = botpLayoutManager.getBillItemValue(getModel(), "fbill");
            if (lastBillRuleService.isEnabled() && (!ConvertOpFormEditForThird.isThirdConvertBill(fldValue))) {
                LastBillRuleRecord record = lastBillRuleService.getLastBillRuleRecord(
                        RequestContext.get().getCurrUserId(), opParameter.getEntityNumber(),
                        opParameter.getOpType() == ConvertOpType.Push ? "push" : "draw");
                record.setBill(fldValue);
                record.setRule((String) getModel().getValue(KEY_FRULE));
                lastBillRuleService.addRecord(record);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // A real bill change rebuilds rules first and then orgs, because fillOrgCombo reads the
        // rule field. Passing null makes both look the bill up from the field.
        if (e.getProperty().getName().equalsIgnoreCase("fbill") && botpLayoutManager.billItemValueChange(e)) {
            fillRuleCombo(null);
            fillOrgCombo(null);
        } else if (e.getProperty().getName().equalsIgnoreCase(KEY_FRULE)) {
            fillOrgCombo(null);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The source list returns the picked rows. doDraw returns early on null or empty, so
        // closing the list without a choice does nothing.
        if (closedCallBackEvent.getActionId().equalsIgnoreCase(CLOSECALLACTIONID_DRAW)) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            doDraw(rows);
        } else if (closedCallBackEvent.getActionId().equalsIgnoreCase(CLOSECALLACTIONID_CONVERTPROGRESS)) {
            // Task id of a big-data push; showPushBigDataResult reads its result and clears the
            // cache.
            String taskId = (String) closedCallBackEvent.getReturnData();
            this.showPushBigDataResult(taskId);
        } else if (closedCallBackEvent.getActionId().equalsIgnoreCase(PUSH_CLOSECALLACTIONID_CONVERTPROGRESS)) {
            // The parent view receives the target bills, because this dialog closes afterwards.
            IFormView parentView = getView()
                    .getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
            String taskId = (String) closedCallBackEvent.getReturnData();
            try {
                // A blank id still passes through the finally block, so clearCache is called with
                // it.
                if (StringUtils.isBlank(taskId)) {
                    return;
                }

                Boolean showReport = (Boolean) getModel().getValue(KEY_SHOWREPORT);
                // Arguments and result are read back by task id. If either is missing, nothing is
                // shown but the cache is still cleared.
                PushArgs pushArgs = SerializationUtils
                        .fromJsonString(ConvertOpProgressCache.getConvertArgs(taskId), PushArgs.class);

                ConvertOperationResult result = ConvertOpProgressCache.getCacheOperateResult(taskId);
                if (pushArgs == null || result == null) {
                    return;
                }

                // Targets count cached pages plus saved bill ids. For example, 2 pages plus 1 id
                // gives 3 and opens several bills, while exactly 1 opens that bill. The dialog
                // closes only on success; otherwise the report stays in this dialog.
                if (result.isSuccess() && (result.getCachePageIds().size() + result.getTargetBillIds().size()) != 0) {
                    CloseCallBack closeCallBack = new CloseCallBack(Push.class.getName(), BOTP_TARGET_CLOSE);
                    if ((result.getCachePageIds().size() + result.getTargetBillIds().size()) == 1) {
                        Push.showTargetBill(parentView, pushArgs, result, showReport, closeCallBack);
                        // Sends the parent's queued actions with this response before the dialog
                        // closes.
                        getView().sendFormAction(parentView);
                        getView().close();
                    } else {
                        Push.showMultiTargetBills(parentView, pushArgs, result, showReport, null, closeCallBack);
                        getView().sendFormAction(parentView);
                        getView().close();
                    }
                } else {
                    Push.showReport(getView(), pushArgs, result);
                }
            } finally {
                // Runs on every path, including the early returns, so each task's cached result is
                // shown at most once.
                ConvertOpProgressCache.clearCache(taskId);
            }
        } else if (closedCallBackEvent.getActionId().equalsIgnoreCase(DRAW_CLOSECALLACTIONID_CONVERTPROGRESS)) {
            // Result of a draw run on the thread pool; a blank id returns before the try, so
            // nothing is cleared.
            String taskId = (String) closedCallBackEvent.getReturnData();
            if (StringUtils.isBlank(taskId)) {
                return;
            }

            try {
                ConvertOperationResult result = ConvertOpProgressCache.getCacheOperateResult(taskId);

                DrawArgs drawArgs = SerializationUtils
                        .fromJsonString(ConvertOpProgressCache.getConvertArgs(taskId), DrawArgs.class);
                if (drawArgs == null || result == null) {
                    return;
                }
                // A draw needs at least one cached target page; the target is the bill view that
                // opened this dialog.
                if (result.isSuccess() && result.getCachePageIds().size() != 0) {
                    IBillView billView = (IBillView) getView().getParentView();
                    // Lets loadTargetDataObjects fill referenced data of the loaded target objects
                    // through BusinessDataReader.
                    IRefrencedataProvider refProvider = new IRefrencedataProvider() {
                        @Override
                        public void fillReferenceData(Object[] dataEntitys, IDataEntityType type) {
                            BusinessDataReader.loadRefence(dataEntitys, type);
                        }
                    };

                    List<DynamicObject> dataEntitys = result.loadTargetDataObjects(refProvider,
                            (BillEntityType) billView.getModel().getDataEntityType());
                    // Registers release of the source data mutex, which doDraw asks for through
                    // botp_requiredatamutex.
                    addReleaseSourceDataMutexPlugin(billView, result);

                    IBillModel billModel = (IBillModel) billView.getModel();
                    // Only the first target object is used; it replaces the data of the open
                    // target bill model.
                    billModel.push(dataEntitys.get(0));

                    // Attachments are written to the target's page cache after the push into the
                    // model and before the view refreshes.
                    bindDrawAttachments(billView, result.getBillAttachmentPanelInfos());

                    billView.updateView();

                    getView().sendFormAction(billView);
                    getView().close();

                    // Frees the cached target data once it has been loaded into the model.
                    result.release(refProvider, (BillEntityType) billView.getModel().getDataEntityType());
                } else {
                    Push.showReport(getView(), drawArgs, result);
                }
            } finally {
                ConvertOpProgressCache.clearCache(taskId);
            }
        }
    }

    /**
     * Reads the chosen target bill, rule, org and report flag and builds PushArgs. It then adjusts
     * the selected rows for a list or bill parent and picks one of three runs: background, pool
     * with a progress form, or synchronous.
     */
    private void doPush(ConvertOpParameter opParameter) {
        String targetEntityNumber = botpLayoutManager.getBillItemValue(this.getModel(), "fbill");
        String ruleId = (String) getModel().getValue(KEY_FRULE);
        String defOrgId = (String) getModel().getValue(KEY_FRELATIONORG);
        Boolean showReport = (Boolean) getModel().getValue(KEY_SHOWREPORT);
        // "1" is the default when the form has no background-option field: background only above
        // 20000 rows. "2" always goes to the background; any other value never does.
        String backGroundOption = "1";
        if (getModel().getProperty(KEY_BACKGROUND_OPTION) != null) {
            backGroundOption = (String) getModel().getValue(KEY_BACKGROUND_OPTION);
        }

        // The third-party helper maps the combo value to the entity number used in the args, then
        // may overwrite the args for such bills.
        PushArgs args = buildPushArgs(opParameter, ConvertOpFormEditForThird.getRealTargetEntityNumber(targetEntityNumber), ruleId, defOrgId);
        ConvertOpFormEditForThird convertOpFormEditForThird = new ConvertOpFormEditForThird(this);
        convertOpFormEditForThird.overWriteArgsByThirdPushArgs(args, targetEntityNumber, ruleId, defOrgId);

        // buildPushArgs returns null only when a rule must be picked but auto-match was chosen;
        // its tip has already been shown.
        if (args == null)
            return;

        IFormView parentView = getView()
                .getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
        Push.addPushByBillOption(parentView, args);

        try {
            // In a list that does not merge rows, the whole-convert choice is sent as
            // botp_pushByBill. When true, entry and sub-entry keys are cleared so each row stands
            // for its whole bill.
            if (isListView() && !((ListShowParameter) parentView.getFormShowParameter()).getListUserOption()
                    .isMergeRow()) {
                Boolean wholeConvert = (Boolean) getModel().getValue(KEY_WHOLECONVERT);
                args.addCustomParam("botp_pushByBill", String.valueOf(wholeConvert));
                if (Boolean.TRUE.equals(wholeConvert)) {
                    List<ListSelectedRow> selectedRows = args.getSelectedRows();
                    for (ListSelectedRow selectedRow : selectedRows) {
                        selectedRow.setEntryPrimaryKeyValue(null);
                        selectedRow.setSubEntryPrimaryKeyValue(null);
                    }
                    args.setSelectedRows(selectedRows);
                }

            } else if (parentView instanceof BillView && Push.isPushEntityRow(args.getSourceEntityNumber())) {// 获取选中数据
                MainEntityType mainEntityType = EntityMetadataCache
                        .getDataEntityType(args.getSourceEntityNumber());
                Map<String, EntityType> entities = mainEntityType.getAllEntities();
                IBillModel billModel = (IBillModel) parentView.getModel();
                List<ListSelectedRow> oldSelectedRow = args.getSelectedRows();
                args.setSelectedRows(new ListSelectedRowCollection());
                for (Map.Entry<String, EntityType> entry : entities.entrySet()) {
                    EntityType entityType = entry.getValue();
                    String entityKey = entry.getKey();
                    // Only top-level entries; sub-entries and link entries are handled in the next
                    // branch or skipped. Each selected grid row becomes one row holding the bill
                    // pk, entry key and entry pk.
                    if (entityType instanceof EntryType && !(entityType instanceof SubEntryType) && !(entityType instanceof LinkEntryType)) {
                        // 分录
                        EntryGrid grid = parentView.getControl(entityKey);
                        int[] rows = grid.getSelectRows();
                        for (int i : rows) {
                            DynamicObject dynamicObject = parentView.getModel().getEntryRowEntity(entityKey, i);
                            ListSelectedRow row = new ListSelectedRow(billModel.getPKValue(), billModel.getDataEntityType().getPrimaryKey() instanceof LongProp);
                            row.setEntryEntityKey(entityKey);
                            row.setEntryPrimaryKeyValue(dynamicObject.getPkValue());
                            args.getSelectedRows().add(row);
                        }
                    } else if (entities.get(entityKey) instanceof SubEntryType && !(entities.get(entityKey) instanceof LinkEntryType)) {
                        // 子分录
                        EntryGrid grid = parentView.getControl(entityKey);
                        int[] rows = grid.getSelectRows();
                        for (int i : rows) {
                            boolean newFlag = false;
                            DynamicObject dynamicObject = parentView.getModel().getEntryRowEntity(entityKey, i);
                            Object entryPkId = ((DynamicObject) dynamicObject.getParent()).getPkValue();
                            // The parent entry key comes from the parent object's type name, not
                            // from a grid, so it matches rows added in the entry branch.
                            String entryEntityKey = ((DynamicObject) dynamicObject.getParent()).getDynamicObjectType().getName();
                            ListSelectedRow row = null;
                            for (ListSelectedRow selectedRow : args.getSelectedRows()) {
                                if (selectedRow.getEntryEntityKey().equals(entryEntityKey) && selectedRow.getEntryPrimaryKeyValue().equals(entryPkId) && selectedRow.getSubEntryPrimaryKeyValue() == null) {
                                    row = selectedRow;
                                    break;
                                }

                            }
                            if (row == null) {
                                newFlag = true;
                                row = new ListSelectedRow(billModel.getPKValue(), billModel.getDataEntityType().getPrimaryKey() instanceof LongProp);
                            }
                            row.setEntryEntityKey(entryEntityKey);
                            row.setSubEntryEntityKey(entityKey);
                            row.setSubEntryPrimaryKeyValue(dynamicObject.getPkValue());
                            row.setEntryPrimaryKeyValue(((DynamicObject) dynamicObject.getParent()).getPkValue());
                            // Only newly made rows are appended; a matched row was updated in
                            // place.
                            if (newFlag) {
                                args.getSelectedRows().add(row);
                            }
                        }
                    }
                }
                // With no grid selection, the original rows from opParameter come back, so the
                // whole bill is still pushed.
                if (args.getSelectedRows().size() == 0) {
                    args.setSelectedRows(oldSelectedRow);
                }

            }
        } catch (Exception e) {
            log.error(e);
        }
        // For example, option "1" with 25000 rows goes to the background, while exactly 20000 rows
        // stays in the foreground.
        if (("1".equals(backGroundOption) && args.getSelectedRows().size() > 20000) || ("2".equals(backGroundOption))) {
            // The report flag travels in the args only on the background path; the foreground
            // passes it straight to the Push display methods.
            args.setShowReport(showReport);
            pushAndSaveBackGround(args);
        } else {
            log.info("下推参数：" + SerializationUtils.toJsonString(args));
            // The source entity decides whether a progress form is shown. Its executer runs on the
            // shared pool, and the result arrives through the push progress callback.
            if (Push.isShowProgress(args.getSourceEntityNumber())) {
                ConvertProgressEdit.showConvertProgressForm(getView(), args,
                        new CloseCallBack(this, PUSH_CLOSECALLACTIONID_CONVERTPROGRESS));
                PushDataExecuter executer = new PushDataExecuter(args);
                threadPool.execute(executer);
            } else {
                ConvertOperationResult result = ConvertServiceHelper.push(args);

                // Failure or zero targets shows the report in this dialog and leaves it open;
                // otherwise the dialog closes after the targets open in the parent.
                if (!result.isSuccess() || (result.getCachePageIds().size() + result.getTargetBillIds().size()) == 0) {
                    Push.showReport(getView(), args, result);
                } else {
                    if ((result.getCachePageIds().size() + result.getTargetBillIds().size()) == 1) {
                        Push.showTargetBill(parentView, args, result, showReport);
                        getView().sendFormAction(parentView);
                        getView().close();
                    } else {
                        Push.showMultiTargetBills(parentView, args, result, showReport);
                        getView().sendFormAction(parentView);
                        getView().close();
                    }
                }
            }
        }
    }

    private PushArgs buildPushArgs(ConvertOpParameter opParameter, String targetEntityNumber, String ruleId, String defOrgId) {
        PushArgs args = PushArgsFactory.newInstances();
        // The app id falls back to the form's check-right app id when the parameter has none.
        if (StringUtils.isNotBlank(opParameter.getAppId())) {
            args.setAppId(opParameter.getAppId());
        } else {
            args.setAppId(this.getView().getFormShowParameter().getCheckRightAppId());
        }

        args.setSourceEntityNumber(opParameter.getEntityNumber());
        args.setTargetEntityNumber(targetEntityNumber);
        String hasRightBills = opParameter.getHasRightBills();
        // Right is granted when the target number appears in the caller's hasRightBills string;
        // otherwise the parameter's own flag is used.
        if (StringUtils.isNotBlank(hasRightBills) && hasRightBills.contains(targetEntityNumber)) {
            args.setHasRight(true);
        } else {
            args.setHasRight(opParameter.isHasRight());
        }
        // Data mutex is on by default. The caller's custom params are merged in later and can
        // override it.
        args.addCustomParam("botp_requiredatamutex", String.valueOf(true)); // 默认为true
        args.setAutoSave(true);
        // Candidate rule ids come from the first bill whose number matches the target, ignoring
        // case. With no match the list stays empty.
        for (ConvertBill bill : opParameter.getBills()) {
            if (!StringUtils.equalsIgnoreCase(targetEntityNumber, bill.getEntityNumber()))
                continue;

            for (ConvertOpRule rule : bill.getRules()) {
                args.getRuleIds().add(rule.getRuleId());
            }
            break;
        }

        // "@all" is the auto-match combo entry; it leaves the rule id unset and keeps only the
        // candidate list.
        if (!"@all".equals(ruleId)) {
            args.setRuleId(ruleId);
        } else {
            if (this.getConvertOpParamter().isMustSelectRule()) {
                getView().showTipNotification(
                        ResManager.loadKDString("请先选择转换规则。", "ConvertOpFormEdit_5", BOS_BOTP_FORMPLUGIN));
                return null;
            }
        }

        // "0" is the auto-calculate entry added by fillOrgCombo, so both blank and "0" leave the
        // default org unset.
        if (!StringUtils.isBlank(defOrgId) && !StringUtils.equals("0", defOrgId)) {
            args.setDefOrgId(Long.valueOf(defOrgId));
        }

        args.setSelectedRows(opParameter.getSelectedRows());
        args.setBuildConvReport(true);
        // Merged after the fixed params, so a caller's value for the same key wins.
        args.getCustomParams().putAll(opParameter.getCustomParams());
        args.setOpInfo(opParameter.getOpInfo());

        // The formula-output flag is sent only when this form defines that field.
        if (this.getModel().getProperty(KEY_OUTFORMULA) != null) {
            Boolean outFormula = (Boolean) getModel().getValue(KEY_OUTFORMULA);
            args.addCustomParam("botp_outformula", String.valueOf(outFormula));
        }

        return args;
    }

    /**
     * Hands the args to a background task, shows a tip on the parent view, sends the parent's
     * actions and closes this dialog. Nothing further comes back to this form.
     */
    private void pushAndSaveBackGround(PushArgs args) {
        BackgroundTaskManager pushAndSaveJob = BackgroundTaskManager.newInstance(getView());

        pushAndSaveJob.dispatchBackgroundTask(args);
        IFormView view = this.getView().getParentView();

        view.showTipNotification(ResManager.loadKDString("下推数量超过20000条，已转后台执行。", "ConvertOpFormEdit_7", BOS_BOTP_FORMPLUGIN));

        this.getView().sendFormAction(view);
        this.getView().close();
    }

    private void doPushAndSave(PushArgs args) {

        ConvertProgressEdit.showConvertProgressForm(getView(), args,
                new CloseCallBack(this, CLOSECALLACTIONID_CONVERTPROGRESS));
        String argJson = SerializationUtils.toJsonString(args);
        ConvertOpProgressCache.setConvertArgs(args.getTaskId(), argJson);
        PushBigDataExecuter executer = new PushBigDataExecuter(args);
        threadPool.execute(executer);

    }

    /**
     * Shows the outcome of a big-data push. If any source bill was not fully successful, or no
     * target bills were made, the report is rebuilt from the cached args; otherwise a message
     * gives the target count and seconds, for example 3 bills in 12 seconds. A blank id returns
     * before the cache is cleared.
     */
    private void showPushBigDataResult(String taskId) {
        if (StringUtils.isBlank(taskId)) {
            return;
        }
        ConvertOperationResult result = ConvertOpProgressCache.getCacheOperateResult(taskId);
        if (result != null) {
            boolean fail = false;
            for (SourceBillReport billReport : result.getBillReports()) {
                if (!billReport.isFullSuccess()) {
                    fail = true;
                    break;
                }
            }
            if (fail || result.getTargetBillIds().isEmpty()) {
                String argJson = ConvertOpProgressCache.getConvertArgs(taskId);
                PushArgs args = SerializationUtils.fromJsonString(argJson, PushArgs.class);
                Push.showReport(getView(), args, result);
            } else {
                getView().showMessage(String.format(
                        ResManager.loadKDString("大单下推执行完毕，自动生成了%1$s张目标单，共耗费%2$s秒", "ConvertOpFormEdit_8",
                                BOS_BOTP_FORMPLUGIN, new Object[0]),
                        result.getTargetBillIds().size(), result.getRunSecond()));
            }
        }
        // Cleared even when no result was cached.
        ConvertOpProgressCache.clearCache(taskId);
    }

    /**
     * Asks the service which source rows may be drawn, then opens the source list with that
     * filter; the picked rows return through the draw close callback. For draw the combo holds the
     * source bill and the parameter's entity is the target.
     */
    private void doBeforeDraw(ConvertOpParameter opParameter) {
        String sourceEntityNumber = botpLayoutManager.getBillItemValue(this.getModel(), "fbill");
        String ruleId = (String) getModel().getValue(KEY_FRULE);

        BeforeDrawArgs args = new BeforeDrawArgs();
        args.setSourceEntityNumber(sourceEntityNumber);
        args.setTargetEntityNumber(opParameter.getEntityNumber());
        args.setTargetPageId(opParameter.getTargetBillPageId());
        args.setRuleId(ruleId);

        boolean duplicateRemove = false;
        boolean duplicateEntryRemove = false;
        // Both duplicate flags default to false when the custom param is absent; a present value
        // must be a Boolean for the cast.
        if (this.getView().getFormShowParameter().getCustomParam("duplicateremove") != null) {
            duplicateRemove = (boolean) this.getView().getFormShowParameter().getCustomParam("duplicateremove");
        }

        if (this.getView().getFormShowParameter().getCustomParam("duplicateentryremove") != null) {
            duplicateEntryRemove = (boolean) this.getView().getFormShowParameter().getCustomParam("duplicateentryremove");
        }

        args.setDuplicateRemove(duplicateRemove);
        args.setDuplicateEntryRemove(duplicateEntryRemove);
        args.getCustomParams().putAll(opParameter.getCustomParams());
        ConvertOperationResult opResult;
        try {
            opResult = ConvertServiceHelper.beforeDraw(args);
        } catch (KDException e) {
            PushAndDrawUtil.nonMetaNotFound(e);
            throw new KDBizException(
                    String.format(ResManager.loadKDString("number为%s（源单标识）的元数据不存在。", "PushAndDrawUtil_0",
                            "bos-botp-core", new Object[0]), args.getSourceEntityNumber()));
        }

        // The cast expects beforeDraw to return a BeforeDrawOpResult for draw args.
        BeforeDrawOpResult result = (BeforeDrawOpResult) opResult;

        if (!result.isSuccess()) {
            getView().showErrorNotification(result.getMessage());
        } else {
            String filter = result.getDrawFilter();

            // A draw layout from the result replaces the form id, while the entity number stays
            // the source bill.
            String sourceFormId = (StringUtils.isNotBlank(result.getDrawSourceLayout())) ? result.getDrawSourceLayout()
                    : sourceEntityNumber;
            ListShowParameter showParameter = PushAndDrawUtil.tryCreateShowListForm(sourceFormId, sourceEntityNumber);
            String errmsg = showParameter.getCustomParam("errmsg");

            // An error from list creation is shown, but the list is still opened.
            if (StringUtils.isNotBlank(errmsg)) {
                getView().showErrorNotification(errmsg);
            }

            showParameter.setShowFullScreen(true);
            showParameter.getCustomParams().put("isIgnoreLicense", true);
            showParameter.getCustomParams().put("bos_call_source_type", "botp_draw");
            showParameter.getListFilterParameter().setQFilter(filter);
            // When the result names entities to select, the last one becomes the list's select
            // entity and row merging is turned off.
            if (result.getDrawSelectedEntity().size() > 0) {
                String selectEntity = result.getDrawSelectedEntity().get(result.getDrawSelectedEntity().size() - 1);
                showParameter.getListFilterParameter().setSelectEntity(selectEntity);
                showParameter.getCustomParams().put("ismergerows", false);
            }

            //下游源单主组织隔离
            if (result.getSrcMainOrgId() != null) {
                showParameter.setIsolationOrg(true);
                showParameter.setUseOrgId(result.getSrcMainOrgId());
            } else {
                showParameter.setIsolationOrg(false);
            }

            // The list's close callback is what carries the picked rows into doDraw.
            CloseCallBack closeCallBack = new CloseCallBack(this, CLOSECALLACTIONID_DRAW);
            showParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(showParameter);
        }

    }

    /**
     * Builds DrawArgs from the picked rows, the chosen source bill and rule, and the parameter's
     * clear entries, custom params and op info. It then draws on the pool behind a progress form,
     * or synchronously into the target bill page.
     */
    private void doDraw(ListSelectedRowCollection rows) {
        if (rows == null || rows.size() == 0) {
            return;
        }
        ConvertOpParameter opParameter = getConvertOpParamter();
        String sourceEntityNumber = botpLayoutManager.getBillItemValue(this.getModel(), "fbill");
        String ruleId = (String) getModel().getValue(KEY_FRULE);

        DrawArgs args = new DrawArgs();
        args.setSourceEntityNumber(sourceEntityNumber);
        args.setTargetEntityNumber(opParameter.getEntityNumber());
        // Same default data mutex as push; the custom params merged below can override it.
        args.addCustomParam("botp_requiredatamutex", String.valueOf(true));
        args.getSelectedRows().addAll(rows);
        args.setTargetPageId(opParameter.getTargetBillPageId());
        args.setRuleId(ruleId);
        args.setBuildConvReport(true);
        args.getClearEntrys().addAll(opParameter.getClearEntrys());
        args.getCustomParams().putAll(opParameter.getCustomParams());
        args.setOpInfo(opParameter.getOpInfo());

        try {
            // The whole-convert choice is always sent as botp_pushByBill. When true, entry and
            // sub-entry keys are cleared on the rows so they refer to whole bills.
            Boolean wholeConvert = (Boolean) getModel().getValue(KEY_WHOLECONVERT);
            args.addCustomParam("botp_pushByBill", String.valueOf(wholeConvert));
            if (Boolean.TRUE.equals(wholeConvert)) {
                List<ListSelectedRow> selectedRows = args.getSelectedRows();
                for (ListSelectedRow selectedRow : selectedRows) {
                    selectedRow.setEntryPrimaryKeyValue(null);
                    selectedRow.setSubEntryPrimaryKeyValue(null);
                }
                args.setSelectedRows(selectedRows);
            }

        } catch (Exception e) {
            log.error(e);
        }

        // On the pool path the target bill is filled later by the draw progress callback.
        if (Push.isShowProgress(args.getSourceEntityNumber())) {
            ConvertProgressEdit.showConvertProgressForm(getView(), args,
                    new CloseCallBack(this, DRAW_CLOSECALLACTIONID_CONVERTPROGRESS));
            DrawDataExecuter executer = new DrawDataExecuter(args);
            threadPool.execute(executer);
        } else {
            ConvertOperationResult result = ConvertServiceHelper.draw(args);

            if (result.isSuccess() && result.getCachePageIds().size() != 0) {
                // Unlike the progress callback, this path finds the target by the parameter's page
                // id, not through the parent view.
                IBillView billView = (IBillView) getView().getView(opParameter.getTargetBillPageId());
                IRefrencedataProvider refProvider = new IRefrencedataProvider() {
                    public void fillReferenceData(Object[] dataEntitys, IDataEntityType type) {
                        BusinessDataReader.loadRefence(dataEntitys, type);
                    }
                };
                List<DynamicObject> dataEntitys = result.loadTargetDataObjects(refProvider,
                        (BillEntityType) billView.getModel().getDataEntityType());
                addReleaseSourceDataMutexPlugin(billView, result);

                IBillModel billModel = (IBillModel) billView.getModel();
                billModel.push(dataEntitys.get(0));

                bindDrawAttachments(billView, result.getBillAttachmentPanelInfos());

                billView.updateView();

                getView().sendFormAction(billView);
                getView().close();

                result.release(refProvider, (BillEntityType) billView.getModel().getDataEntityType());
            } else {
                Push.showReport(getView(), args, result);
            }
        }
    }

    /**
     * Only the first bill's attachment info is used. Each panel's list is converted to temp-cache
     * form, merged with what an earlier draw left under the same page key, and deduplicated
     * against the panel's data or within itself. The result is stored back as JSON.
     */
    private void bindDrawAttachments(IBillView billView,
            Map<Object, Map<String, List<AttachmentItemInfo>>> billAttachmentPanelInfos) {
        if (billAttachmentPanelInfos == null || billAttachmentPanelInfos.size() == 0) {
            return;
        }

        Map<String, List<Map<String, Object>>> attachmentMap = AttachmentPanelConvertHelper
                .convertBillAttachmentInfosToBillAttachmentInfoMaps(billAttachmentPanelInfos.values().iterator().next());
        // Converts each panel's list in place, so the maps written to the cache are in temp-cache
        // form.
        attachmentMap.replaceAll((key, value) -> AttachmentPanelConvertHelper.convertAttachmentInfoMapForTempCache(value));

        // The cache key is the literal prefix followed by the page id, so each target page keeps
        // its own temp attachments.
        String tempAttCacheKey = "TampAttCache" + billView.getPageId();
        IPageCache cache = billView.getPageCache();
        // Merging before dedup keeps attachments from an earlier draw into the same page, placed
        // ahead of the new ones.
        mergeTempAttachments(cache, tempAttCacheKey, attachmentMap);

        for (Map.Entry<String, List<Map<String, Object>>> entry : attachmentMap.entrySet()) {
            // When the panel exists, new entries are compared with its current data; otherwise
            // they are only compared with each other.
            AttachmentPanel panel = billView.getControl(entry.getKey());
            if (panel != null) {
                List<Map<String, Object>> attachs = panel.getAttachmentData();
                AttachmentPanelConvertHelper.distinctTempAttachmentsForDraw(attachs, entry.getValue());
                continue;
            }
            AttachmentPanelConvertHelper.distinctTempAttachmentsForDraw(entry.getValue());
        }

        cache.put(tempAttCacheKey, SerializationUtils.toJsonString(attachmentMap));
    }

    /**
     * Mutates attachmentMap with the cached JSON map. Keys only in the cache take the cached list
     * whole; shared keys get the cached entries prepended, for example cached [a] and new [b] give
     * [a, b]. A blank cache changes nothing.
     */
    private void mergeTempAttachments(IPageCache cache, String tempAttCacheKey,
            Map<String, List<Map<String, Object>>> attachmentMap) {
        String tempCache = cache.get(tempAttCacheKey);
        List<Map<String, Object>> attachs;
        if (StringUtils.isNotBlank(tempCache)) {
            Map<String, List<Map<String, Object>>> tempCacheAttachmentMap = (Map<String, List<Map<String, Object>>>) SerializationUtils
                    .fromJsonString(tempCache, Map.class);
            for (Map.Entry<String, List<Map<String, Object>>> entry : tempCacheAttachmentMap.entrySet()) {
                attachs = attachmentMap.get(entry.getKey());
                List<Map<String, Object>> tempAttachs = entry.getValue();
                if (attachs == null) {
                    attachmentMap.put(entry.getKey(), tempAttachs);
                    continue;
                }
                if (tempAttachs != null && !tempAttachs.isEmpty())
                    attachs.addAll(0, tempAttachs);
            }
        }
    }

    /**
     * Adds the mutex-release plugin to the bill's show parameter unless its form config already
     * lists it, re-caching the parameter so the addition persists. It then registers the source
     * bill ids whose data mutex must be released.
     */
    private void addReleaseSourceDataMutexPlugin(IFormView billView, ConvertOperationResult drawResult) {
        boolean exist = false;
        String plugInName = ReleaseConvertDataMutexPlugin.class.getName();
        for (Plugin plugin : billView.getFormShowParameter().getFormConfig().getPlugins()) {
            if (StringUtils.equals(plugin.getClassName(), plugInName)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            billView.getFormShowParameter().addCustPlugin(plugInName);
            billView.cacheFormShowParameter();
        }
        ReleaseConvertDataMutexPlugin.addConvertDataMutex(billView, drawResult.getSourceEntityNumber(),
                drawResult.getDataMutexSrcBillIds());
    }
    

    /**
     * Builds the bill combo: a blank first item, then each convertible bill. The default pick is
     * the parameter's default target or source bill; when both are blank it is the user's last
     * bill, and otherwise the first bill. The rule and org combos are then filled for that bill.
     */
    private void fillBillCombo()
    {
        ConvertOpParameter opParameter = getConvertOpParamter();
        String recordBill = null;
        // The last-used bill is consulted only when the caller gave no default target and no
        // default source bill.
        if (StringUtils.isBlank(opParameter.getDefTargetBill())&& StringUtils.isBlank(opParameter.getDefSourceBill())) {
            if (lastBillRuleService.isEnabled()) {
                LastBillRuleRecord record = lastBillRuleService.getLastBillRuleRecord(
                        RequestContext.get().getCurrUserId(), opParameter.getEntityNumber(),
                        opParameter.getOpType() == ConvertOpType.Push ? "push" : "draw");
                recordBill = StringUtils.isNotBlank(record.getBill()) ? record.getBill() : null;
            }
        }

        ConvertBill defTargetBill = null;
        List<ComboItem> billItems = new ArrayList<ComboItem>(10);

        ComboItem blankItem = new ComboItem();
        blankItem.setValue("");
        blankItem.setCaption(new LocaleString());
        billItems.add(blankItem);

        List<ConvertBill> billList = opParameter.getBills();
        // When the source allows only condition rules on push, bills are filtered. An empty result
        // aborts the form with a business exception.
        if (onlyRunConditionRule(opParameter.getEntityNumber()) && opParameter.getOpType() == ConvertOpType.Push) {
            billList = filterRuleUtils.getFilterBills(billList, opParameter);
            if (billList.size() == 0) {
                throw new KDBizException(ResManager.loadKDString("没有找到正常启用的转换路线。", "ConvertOpFormEdit_10", BOS_BOTP_FORMPLUGIN));
            }
        }

        // Blank names are replaced by the entity number, which changes the ConvertBill objects
        // held in opParameter. Names are counted so that duplicates show their number; for example
        // two bills named "Order" with numbers a and b show as "Order (a)" and "Order (b)".
        Map<String, Integer> entityNameCounts = new HashMap<>(opParameter.getBills().size());
        for (ConvertBill bill : billList) {
            if (StringUtils.isBlank(bill.getEntityName())) {
                bill.setEntityName(bill.getEntityNumber());
            }
            Integer count = entityNameCounts.get(bill.getEntityName());
            if (count == null) {
                entityNameCounts.put(bill.getEntityName(), 1);
            } else {
                entityNameCounts.put(bill.getEntityName(), count + 1);
            }
        }

        for (ConvertBill bill : billList) {
            ComboItem billItem = new ComboItem();
            billItem.setValue(bill.getEntityNumber());
            // The third-party helper may change the item value; the caption gets the helper's
            // suffix appended in every branch below.
            ConvertOpFormEditForThird.setComboItemValue(bill, billItem);
            
            String thirdCaption = ConvertOpFormEditForThird.getThirdCaption(opParameter.getBills(), bill);

            if (StringUtils.isBlank(bill.getEntityName())) {
                billItem.setCaption(new LocaleString(Lang.get().toString(), bill.getEntityNumber() + thirdCaption));
            } else if (entityNameCounts.get(bill.getEntityName()) > 1) {
                billItem.setCaption(new LocaleString(Lang.get().toString(),
                        bill.getEntityName() + " (" + bill.getEntityNumber() + ")" + thirdCaption));
            } else {
                billItem.setCaption(new LocaleString(Lang.get().toString(), bill.getEntityName() + thirdCaption));
            }
            billItems.add(billItem);

            // Later matching bills overwrite earlier ones, so the last match in list order wins.
            if (StringUtils.equalsIgnoreCase(bill.getEntityNumber(), opParameter.getDefTargetBill())
                || StringUtils.equalsIgnoreCase(bill.getEntityNumber(), opParameter.getDefSourceBill()))
                defTargetBill = bill;

            if (recordBill != null && StringUtils.equalsIgnoreCase(bill.getEntityNumber(), recordBill))
                defTargetBill = bill;
        }

        // The layout manager may rewrite the items; the default is then set against the rewritten
        // list.
        List<ComboItem> layoutComboItemList = botpLayoutManager.convertLayoutComboItemList(billItems, this.opParameter, true,
            getView());

        ComboEdit billEditor = getView().getControl("fbill");
        billEditor.setComboItems(layoutComboItemList);

        // With no bills, nothing is selected and both fillers below receive null.
        if (CollectionUtils.isNotEmpty(billList)) {
            if (defTargetBill == null)
                defTargetBill = billList.get(0);
            botpLayoutManager.setDefaultBill(defTargetBill.getEntityNumber(), layoutComboItemList, getModel(), "fbill");
        }
        // Rules before orgs, because fillOrgCombo reads the rule field that fillRuleCombo sets.
        fillRuleCombo(defTargetBill);
        fillOrgCombo(defTargetBill);
    }

    private void fillRuleCombo(ConvertBill bill) {
        ConvertBill currBill = bill;
        if (currBill == null) {
            currBill = getCurrConvertBill();
        }
        boolean isPush = false;
        if (opParameter.getOpType() == ConvertOpType.Push || opParameter.getOpType() == ConvertOpType.SpecPush){
            isPush = true;
        }

        List<ComboItem> ruleItems = new ArrayList<>();

        String defRuleId = "";
        boolean isDefTargetBill = false;
        if (isPush){
            if (!onlyRunConditionRule(opParameter.getEntityNumber())) {
                ComboItem blankItem = new ComboItem();
                blankItem.setValue("@all");
                blankItem.setCaption(
                    new LocaleString(ResManager.loadKDString("自动匹配规则", "ConvertOpFormEdit_3", BOS_BOTP_FORMPLUGIN)));
                ruleItems.add(blankItem);
            }
            if (currBill != null) {
                isDefTargetBill = StringUtils.equalsIgnoreCase(currBill.getEntityNumber(), opParameter.getDefTargetBill());
            }
        }
        if (opParameter.getOpType() == ConvertOpType.Draw && currBill != null) {
            isDefTargetBill = StringUtils.equalsIgnoreCase(currBill.getEntityNumber(), opParameter.getDefSourceBill());
        }
        if (currBill != null) {
            for (ConvertOpRule rule : currBill.getRules()) {
                // Push hides rules that are not visible. Draw hides a rule when visibility control
                // is on and draw visibility is off, or when it is neither visible nor controlled.
                // For example, a draw rule with visibled false, visibledCtrl true and drawVisibled
                // true is shown.
                if ((!rule.isVisibled() && isPush)
                        || (rule.isVisibledCtrl() && !rule.isDrawVisibled() && !isPush)
                        || (!rule.isVisibled() && !rule.isVisibledCtrl() && !isPush))
                    continue;

                ComboItem ruleItem = new ComboItem();
                ruleItem.setValue(rule.getRuleId());
                ruleItem.setCaption(new LocaleString(rule.getRuleName()));
                ruleItems.add(ruleItem);

                // A default rule counts only when the current bill is the caller's default bill
                // and the rule ids match ignoring case.
                if (isDefTargetBill && StringUtils.equalsIgnoreCase(rule.getRuleId(), opParameter.getDefRuleId())){
                    defRuleId = rule.getRuleId();
                }
            }
        }
        ComboEdit ruleEditor = getView().getControl(KEY_FRULE);
        ruleEditor.setComboItems(ruleItems);

        // No items, which can happen for draw when every rule is hidden, leaves the field blank.
        if (ruleItems.size() == 0) {
            getModel().setValue(KEY_FRULE, "");
        } else {
            // Without a default rule the first item is used. Clearing defRuleIdPara on the shared
            // opParameter lets the last-used record apply below, and later refills too.
            if (StringUtils.isBlank(defRuleId)) {
                defRuleId = ruleItems.get(0).getValue();
                opParameter.setDefRuleIdPara("");
            }

            if (StringUtils.isBlank(opParameter.getDefRuleIdPara())) {
                if (lastBillRuleService.isEnabled()) {
                    LastBillRuleRecord record = lastBillRuleService.getLastBillRuleRecord(
                            RequestContext.get().getCurrUserId(), opParameter.getEntityNumber(),
                            opParameter.getOpType() == ConvertOpType.Push ? "push" : "draw");
                    String fbill = botpLayoutManager.getBillItemValue(getModel(), "fbill");
                    // The recorded rule is used only when one exists and the recorded bill equals
                    // the current bill ignoring case; otherwise the computed default is used.
                    getModel().setValue(KEY_FRULE,
                            StringUtils.isNotBlank(record.getRule()) && StringUtils.equalsIgnoreCase(fbill, record.getBill())
                                    ? record.getRule()
                                    : defRuleId);
                } else {
                    getModel().setValue(KEY_FRULE, defRuleId);
                }
            } else {
                getModel().setValue(KEY_FRULE, defRuleId);
            }

            // A recorded or default rule no longer in the list falls back to the first item.
            String rule = (String) getModel().getValue(KEY_FRULE);
            boolean exist = ruleItems.stream().anyMatch(
                item -> item.getValue().equals(rule));
            if (!exist) {
                getModel().setValue(KEY_FRULE, ruleItems.get(0).getValue());
            }
        }
    }

    /**
     * Only push offers a related org; any other op type hides the combo. The service returns
     * candidate target orgs for the bill, rule and selected rows. The combo is shown only when the
     * target has a main org, the service asks for the combo and some ids come back.
     */
    private void fillOrgCombo(ConvertBill bill) {
        ConvertBill currBill = bill;
        if (currBill == null) {
            currBill = getCurrConvertBill();
        }
        if (currBill == null){
            getView().setVisible(Boolean.valueOf(false), new String[] { KEY_FRELATIONORG });
            return;
        }
        ConvertOpParameter opParameter = this.getConvertOpParamter();

        List<Long> orgIds = new ArrayList<>();

        if (opParameter.getOpType() == ConvertOpType.Push) {
            String targetEntityNumber = currBill.getEntityNumber();
            String ruleId = (String) getModel().getValue(KEY_FRULE);

            GetTargetOptionalOrgsArgs args = new GetTargetOptionalOrgsArgs();
            args.setAppId(opParameter.getAppId());
            args.setSourceEntityNumber(opParameter.getEntityNumber());
            args.setTargetEntityNumber(targetEntityNumber);
            // All of the bill's rules are candidates; a specific rule is added unless auto-match
            // "@all" is selected.
            for (ConvertOpRule rule : currBill.getRules()) {
                args.getRuleIds().add(rule.getRuleId());
            }

            if (!"@all".equals(ruleId)) {
                args.setRuleId(ruleId);
            }
            args.setSelectedRows(opParameter.getSelectedRows());
            ConvertOpFormEditForThird convertOpFormEditForThird = new ConvertOpFormEditForThird(this);
            convertOpFormEditForThird.setThirdPushOrgsArgs(args, currBill);


            GetTargetOptionalOrgsResult orgsResult = ConvertServiceHelper.getTargetOptionalOrgs(args);

            // A failed call or a target without a main org hides the combo and leaves orgIds
            // empty.
            if (orgsResult.isSuccess() && orgsResult.isHasMainOrg()) {
                if (!orgsResult.isShowTargetOrgCombo()) {
                    getView().setVisible(Boolean.valueOf(false), new String[] { KEY_FRELATIONORG });
                } else {
                    orgIds.addAll(orgsResult.getOrgIds());
                }
            } else {
                getView().setVisible(Boolean.valueOf(false), new String[] { KEY_FRELATIONORG });
            }

            List<ComboItem> orgItems = new ArrayList<ComboItem>();

            String comboDisplay = ResManager.loadKDString("自动计算", "ConvertOpFormEdit_4", BOS_BOTP_FORMPLUGIN);
            // "0" stands for auto-calculate and is always the first item, so buildPushArgs then
            // sets no default org.
            ComboItem blankItem = new ComboItem(new LocaleString(comboDisplay), "0");
            orgItems.add(blankItem);

            if (orgIds.isEmpty()) {
                getView().setVisible(Boolean.valueOf(false), new String[] { KEY_FRELATIONORG });
            } else {
                this.getView().setVisible(Boolean.valueOf(true), new String[] { KEY_FRELATIONORG });
                Integer maxOrgNum = orgIdNumConfig();
                Object[] arrOrgIds;
                // Only the first maxOrgNum ids are loaded; for example, 30 ids with the default
                // cap of 10 load the first 10.
                if (orgIds.size() > maxOrgNum) {
                    arrOrgIds = new Object[maxOrgNum];
                    for (int i = 0; i < maxOrgNum; i++) {
                        arrOrgIds[i] = orgIds.get(i);
                    }
                } else {
                    arrOrgIds = orgIds.toArray();
                }
                DynamicObjectType orgMainType = EntityMetadataCache.getSubDataEntityType("bos_org",
                        new ArrayList<String>());
                // Items follow the iteration order of the returned map, each captioned by the
                // org's name field.
                Map<Object, DynamicObject> orgs = BusinessDataServiceHelper.loadFromCache(arrOrgIds, orgMainType);
                for (Map.Entry<Object, DynamicObject> orgItem : orgs.entrySet()) {
                    ComboItem orgComboItem = new ComboItem();
                    orgComboItem.setValue(orgItem.getKey().toString());
                    orgComboItem.setCaption(new LocaleString(orgItem.getValue().get("name").toString()));
                    orgItems.add(orgComboItem);
                }
            }




            ComboEdit orgEditor = getView().getControl(KEY_FRELATIONORG);
            orgEditor.setComboItems(orgItems);
            // orgItems always holds the auto-calculate item, so the default is always "0".
            if (orgItems.size() == 0) {
                getModel().setValue(KEY_FRELATIONORG, "");
            } else {
                getModel().setValue(KEY_FRELATIONORG, blankItem.getValue());
            }
        } else {
            getView().setVisible(Boolean.valueOf(false), new String[] { KEY_FRELATIONORG });
        }
    }

    /**
     * Maps the bill field value back to its ConvertBill and returns null when the field is blank
     * or nothing matches. It applies the same condition-rule filter as fillBillCombo so the list
     * and the lookup agree. Each bill is tried first by exact number and then by the third-party
     * match.
     */
    private ConvertBill getCurrConvertBill() {
        ConvertBill currBill = null;
        ConvertOpParameter opParameter = getConvertOpParamter();
        String fldValue = botpLayoutManager.getBillItemValue(getModel(), "fbill");
        if (opParameter == null || StringUtils.isBlank(fldValue)) {
            return null;
        }

        List<ConvertBill> billList = opParameter.getBills();
        if (onlyRunConditionRule(opParameter.getEntityNumber()) && opParameter.getOpType() == ConvertOpType.Push) {
            billList = filterRuleUtils.getFilterBills(billList, opParameter);
        }
        for (ConvertBill convertBill : billList) {
            if (StringUtils.equals(fldValue, convertBill.getEntityNumber())) {
                currBill = convertBill;
                break;
            } else if(ConvertOpFormEditForThird.isCurrConvertBill(fldValue, convertBill)){
                currBill = convertBill;
                break;
            }
        }
        return currBill;
    }

    /**
     * Builds opParameter on first call from the JSON custom param, or an empty Push parameter when
     * none is given. A separate opinfo param then sets its OpInfo. fillBillCombo calls this before
     * afterCreateNewData reads the field directly.
     */
    private ConvertOpParameter getConvertOpParamter() {
        if (opParameter == null) {
            String opParamJson = getView().getFormShowParameter().getCustomParam(CustParam_OpParam);
            if (StringUtils.isNotBlank(opParamJson)) {
                opParameter = SerializationUtils.fromJsonString(opParamJson,
                    ConvertOpParameter.class);

            } else {
                opParameter = new ConvertOpParameter();
                opParameter.setOpType(ConvertOpType.Push);
            }

            String opInfoJson = getView().getFormShowParameter().getCustomParam("opinfo");
            if (StringUtils.isNotBlank(opInfoJson)) {
                OpInfo opInfo = SerializationUtils.fromJsonString(opInfoJson, OpInfo.class);
                opParameter.setOpInfo(opInfo);
            }
        }

        return opParameter;
    }


    /**
     * Reads the only-condition-rule flag from the entity's cached bill parameters, returning false
     * when they are empty. It is re-read on every call.
     */
    private Boolean onlyRunConditionRule(String sourceEntityNumber){
        boolean onlyRunConditionRule = false;
        Map<String,Object> billParameter = SystemParamServiceHelper.loadBillParameterObjectFromCache(sourceEntityNumber);
        if (MapUtils.isNotEmpty(billParameter)) {
            onlyRunConditionRule = (boolean) billParameter.get(ONLY_RUN_CONDITION_RULE);
        }
        return onlyRunConditionRule;

    }

    /**
     * get custom params 50>=ordIdNums>=10
     * 
     * @return ordIdNums
     */
    private int orgIdNumConfig() {
        // Starts at 10 when the parameter map or key is absent; a configured value is clamped, so
        // 5 becomes 10, 80 becomes 50 and 25 stays 25.
        Integer orgIdNumConfig = 10;
        ParameterReaderServiceImpl service = new ParameterReaderServiceImpl();
        Set<String> set = new HashSet<String>(1);
        set.add(CUSTOM_ORGIDNUM_PARAM_KEY);
        CustomParam customParam = new CustomParam(set);
        Map<String, String> map = service.loadCustomParameterFromCache(customParam);
        if (map != null) {
            if (map.get(CUSTOM_ORGIDNUM_PARAM_KEY) != null) {
                orgIdNumConfig = Integer.valueOf(map.get(CUSTOM_ORGIDNUM_PARAM_KEY));
                if (orgIdNumConfig > 50) {
                    orgIdNumConfig = 50;
                }
                if (orgIdNumConfig < 10) {
                    orgIdNumConfig = 10;
                }

            }
        }
        return orgIdNumConfig;
    }

}
