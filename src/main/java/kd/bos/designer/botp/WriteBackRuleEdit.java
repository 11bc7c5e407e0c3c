/*
 * Drives the form where a write-back rule is created or edited. afterCreateNewData loads the rule
 * by the "ruleid" form parameter, or builds a blank rule owned by the user's ISV. It pushes the
 * rule into the form and snapshots it as JSON in the page cache under "rule". Saving reads that
 * snapshot back, fills it from the form and validates it. It then strips extension-control
 * parameters equal to the global defaults, writes the rule and records an operation log and a
 * metadata diff log. Rules from another ISV, or whose root rule is kingdee's, get a restricted
 * status or locked extension controls.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.designer.botp.common.WBRuleFormConst;
import kd.bos.designer.botp.extcontrol.domain.WBExtControlEditDomain;
import kd.bos.designer.botp.extcontrol.domain.WBExtControlLockDomain;
import kd.bos.designer.botp.extcontrol.helper.ConvertConfigToModel;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CheckResult;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleReader;
import kd.bos.metadata.botp.WriteBackRuleTemplate;
import kd.bos.metadata.botp.WriteBackRuleWriter;
import kd.bos.metadata.botp.common.RuleIsvHelper;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 反写规则编辑页面。
 */
public class WriteBackRuleEdit extends AbstractFormPlugin implements WBRuleFormConst {
    private static Log log = LogFactory.getLog(WriteBackRuleEdit.class);
    public static final String FormId_WriteBackRuleEdit = "botp_writebackruleedit";
    // 表单参数：当前单据的规则ID
    public static final String CustParam_RuleId = "ruleid";
    /**
     * Page-cache key for the ISV assigned to a newly created rule; getRuleIsv reads it while the
     * rule is not yet stored.
     */
    public static final String NEW_WRITE_BACK_RULE_ISV = "NewWriteBackRuleIsv";
    /**
     * Resource project passed to every ResManager.loadKDString and MultiLangEnumBridge call in
     * this class.
     */
    private static final String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";
    /**
     * Helper bound to this plugin, so isRootNode inspects this form's view and model.
     */
    private FunctionHelper functionHelper = new FunctionHelper(this);

    /**
     * The three collaborators below are built on first use by their getters and all share
     * extControlLockDomain.
     */
    private WBRuleEventHandler eventHandler;
    private WBRuleSetHelper setHelper;
    private WBRuleGetHelper getHelper;
    /**
     * Set only in afterCreateNewData; doSave works on the copy cached under "rule", not on this
     * field.
     */
    private WriteBackRuleMetadata ruleMetadata;

    /**
     * Both domains receive suppliers rather than values.
     */
    private WBExtControlEditDomain extControlEditDomain;
    private WBExtControlLockDomain extControlLockDomain;

    public WriteBackRuleEdit() {
        // Method references defer the ISV and root-node lookups until the domains call them, when
        // the view and model exist.
        extControlEditDomain = new WBExtControlEditDomain(this::getRuleIsv, this.functionHelper::isRootNode);
        extControlLockDomain = new WBExtControlLockDomain(this::getRuleIsv);

    }

    /**
     * 内部类，辅助函数
     */
    static class FunctionHelper {
        private AbstractFormPlugin plugin;

        public FunctionHelper(AbstractFormPlugin plugin) {
            this.plugin = plugin;
        }

        /**
         * 当前打开的规则是否是根节点（没有父规则）
         */
        private boolean isRootNode() {
            // Answers false instead of failing when no view or model is attached yet.
            if (plugin == null || plugin.getView() == null || plugin.getView().getModel() == null) {
                return false;
            }
            // A blank "id" in the model means there is nothing to look up, so the rule is not
            // treated as a root.
            String ruleId = (String) plugin.getView().getModel().getValue("id");
            if (StringUtils.isBlank(ruleId)) {
                return false;
            }
            try {
                IDataEntityType dType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
                // A rule not yet persisted reads back as null and is reported as non-root.
                DesignWriteBackRuleMeta designMeta = (DesignWriteBackRuleMeta) BusinessDataReader.read(ruleId, dType, false);
                if (designMeta == null) {
                    return false;
                }
                // Root means the stored design record has no parent id; any read failure is logged
                // and yields false.
                return StringUtils.isBlank(designMeta.getParentId());
            } catch (Exception e) {
                log.error("An error occurred while checking if the node is a root node: " + e.getMessage());
                return false;
            }
        }
    }


    /**
     * 获取当前规则的ISV(开发商编码)
     */
    private String getRuleIsv() {
        // Lookup order: the loaded rule's ISV, then a stored rule found by id, then the ISV cached
        // for a new rule, else an empty string.
        if (ruleMetadata != null) {
            return ruleMetadata.getIsv();
        }
        String ruleId = this.getView().getFormShowParameter().getCustomParam(CustParam_RuleId);
        if (StringUtils.isBlank(ruleId)) {
            // New rules have no "ruleid" form parameter; afterCreateNewData cached the generated
            // id here instead.
            ruleId = getView().getPageCache().get(CustParam_RuleId);
        }
        if (StringUtils.isNotBlank(ruleId)) {
            WriteBackRuleReader reader = new WriteBackRuleReader();
            WriteBackRuleMetadata ruleMetadataTmp = reader.loadMeta(ruleId, false);
            if (ruleMetadataTmp != null) {
                return ruleMetadataTmp.getIsv();
            } else {
                // The id exists but nothing is stored yet, so the ISV cached when the blank rule
                // was created is used.
                return this.getView().getPageCache().get(NEW_WRITE_BACK_RULE_ISV);
            }
        }
        return "";
    }

    /**
     * One handler per plugin instance; initialize and all later event forwards reuse it.
     */
    private WBRuleEventHandler getEventHandler() {
        if (eventHandler == null) {
            this.eventHandler = new WBRuleEventHandler(this.getView(), this, extControlLockDomain);
        }
        return this.eventHandler;
    }

    private WBRuleSetHelper getSetHelper() {
        if (setHelper == null) {
            setHelper = new WBRuleSetHelper(this.getView(), this, extControlLockDomain);
        }
        return setHelper;
    }

    private WBRuleGetHelper getGetHelper() {
        if (getHelper == null) {
            getHelper = new WBRuleGetHelper(this.getView(), this, extControlLockDomain);
        }
        return getHelper;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Registers the toolbars so beforeItemClick and itemClick receive their items, and the two
        // extension-panel buttons for click.
        this.addItemClickListeners("bar_main", "advcontoolbarap", "tbar_bizrule");
        this.getEventHandler().initialize();
        this.addClickListeners("button_down_extclose", "button_up_extclose");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A non-blank id opens a stored rule; a blank one creates a new rule from the template.
        String ruleId = this.getView().getFormShowParameter().getCustomParam(CustParam_RuleId);
        if (StringUtils.isNotBlank(ruleId)) {
            // 打开已有规则
            WriteBackRuleReader reader = new WriteBackRuleReader();
            ruleMetadata = reader.loadMeta(ruleId, false);
        } else {
            // 从模板创建新规则
            WriteBackRuleTemplate template = new WriteBackRuleTemplate();
            ruleMetadata = template.CreateBlankRule();
            // A new rule is owned by the current user's ISV.
            ruleMetadata.setIsv(RuleIsvHelper.getUserIsv());
            // Both values are cached because the form parameter carries no id for a new rule, and
            // getRuleIsv needs them later.
            this.getView().getPageCache().put(CustParam_RuleId, ruleMetadata.getId());
            this.getView().getPageCache().put(NEW_WRITE_BACK_RULE_ISV, ruleMetadata.getIsv());
        }
        // 将规则的RuleElement定义，赋给表单
        // Copies the rule element into the form fields before devtype and masterid are set on the
        // model.
        getSetHelper().setRule(ruleMetadata.getRuleElement());
        this.getModel().setValue("devtype", ruleMetadata.getDevType());
        this.getModel().setValue("masterid", ruleMetadata.getMasterId());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String currentIsv = RuleIsvHelper.getUserIsv();
        boolean isKingdee = RuleIsvHelper.isKindeeIsv();

        // A Kingdee user adopts a rule with a blank ISV, so the comparison below treats it as
        // their own.
        if (isKingdee && StringUtils.isBlank(ruleMetadata.getIsv())) {
            ruleMetadata.setIsv(currentIsv);
        }
        // ADDNEW gives full editing; a rule owned by another ISV switches to EDIT, shows the
        // lblisv notice and disables the "enable" field.
        BillOperationStatus status = BillOperationStatus.ADDNEW;
        if (!StringUtils.equals(currentIsv, ruleMetadata.getIsv())) {
            // 不是自己开发的规则，只能修改状态
            status = BillOperationStatus.EDIT;
            // 显示ISV，并禁用相关控件
            Label lblIsv = this.getView().getControl("lblisv");
            lblIsv.setText(ResManager.loadKDString("本规则由其他开发商发布，请勿直接改动；可以扩展一个新分支后修改", "WriteBackRuleEdit_0", BOS_DESIGNER_PLUGIN));
            this.getView().setEnable(false, "enable");
        }
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        // Replaces any pending setFormStatus client action with the status chosen above.
        clientViewProxy.removeAction("setFormStatus");
        clientViewProxy.addAction("setFormStatus", status.getValue());
        this.getView().setVisible(status == BillOperationStatus.EDIT, "lblisv");
        // 将规则保存在缓存中
        putRuleToCache(ruleMetadata);

        extControlEditDomain.visitExtControlButton(this.getView());

        // 判断该规则是否是当前用户创建
        if (!checkUserNewRule(ruleMetadata)) {
            extControlLockDomain.lockControls(this.getView());
        }
    }

    /**
     * 判断是否是用户自己创建的新规则，如果是新创建规则，用户可以修改所有参数，否则，只能修改启用状态
     */
    private boolean checkUserNewRule(WriteBackRuleMetadata ruleMetadata) {
        // Walks up the parent chain. For example, branch B with parent A, where A has no parent
        // and ISV "x", gives true; if A's ISV is "kingdee" it gives false.
        if (StringUtils.isBlank(ruleMetadata.getParentId()) && !"kingdee".equals(ruleMetadata.getIsv())) {
            // 基础规则，不是kingdee创建的，都可以进行修改
            return true;
        } else {
            if (StringUtils.isNotBlank(ruleMetadata.getParentId())) {
                // 分支规则，按父规则判断
                String ruleId = ruleMetadata.getParentId();
                if (StringUtils.isNotBlank(ruleId)) {
                    WriteBackRuleReader reader = new WriteBackRuleReader();
                    WriteBackRuleMetadata metadata = reader.loadMeta(ruleId, false);
                    return checkUserNewRule(metadata);
                }
            }
        }
        return false;
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Runs before any toolbar item handler, so clicks on locked extension controls can be
        // stopped with a tip.
        extControlLockDomain.stopAndTipsButton(evt, this.getView());
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Save is handled here; every other toolbar item goes to the event handler.
        if (evt.getItemKey().equalsIgnoreCase("btnsave")) {
            doSave();
        } else {
            this.getEventHandler().itemClick(evt);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        this.getEventHandler().click(evt);

        Control source = (Control) evt.getSource();
        // The clicked control's key is also offered to the extension-control domain after the
        // event handler has run.
        extControlEditDomain.clickExtControlButton(this, source.getKey());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        this.getEventHandler().closedCallBack(closedCallBackEvent);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        this.getEventHandler().propertyChanged(e);
    }


    /**
     * 保存反写规则
     */
    private void doSave() {
        // Saving is refused while the platform is deploying.
        if (EnvTypeHelper.isDeploying()) {
            this.getView().showMessage(ResManager.loadKDString("平台正在进行系统升级，请稍后再试。", "FormController_9", "bos-form-mvc"));
            return;
        }
        // Works on a fresh object deserialized from the page cache, so the cached JSON stays the
        // pre-save version until it is rewritten.
        WriteBackRuleMetadata ruleMetadata = getRuleFromCache();
        if (ruleMetadata == null) {
            this.getView().showTipNotification(ResManager.loadKDString("规则元数据为空", "WriteBackRuleEdit_10", BOS_DESIGNER_PLUGIN));
            return;
        }
        // 获取数据，放入ruleElement
        // Copies the current form values into the rule element before it is validated.
        getGetHelper().getRule(ruleMetadata.getRuleElement());
        // 校验
        if (!checkRule(ruleMetadata.getRuleElement())) {
            return;
        }
        ruleMetadata.setModifierId(RequestContext.get().getUserId());
        ruleMetadata.setModifyDate(new Date());
        // Strips parameters that equal the global defaults, so only deviations are written.
        compareDefaultValues(ruleMetadata);
        // 保存反写规则
        Map<String, Object> saveResult = WriteBackRuleWriter.save(ruleMetadata);
        // The writer reports its outcome through the "success" and "message" map entries; a
        // non-blank message overrides the default notification text.
        boolean success = (boolean) saveResult.get("success");
        String message = (String) saveResult.get("message");

        if (success) {
            // Logging must run before putRuleToCache, because writeBotpMetaLog reads the cache as
            // the previous version; the other order would compare the rule with itself.
            writeLog(ruleMetadata);
            if (StringUtils.isNotBlank(message)) {
                this.getView().showSuccessNotification(message);
            } else {
                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "WriteBackRuleEdit_1", BOS_DESIGNER_PLUGIN));
            }
            // 保存成功后返回数据给父页面
            this.getView().returnDataToParent(true);
            // Refreshes the snapshot so the next save in this form diffs against this saved
            // version.
            this.putRuleToCache(ruleMetadata);
        } else {
            if (StringUtils.isNotBlank(message)) {
                this.getView().showTipNotification(message);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("保存失败。", "WriteBackRuleEdit_2", BOS_DESIGNER_PLUGIN));
            }
        }
    }

    /**
     * 移除与默认值相同的扩展控制参数
     */
    private static void compareDefaultValues(WriteBackRuleMetadata ruleMetadata) {
        // Defaults come from the global write-back extension-control configuration; each rule
        // element is compared only against defaults of its own type and model.
        List<ExtControlElement> defaultElements = ConvertConfigToModel.convertWbGlobalConfig();
        if (ruleMetadata.getRuleElement() != null) {
            List<ExtControlElement> extElements = ruleMetadata.getRuleElement().getExtElements();
            for (ExtControlElement extElement : extElements) {
                int type = extElement.getType();
                int modelType = extElement.getModelType();
                List<ExtControlParam.Param> params = extElement.getExtControlParam().getParams();
                // Elements without parameters have nothing to strip; they are dropped later by the
                // removeIf at the end.
                if (params == null || params.size() == 0) {
                    continue;
                }
                // Model types with no matching enum value are left untouched.
                ExtControlModelEnum extControlModelEnum = ExtControlModelEnum.searchByType(modelType);
                if (extControlModelEnum == null) {
                    continue;
                }
                // For the first three models, a global-condition element is compared with
                // global-condition defaults and any other type with multiselect defaults. The
                // formula and business-rule models compare against a single entry field instead.
                switch (extControlModelEnum) {
                    case BASE_INFO_WB:
                        if (type == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType()) {
                            removeElement(defaultElements, ExtControlElement.TypeEnum.GLOBAL_CONDITION, ExtControlModelEnum.BASE_INFO_WB, params);
                        } else {
                            removeElement(defaultElements, ExtControlElement.TypeEnum.MULTISELECT_CONDITION, ExtControlModelEnum.BASE_INFO_WB, params);
                        }
                        break;
                    case REWRITE_FORMULA_WB:
                        if (type == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType()) {
                            removeElement(defaultElements, ExtControlElement.TypeEnum.GLOBAL_CONDITION, ExtControlModelEnum.REWRITE_FORMULA_WB, params);
                        } else {
                            removeElementByDyn(defaultElements, ExtControlModelEnum.REWRITE_FORMULA_WB, params, "rewrite_formula_entry");
                        }
                        break;
                    case BUSINESS_RULE_WB:
                        if (type == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType()) {
                            removeElement(defaultElements, ExtControlElement.TypeEnum.GLOBAL_CONDITION, ExtControlModelEnum.BUSINESS_RULE_WB, params);
                        } else {
                            removeElementByDyn(defaultElements, ExtControlModelEnum.BUSINESS_RULE_WB, params, "business_rule_entry");
                        }
                        break;
                    // Close-source and excess-check elements are only stripped when they are
                    // multiselect conditions.
                    case CLOSE_SOURCE_WB:
                        if (type == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()) {
                            removeElement(defaultElements, ExtControlElement.TypeEnum.MULTISELECT_CONDITION, ExtControlModelEnum.CLOSE_SOURCE_WB, params);
                        }
                        break;
                    case EXCESS_CHECK_WB:
                        if (type == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()) {
                            removeElement(defaultElements, ExtControlElement.TypeEnum.MULTISELECT_CONDITION, ExtControlModelEnum.EXCESS_CHECK_WB, params);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Removes elements whose parameter list is missing or became empty after stripping.
            extElements.removeIf(extElement -> extElement.getExtControlParam().getParams() == null || extElement.getExtControlParam().getParams().size() == 0);
        }
    }

    // 单据体参数：移除与默认单据体字段参数一致的参数
    private static void removeElementByDyn(List<ExtControlElement> defaultElements, ExtControlModelEnum modelEnum, List<ExtControlParam.Param> params, String entryKey) {
        // Keeps only multiselect defaults of the given model.
        List<ExtControlElement> matchingDefaults = defaultElements.stream().filter(extControlElement ->
                extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()).filter(extControlElement ->
                extControlElement.getModelType() == modelEnum.getType()).collect(Collectors.toList());

        // A parameter is removed when any default parameter keyed entryKey has equal enable,
        // noDelete and mustInput flags; the parameter's own key is not compared. For example, a
        // param with flags (true, false, false) is removed when the "rewrite_formula_entry"
        // default has the same flags.
        params.removeIf(param -> {
            for (ExtControlElement defaultE : matchingDefaults) {
                List<ExtControlParam.Param> defaultParams = (defaultE).getExtControlParam().getParams();
                for (ExtControlParam.Param defaultParam : defaultParams) {
                    // 单据体参数
                    if (StringUtils.equals(entryKey, defaultParam.getKey())) {
                        if (param.isEnable() == defaultParam.isEnable() && param.isNoDelete() == defaultParam.isNoDelete() && param.isMustInput() == defaultParam.isMustInput()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        });

    }

    private static void removeElement(List<ExtControlElement> defaultElements, ExtControlElement.TypeEnum typeEnum, ExtControlModelEnum modelEnum, List<ExtControlParam.Param> params) {
        // Keeps only defaults of the given type and model; params are edited in place.
        List<ExtControlElement> matchingDefaults = defaultElements.stream().filter(extControlElement ->
                extControlElement.getType() == typeEnum.getType()).filter(extControlElement ->
                extControlElement.getModelType() == modelEnum.getType()).collect(Collectors.toList());
        // A parameter is removed when a default with the same key has equal enable, mustInput and
        // noDelete flags. For example, key "k" with (true, false, true) against default "k" with
        // (true, false, true) is removed, while (true, true, true) is kept.
        params.removeIf(param -> {
            for (ExtControlElement defaultE : matchingDefaults) {
                List<ExtControlParam.Param> defaultParams = (defaultE).getExtControlParam().getParams();
                for (ExtControlParam.Param defaultParam : defaultParams) {
                    String defaultParamKey = defaultParam.getKey();
                    if (StringUtils.equals(param.getKey(), defaultParamKey)) {
                        if (param.isEnable() == defaultParam.isEnable() && param.isMustInput() == defaultParam.isMustInput() && param.isNoDelete() == defaultParam.isNoDelete()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        });
    }

    /**
     * 规则校验
     */
    private boolean checkRule(WriteBackRuleElement rule) {
        // 源单或目标单未设置时提示
        if (StringUtils.isBlank(rule.getSourceEntityNumber())) {
            // Source and target are checked first, and the first missing one stops validation with
            // its own tip.
            this.getView().showTipNotification(ResManager.loadKDString("请设置源单", "WriteBackRuleEdit_3", BOS_DESIGNER_PLUGIN));
            return false;
        }
        if (StringUtils.isBlank(rule.getTargetEntityNumber())) {
            this.getView().showTipNotification(ResManager.loadKDString("请设置目标单", "WriteBackRuleEdit_4", BOS_DESIGNER_PLUGIN));
            return false;
        }

        // Rules that are not normal skip the full check and may be saved.
        if (rule.isNormual() == false) {
            // 非正常规则，不检查
            return true;
        }

        CheckResult checkResult = new CheckResult();
        // check fills checkResult with any problems; a passing result lets the save continue.
        rule.check(null, checkResult);
        if (checkResult.isPass()) {
            return true;
        }

        // 返回检查错误报告
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_rulecheckreport");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(ResManager.loadKDString("规则启用检查失败，不允许保存。", "WriteBackRuleEdit_5", BOS_DESIGNER_PLUGIN));
        String json = SerializationUtils.toJsonString(checkResult);
        showParameter.setCustomParam("checkresult", json);

        this.getView().showForm(showParameter);
        return false;
    }

    /**
     * 将规则元数据存入缓存
     */
    private void putRuleToCache(WriteBackRuleMetadata ruleMetadata) {
        WriteBackRuleTemplate template = new WriteBackRuleTemplate();
        // Serialized through the template; the "rule" key is shared with getRuleFromCache.
        String json = template.serializeToJSONString(ruleMetadata, null);
        this.getPageCache().put("rule", json);
    }

    /**
     * 从缓存中读取规则元数据
     */
    private WriteBackRuleMetadata getRuleFromCache() {
        String json = this.getPageCache().get("rule");
        // Null when nothing was cached; doSave then shows a tip instead of saving.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        WriteBackRuleTemplate template = new WriteBackRuleTemplate();
        return template.deserializeFromJSONString(json, null);
    }

    /**
     * 记录反写规则操作日志
     */
    private void writeLog(WriteBackRuleMetadata rule) {
        if (rule == null) {
            return;
        }
        ILogService logService = ServiceFactory.getService(ILogService.class);
        List<AppLogInfo> appLogInfoList = new ArrayList<>(10);

        MainEntityType targetMainType = null;

        // The log's application is taken from the target entity's business app.
        targetMainType = EntityMetadataCache.getDataEntityType(rule.getRuleElement().getTargetEntityNumber());
        OpLogAppInfo logInfo = new OpLogAppInfo();
        logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
        String appNumber = targetMainType == null ? "" : targetMainType.getBizAppNumber();
        // appId stays " " when there is no app number, the lookup returns null or it throws
        // KDException; the exception is logged and not rethrown.
        String appId = " ";
        if (StringUtils.isNotEmpty(appNumber)) {
            try {
                AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
                if (null != appInfo) {
                    appId = appInfo.getId();
                }
            } catch (KDException e) {
                log.error(e);
            }
        }

        logInfo.setBizAppID(appId);
        logInfo.setBizObjID("botp_writebackrule");
        // The operation log uses org 0 and the current request's user, client type and IP.
        logInfo.setOrgID(0L);
        logInfo.setOpTime(TimeServiceHelper.now());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("保存", "WriteBackRuleEdit_14", BOS_DESIGNER_PLUGIN);
        logInfo.setOpName("save", opNameBridge);
        // The rule id serves as the bill number and fills the %1$s placeholder of the description.
        logInfo.setModifyBillNo(rule.getId());
        MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("反写规则(%1$s)，保存成功", "WriteBackRuleEdit_8", BOS_DESIGNER_PLUGIN);
        logInfo.setOpDesc(opDescBridge, rule.getId());
        appLogInfoList.add(logInfo);
        logService.addBatchLog(appLogInfoList);

        // 写元数据日志
        writeBotpMetaLog(rule);
    }

    /**
     * 记录反写规则元数据日志
     */
    private void writeBotpMetaLog(WriteBackRuleMetadata rule) {
        int metaLogType = MetaLogType.BotpSave.getValue();

        boolean isNeedInit = false;
        StringBuilder remarkBuilder = new StringBuilder(ResManager.loadKDString("反写规则", "WriteBackRuleEdit_11", BOS_DESIGNER_PLUGIN));
        WriteBackRuleMetadata oldRule = getRuleFromCache();
        // No cached rule, or one whose source and target numbers are both null, counts as a new
        // rule; anything else counts as a modification.
        if (oldRule == null || (oldRule.getRuleElement().getSourceEntityNumber() == null && oldRule.getRuleElement().getTargetEntityNumber() == null)) {
            // 如果缓存的规则是空，一般是新增场景
            remarkBuilder.append(ResManager.loadKDString("_新增", "WriteBackRuleEdit_13", BOS_DESIGNER_PLUGIN));
        } else {
            // 缓存的规则不是空，一般是修改场景
            isNeedInit = true;
            remarkBuilder.append(ResManager.loadKDString("_修改", "WriteBackRuleEdit_12", BOS_DESIGNER_PLUGIN));
        }

        WriteBackRuleTemplate template = new WriteBackRuleTemplate();
        long logId = DB.genGlobalLongId();
        String metaId = rule.getId();
        // The metadata number joins source and target, for example "srcbill-tarbill".
        String metaNumber = rule.getRuleElement().getSourceEntityNumber() + "-" + rule.getRuleElement().getTargetEntityNumber();
        MetadataLogService logService = ServiceFactory.getService(MetadataLogService.class);

        // 修改场景下，若当前metaId尚无日志，先以修改前的规则记录初始日志
        if (isNeedInit && CollectionUtils.isEmpty(logService.queryMetaIds(Stream.of(metaId).collect(Collectors.toList())))) {
            long initLogId = DB.genGlobalLongId();
            logService.addBotpMetaLog(metaId, metaNumber,
                    template.buildDiffXml(oldRule, null, false),
                    MetaLogType.BotpInit.getValue(), initLogId, rule.getBizappId(), remarkBuilder.toString());
        }

        // The save entry diffs the saved rule and shares the remark built above.
        logService.addBotpMetaLog(metaId, metaNumber,
                template.buildDiffXml(rule, null, false),
                metaLogType, logId, rule.getBizappId(), remarkBuilder.toString());
    }
}
