/*
 * Reads the designer form back into a conversion rule, tab by tab, the reverse of SetRuleHelper.
 * Items that were already in the rule (field mappings, bill type mappings, conditions, business rules,
 * plug-ins, attachment mappings) keep their developer (ISV); items added on the form get the current
 * user's. A field mapping row counts only when it has a source field or a formula. The
 * extension-control elements come back from the page cache, where the ext-close panel leaves them.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.designer.botp.common.RuleFormConst;
import kd.bos.designer.botp.extcontrol.domain.ExtControlLockDomain;
import kd.bos.designer.botp.extcontrol.helper.DataHelper;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.AttachmentPanelMapItem;
import kd.bos.entity.botp.BillTypeMapItem;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.GroupByMode;
import kd.bos.entity.botp.GroupByPolicy;
import kd.bos.entity.botp.LinkEntityPolicy;
import kd.bos.entity.botp.LinkRecordType;
import kd.bos.entity.botp.OptionPolicy;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.IFormView;
import kd.bos.form.control.FilterGrid;
import kd.bos.metadata.botp.common.RuleIsvHelper;

/**
 * Holds the designer view and the plugin. The plugin is used only to get the source main type
 * through its form helper.
 */
class GetRuleHelper implements RuleFormConst {
    private IFormView view;
    private ConvertRuleEdit plugin;

    public GetRuleHelper(IFormView view, ConvertRuleEdit plugin, ExtControlLockDomain extControlLockDomain) {
        this.view = view;
        this.plugin = plugin;
    }

    private IDataModel getModel() {
        return view.getModel();
    }

    /**
     * Only Boolean.TRUE counts as true; a null or non-Boolean value reads as false.
     */
    private boolean bool(String key) {
        return Boolean.TRUE.equals(getModel().getValue(key));
    }

    /**
     * A null value stays null; any other value is turned into its toString form.
     */
    private String text(String key) {
        Object value = getModel().getValue(key);
        return value == null ? null : value.toString();
    }

    /**
     * 从界面读取规则
     */
    public ConvertRuleElement getRule(ConvertRuleElement rule) {
        // A LocaleString replaces the whole name. A plain value sets only the current locale's
        // text and keeps the other languages.
        Object name = getModel().getValue(FMuliLangName);
        if (name instanceof LocaleString) {
            rule.setName((LocaleString) name);
        } else if (name != null) {
            rule.getName().setLocaleValue(name.toString());
        }
        rule.setEnabled(bool(FEnabled));
        rule.setVisibled(bool(FVisibled));
        rule.setVisibledCtrl(bool(FVisibledCtrl));
        rule.setDrawVisibled(bool(FDrawVisibled));
        rule.setAutoSave(bool(FAutoSave));
        rule.setBillPush(bool(FBillPush));
        String runCondition = text(FRunCondition);
        // A blank run condition gives an empty CRCondition rather than null.
        rule.setRunCondition(StringUtils.isBlank(runCondition) ? new CRCondition()
                : SerializationUtils.fromJsonString(runCondition, CRCondition.class));
        // Each reader writes into the rule's own policy objects. The readers that rebuild lists
        // first collect the ISVs of the existing items, so they must run on the rule as loaded.
        getLinkEntity(rule.getLinkEntityPolicy());
        getBillTypeMapPolicy(rule);
        getAttachmentMap(rule);
        getFieldMap(rule);
        getGroupBy(rule.getGroupByPolicy());
        getDataRange(rule);
        getBizRules(rule);
        getPlugins(rule);
        getOptions(rule.getOptionPolicy());
        rule.setExtElements(new DataHelper().getExtControlElements(view));
        return rule;
    }

    private void getLinkEntity(LinkEntityPolicy policy) {
        policy.setTargetEntryKey(text(F_LK_TargetEntryKey));
        policy.setTargetSubEntryKey(text(F_LK_TargetSubEntryKey));
        policy.setSourceEntryKey(text(F_LK_SourceEntryKey));
        policy.setSourceSubEntryKey(text(F_LK_SourceSubEntryKey));
        // The checkbox maps to only two link record types: Link or None.
        policy.setLinkRecordType(bool(F_LK_LinkRecord) ? LinkRecordType.Link : LinkRecordType.None);
        policy.setSourceLayout(text(F_LK_SourceLayout));
        policy.setTargetLayout(text(F_LK_Targetlayout));
        policy.setAllowCrossEntityMapping(bool(FAllowCrossEntityMapping));
    }

    /**
     * 源单关联的实体：单据头、关联的单据体与子单据体
     */
    public HashSet<String> getSourceLinkEntitys() {
        // Holds the source main entity's name plus the source entry and sub-entry keys when they
        // are not blank. The set drops duplicates. Without a source type, only the entry keys are
        // added.
        HashSet<String> entities = new HashSet<>();
        MainEntityType srcMainType = plugin.getRuleFormHelper().getSrcMainType();
        if (srcMainType != null) {
            entities.add(srcMainType.getName());
        }
        for (String key : new String[] { F_LK_SourceEntryKey, F_LK_SourceSubEntryKey }) {
            if (StringUtils.isNotBlank(text(key))) {
                entities.add(text(key));
            }
        }
        return entities;
    }

    /**
     * 单据类型映射
     */
    public void getBillTypeMapPolicy(ConvertRuleElement rule) {
        Map<String, String> isvs = isvs(rule.getBillTypeMapPolicy().getItems(), BillTypeMapItem::getId,
                BillTypeMapItem::getIsv);
        List<BillTypeMapItem> items = new ArrayList<>();
        for (DynamicObject row : getModel().getEntryEntity(Entity_BillTypeMap)) {
            String source = row.getString(F_BT_SourceBillType);
            String target = row.getString(F_BT_TargetBillType);
            // A row that lacks either bill type is skipped. Long.valueOf throws on text that is
            // not numeric.
            if (StringUtils.isBlank(source) || StringUtils.isBlank(target)) {
                continue;
            }
            BillTypeMapItem item = new BillTypeMapItem();
            String id = row.getString(F_BT_BillTypeMapItemId);
            // A new row gets a fresh Uuid16 id. That id matches no old item, so isv() gives it the
            // current user's developer.
            item.setId(StringUtils.isBlank(id) ? Uuid16.create().toString() : id);
            item.setSourceBillTypeId(Long.valueOf(source));
            item.setTargetBillTypeId(Long.valueOf(target));
            item.setIsv(isv(isvs.get(item.getId())));
            items.add(item);
        }
        rule.getBillTypeMapPolicy().setItems(items);
    }

    private void getAttachmentMap(ConvertRuleElement rule) {
        // Attachment maps are keyed by target panel. Unlike other grids, every row is kept, even
        // one with blank panels.
        Map<String, String> isvs = isvs(rule.getAttachmentPanelMapPolicy().getItems(),
                AttachmentPanelMapItem::getTargetAttachmentPanel, AttachmentPanelMapItem::getIsv);
        List<AttachmentPanelMapItem> items = new ArrayList<>();
        for (DynamicObject row : getModel().getEntryEntity(Entity_AttachmentPanelMap)) {
            AttachmentPanelMapItem item = new AttachmentPanelMapItem();
            item.setSourceAttachmentPanel(row.getString(F_BT_SourceAttachmentPanel));
            item.setTargetAttachmentPanel(row.getString(F_BT_TargetAttachmentPanel));
            item.setIsv(isv(isvs.get(item.getTargetAttachmentPanel())));
            items.add(item);
        }
        rule.getAttachmentPanelMapPolicy().setItems(items);
    }

    /**
     * 字段映射：有源单字段或公式的行
     */
    private void getFieldMap(ConvertRuleElement rule) {
        Map<String, String> isvs = isvs(rule.getFieldMapPolicy().getFieldMaps(), FieldMapItem::getTargetFieldKey,
                FieldMapItem::getIsv);
        List<FieldMapItem> items = new ArrayList<>();
        for (DynamicObject row : getModel().getEntryEntity(Entity_FieldMap)) {
            // The convert type is matched against the string form of each enum value. A blank or
            // unknown value falls back to SourceField.
            String convertType = row.getString(F_FM_ConvertType);
            FieldConvertType type = FieldConvertType.SourceField;
            for (FieldConvertType t : FieldConvertType.values()) {
                if (String.valueOf(t.getValue()).equals(convertType)) {
                    type = t;
                }
            }
            String sourceField = row.getString(F_FM_SourceField);
            String formula = row.getString(F_FM_FieldFormula);
            // A row counts only if it has the input its type needs: SourceField needs a source
            // field, and every other type needs formula text. For example, a formula row that has
            // a source field but a blank formula is dropped.
            if (type == FieldConvertType.SourceField ? StringUtils.isBlank(sourceField) : StringUtils.isBlank(formula)) {
                continue;
            }
            FieldMapItem item = new FieldMapItem();
            item.setTargetFieldKey(row.getString(F_FM_TargetField));
            item.setConvertType(type);
            if (type == FieldConvertType.SourceField) {
                item.setSourceFieldKey(sourceField);
            } else if (type == FieldConvertType.ByCondition) {
                item.setValByCondiionsString(formula);
            } else {
                item.setFormula(SerializationUtils.fromJsonString(formula, CRFormula.class));
            }
            // The ISV is kept when the same target field key was mapped before.
            item.setIsv(isv(isvs.get(item.getTargetFieldKey())));
            items.add(item);
        }
        rule.getFieldMapPolicy().setFieldMaps(items);
    }

    private void getGroupBy(GroupByPolicy policy) {
        // There are three grouping levels (bill header, entry, sub-entry), and each has its own
        // mode combo and field grid.
        policy.setGroupByMode(groupByMode(GBillCombo));
        policy.setGroupByField(groupByFields(GBillEntry, GBillKey));
        policy.setGroupByMode2(groupByMode(GEntryCombo));
        policy.setGroupByField2(groupByFields(GEntry, GEntryKey));
        policy.setGroupByMode3(groupByMode(GSubEntryCombo));
        policy.setGroupByField3(groupByFields(GSubEntry, GSubEntryKey));
    }

    /**
     * A value that matches no mode, null included, gives NotGroupBy.
     */
    private GroupByMode groupByMode(String comboKey) {
        String value = text(comboKey);
        for (GroupByMode mode : GroupByMode.values()) {
            if (String.valueOf(mode.getValue()).equals(value)) {
                return mode;
            }
        }
        return GroupByMode.NotGroupBy;
    }

    /**
     * Joins the non-blank field keys with commas: rows "a", "", "b" give "a,b", and an empty grid
     * gives "".
     */
    private String groupByFields(String entryKey, String fieldKey) {
        List<String> fields = new ArrayList<>();
        for (DynamicObject row : getModel().getEntryEntity(entryKey)) {
            if (StringUtils.isNotBlank(row.getString(fieldKey))) {
                fields.add(row.getString(fieldKey));
            }
        }
        return String.join(",", fields);
    }

    /**
     * 数据范围：过滤表格的条件与高级条件
     */
    private void getDataRange(ConvertRuleElement rule) {
        FilterGrid filterGrid = view.getControl(FilterGrid);
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        CRCondition condition = new CRCondition();
        MainEntityType srcMainType = plugin.getRuleFormHelper().getSrcMainType();
        // The script is built only when the grid has rows and the source type is known. Otherwise
        // an empty condition replaces the old one.
        if (filterCondition != null && !filterCondition.getFilterRow().isEmpty() && srcMainType != null) {
            String[] scripts = new FilterBuilder(srcMainType, filterCondition).buildFilterScript();
            condition.setFilterCondition(filterCondition);
            condition.setExpression(scripts[0]);
            condition.setExprDesc(scripts[1]);
        }
        rule.getFilterPolicy().setCondition(condition);
        Map<String, String> isvs = isvs(rule.getFilterPolicy().getConditionList(), CRCondition::getId, CRCondition::getIsv);
        List<CRCondition> conditions = new ArrayList<>();
        // With the advanced switch off, the condition list becomes empty and the grid is ignored.
        if (bool(btn_Advanced_Conditions)) {
            for (DynamicObject row : getModel().getEntryEntity(Advanced_Filter)) {
                String json = row.getString(Advanced_Filter_JSON);
                if (StringUtils.isBlank(json)) {
                    continue;
                }
                CRCondition advCondition = SerializationUtils.fromJsonString(json, CRCondition.class);
                // The row's enable flag overrides the flag stored in the JSON.
                advCondition.setEnabled(row.getBoolean(Advanced_Filter_Enable));
                advCondition.setIsv(isv(isvs.get(advCondition.getId())));
                conditions.add(advCondition);
            }
        }
        rule.getFilterPolicy().setConditionList(conditions);
    }

    private void getBizRules(ConvertRuleElement rule) {
        Map<String, String> isvs = isvs(rule.getBizRulePolicy().getActions(), CRBizRuleElement::getId,
                CRBizRuleElement::getIsv);
        List<CRBizRuleElement> actions = new ArrayList<>();
        for (DynamicObject row : getModel().getEntryEntity(Entity_BizRule)) {
            String json = row.getString(F_BR_BizRuleItem);
            if (StringUtils.isNotBlank(json)) {
                CRBizRuleElement bizRule = SerializationUtils.fromJsonString(json, CRBizRuleElement.class);
                bizRule.setIsv(isv(isvs.get(bizRule.getId())));
                actions.add(bizRule);
            }
        }
        rule.getBizRulePolicy().setActions(actions);
    }

    private void getPlugins(ConvertRuleElement rule) {
        Map<String, String> isvs = isvs(rule.getPlugInPolicy().getPlugins(), CRPlugin::getClassName, CRPlugin::getIsv);
        List<CRPlugin> plugins = new ArrayList<>();
        for (DynamicObject row : getModel().getEntryEntity(Entity_Plugin)) {
            // getPlugRow returns null for a row without a class name, so such rows are dropped.
            // The ISVs are keyed by class name.
            CRPlugin plugIn = PlugPolicyHelper.getPlugRow(row);
            if (plugIn != null) {
                plugIn.setIsv(isv(isvs.get(plugIn.getClassName())));
                plugins.add(plugIn);
            }
        }
        rule.getPlugInPolicy().setPlugins(plugins);
    }

    private void getOptions(OptionPolicy option) {
        option.setPushMutex(bool(F_OP_PUSH_MUTEX));
        option.setPushOneTime(bool(F_OP_PUSH_ONETIME));
        option.setCheckBaseEnable(bool(F_OP_CHECK_BASE_ENABLE));
        // The field list is kept only while the check is on; otherwise it is cleared to null.
        option.setCheckBaseEnableFields(option.isCheckBaseEnable() ? text(F_OP_MUL_COMBO_BASE_ENABLE) : null);
        option.setCreateReport(bool(F_OP_CREATE_REPORT));
        // The dates are cast directly; an empty field gives null.
        option.setReportStartTime((Date) getModel().getValue(F_OP_REPORT_START_TIME));
        option.setReportEndTime((Date) getModel().getValue(F_OP_REPORT_END_TIME));
        option.setConvertSnapshot(bool(F_OP_CONVERTSNAPSHOT));
        option.setWithoutTrim(bool(F_OP_WITHOUTTRIM));
    }

    /**
     * 规则中已有项的开发商，按项的标识
     */
    private static <T> Map<String, String> isvs(List<T> items, Function<T, String> key, Function<T, String> isv) {
        Map<String, String> isvs = new HashMap<>();
        for (T item : items) {
            isvs.put(key.apply(item), isv.apply(item));
        }
        return isvs;
    }

    /**
     * 已有的项保留原开发商，新增的项属于当前开发商
     */
    private static String isv(String oldIsv) {
        // A blank or null old ISV means the item is new, so it gets the current user's developer.
        return StringUtils.isBlank(oldIsv) ? RuleIsvHelper.getUserIsv() : oldIsv;
    }
}
