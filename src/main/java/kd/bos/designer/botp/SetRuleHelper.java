/*
 * Writes a conversion rule onto the designer form, tab by tab: the base information, the link
 * entities, the bill type and attachment mappings, the field mapping (one row per field of the target
 * bill, mapped or not), the group-by fields, the data range, the business rules, the plug-ins and the
 * options. The rule's extension-control elements go into the page cache, where the ext-control models
 * and the panel read them, together with the map from target field to field mapping row. Values are
 * set in an order that lets the form's own change handlers run without undoing them: a combo before
 * the entries it governs, an entry key before its sub-entry key, a convert type before its source
 * field or formula. The other public methods fill the combos and mend the form after a user's edit.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.common.RuleFormConst;
import kd.bos.designer.botp.extcontrol.domain.ExtControlEditDomain;
import kd.bos.designer.botp.extcontrol.domain.ExtControlLockDomain;
import kd.bos.designer.botp.extcontrol.helper.DataHelper;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.AttachmentPanelMapItem;
import kd.bos.entity.botp.BillTypeMapItem;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.GroupByPolicy;
import kd.bos.entity.botp.LinkEntityPolicy;
import kd.bos.entity.botp.LinkRecordType;
import kd.bos.entity.botp.OptionPolicy;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.form.IFormView;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.treebuilder.FilterFieldBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;

/**
 * Form keys come from RuleFormConst. The source and target entity types are taken from the
 * plugin's rule form helper each time they are needed, not kept here.
 */
class SetRuleHelper implements RuleFormConst {
    /**
     * 目标字段到字段映射行号的页面缓存
     */
    static final String ALL_FIELD_KEY_MAP = "allFieldKeyMap";
    private IFormView view;
    private ConvertRuleEdit plugin;

    public SetRuleHelper(IFormView view, ConvertRuleEdit plugin, ExtControlLockDomain extControlLockDomain,
            ExtControlEditDomain extControlEditDomain) {
        this.view = view;
        this.plugin = plugin;
    }

    private IDataModel getModel() {
        return view.getModel();
    }

    /**
     * 设置各页签的帮助说明
     */
    public static void setHelpText(IFormView view) {
        // Each pair is a label control key and its localized text. The loop below puts each text
        // on the label with that key.
        String[][] helps = {
                { FHelp_Base, ResManager.loadKDString("设置规则名称、启用条件和运行时是否可见。", "SetRuleHelper_0", BOS_BOTP_FORMPLUGIN) },
                { FHelp_LinkEntity, ResManager.loadKDString("按所选的源单与目标单实体记录上下游关联。", "SetRuleHelper_1", BOS_BOTP_FORMPLUGIN) },
                { FHelp_BillTypeMap, ResManager.loadKDString("源单的单据类型转换为目标单的单据类型。", "SetRuleHelper_2", BOS_BOTP_FORMPLUGIN) },
                { FHelp_FieldMap, ResManager.loadKDString("目标单字段取源单字段、公式、条件取值或固定值。", "SetRuleHelper_3", BOS_BOTP_FORMPLUGIN) },
                { FHelp_GroupBy, ResManager.loadKDString("按所选字段分单，或合并单据体、子单据体行。", "SetRuleHelper_4", BOS_BOTP_FORMPLUGIN) },
                { FHelp_Filter, ResManager.loadKDString("只有满足条件的源单数据才能转换。", "SetRuleHelper_5", BOS_BOTP_FORMPLUGIN) },
                { FHelp_BizRule, ResManager.loadKDString("转换后对目标单执行的业务规则。", "SetRuleHelper_6", BOS_BOTP_FORMPLUGIN) },
                { FHelp_Plug, ResManager.loadKDString("转换过程中执行的插件。", "SetRuleHelper_7", BOS_BOTP_FORMPLUGIN) } };
        for (String[] help : helps) {
            Label label = view.getControl(help[0]);
            label.setText(help[1]);
        }
    }

    /**
     * 把规则显示到界面上
     */
    public void setRule(ConvertRuleElement rule) {
        // setRule writes the base information first and then each tab in turn. The ext-control
        // elements are refreshed last through a new DataHelper.
        IDataModel model = getModel();
        model.setValue(FId, rule.getId());
        model.setValue(FMuliLangName, rule.getName());
        model.setValue(FEnabled, rule.isEnabled());
        model.setValue(FVisibled, rule.isVisibled());
        model.setValue(FVisibledCtrl, rule.isVisibledCtrl());
        model.setValue(FDrawVisibled, rule.isDrawVisibled());
        model.setValue(FAutoSave, rule.isAutoSave());
        model.setValue(FBillPush, rule.isBillPush());
        CRCondition runCondition = rule.getRunCondition();
        // A run condition counts as set only when its expression or its filter string is
        // non-blank. Otherwise both fields are cleared to an empty string, even when the condition
        // object exists.
        boolean hasRunCondition = runCondition != null && (StringUtils.isNotBlank(runCondition.getExpression())
                || StringUtils.isNotBlank(runCondition.getFilterString()));
        model.setValue(FRunCondition, hasRunCondition ? SerializationUtils.toJsonString(runCondition) : "");
        model.setValue(FRunConditionDesc, hasRunCondition ? runCondition.getExprDesc() : "");
        setLinkEntity(rule.getLinkEntityPolicy());
        setBillTypeMap(rule);
        setAttachmentMap(rule);
        setFieldMap(rule);
        setGroupBy(rule.getGroupByPolicy());
        setDataRange(rule);
        setBizRules(rule);
        setPlugins(rule);
        setOptions(rule.getOptionPolicy());
        new DataHelper().refreshExtControlElements(view, rule.getExtElements());
    }

    private void setLinkEntity(LinkEntityPolicy policy) {
        IDataModel model = getModel();
        // The target entry key is set, and the sub-entry combo is refilled from it, before the
        // sub-entry key is set. That way the sub-entry value is among the combo's items. The
        // source side follows the same order.
        model.setValue(F_LK_TargetEntryKey, policy.getTargetEntryKey());
        changeTgtLinkEntity(policy.getTargetEntryKey());
        model.setValue(F_LK_TargetSubEntryKey, policy.getTargetSubEntryKey());
        model.setValue(F_LK_SourceEntryKey, policy.getSourceEntryKey());
        changeSrcLinkEntity(policy.getSourceEntryKey());
        model.setValue(F_LK_SourceSubEntryKey, policy.getSourceSubEntryKey());
        // The record type is shown as a checkbox: only LinkRecordType.Link checks it, and every
        // other type leaves it unchecked.
        model.setValue(F_LK_LinkRecord, policy.getLinkRecordType() == LinkRecordType.Link);
        model.setValue(F_LK_SourceLayout, policy.getSourceLayout());
        model.setValue(F_LK_Targetlayout, policy.getTargetLayout());
        model.setValue(FAllowCrossEntityMapping, policy.isAllowCrossEntityMapping());
    }

    private void setBillTypeMap(ConvertRuleElement rule) {
        IDataModel model = getModel();
        // The entry is cleared and rebuilt, so rows from a previously shown rule do not remain.
        // Each row keeps its item's id.
        model.deleteEntryData(Entity_BillTypeMap);
        for (BillTypeMapItem item : rule.getBillTypeMapPolicy().getItems()) {
            int row = model.createNewEntryRow(Entity_BillTypeMap);
            model.setValue(F_BT_BillTypeMapItemId, item.getId(), row);
            model.setValue(F_BT_SourceBillType, item.getSourceBillTypeId(), row);
            model.setValue(F_BT_TargetBillType, item.getTargetBillTypeId(), row);
        }
    }

    private void setAttachmentMap(ConvertRuleElement rule) {
        IDataModel model = getModel();
        model.deleteEntryData(Entity_AttachmentPanelMap);
        for (AttachmentPanelMapItem item : rule.getAttachmentPanelMapPolicy().getItems()) {
            int row = model.createNewEntryRow(Entity_AttachmentPanelMap);
            model.setValue(F_BT_SourceAttachmentPanel, item.getSourceAttachmentPanel(), row);
            model.setValue(F_BT_TargetAttachmentPanel, item.getTargetAttachmentPanel(), row);
        }
    }

    /**
     * 字段映射：目标单每个字段一行（行已是这些字段时沿用），已映射的带出映射内容
     */
    private void setFieldMap(ConvertRuleElement rule) {
        IDataModel model = getModel();
        MainEntityType tgtMainType = plugin.getRuleFormHelper().getTgtMainType();
        if (tgtMainType == null) {
            model.deleteEntryData(Entity_FieldMap);
            return;
        }
        // The row index of a field is its position in this key list. The page-cache map written
        // below records this same position.
        List<String> fields = new ArrayList<>(tgtMainType.getAllFields().keySet());
        // Existing rows are kept only when the count and each row's target field match the list in
        // order. For example, fields [a,b,c] against rows [a,c,b] fail at row 1, and the entry is
        // rebuilt.
        boolean sameRows = model.getEntryRowCount(Entity_FieldMap) == fields.size();
        for (int row = 0; sameRows && row < fields.size(); row++) {
            sameRows = fields.get(row).equals(model.getValue(F_FM_TargetField, row));
        }
        if (!sameRows) {
            model.deleteEntryData(Entity_FieldMap);
            for (String field : fields) {
                int row = model.createNewEntryRow(Entity_FieldMap);
                model.setValue(F_FM_TargetField, field, row);
                model.setValue(F_FM_TargetFieldName, EntityParseHelper.buildPropFullCaption(tgtMainType, field), row);
            }
        }
        // Mapping items are keyed by target field. If two items share a target field, the later
        // one wins.
        Map<String, FieldMapItem> items = new HashMap<>();
        for (FieldMapItem item : rule.getFieldMapPolicy().getFieldMaps()) {
            items.put(item.getTargetFieldKey(), item);
        }
        Map<String, Integer> allFieldKeyMap = new HashMap<>();
        // Every row is written, unmapped ones included (with a null item), so mapping left over
        // from the previously shown rule is cleared. For example, fields a and b give the cached
        // map {"a":0,"b":1}.
        for (int row = 0; row < fields.size(); row++) {
            allFieldKeyMap.put(fields.get(row), row);
            setFieldMapItem(items.get(fields.get(row)), row);
        }
        view.getPageCache().put(ALL_FIELD_KEY_MAP, SerializationUtils.toJsonString(allFieldKeyMap));
    }

    /**
     * 一行的映射内容，未映射的行为空的源单字段
     */
    private void setFieldMapItem(FieldMapItem item, int row) {
        // A missing item is treated as a source-field mapping with no source field, which blanks
        // the row.
        FieldConvertType convertType = item == null ? FieldConvertType.SourceField : item.getConvertType();
        String sourceField = null;
        String formula = null;
        String formulaDesc = null;
        if (convertType == FieldConvertType.SourceField) {
            sourceField = item == null ? null : item.getSourceFieldKey();
        } else if (convertType == FieldConvertType.ByCondition) {
            // For ByCondition, the formula cell holds the conditions JSON as given, and its
            // description comes from parsing that JSON. A blank string leaves both cells empty.
            formula = item.getValByCondiionsString();
            formulaDesc = StringUtils.isBlank(formula) ? null
                    : SerializationUtils.fromJsonString(formula, CRValByConditions.class).getDescription();
        } else if (item.getFormula() != null) {
            formula = SerializationUtils.toJsonString(item.getFormula());
            // A constant shows its exprTran when that is non-blank. Every other case shows
            // exprDesc.
            formulaDesc = convertType == FieldConvertType.CONSTANT && StringUtils.isNotBlank(item.getFormula().getExprTran())
                    ? item.getFormula().getExprTran() : item.getFormula().getExprDesc();
        }
        // The convert type is stored as the string form of its numeric value.
        setIfChanged(F_FM_ConvertType, String.valueOf(convertType.getValue()), row);
        setIfChanged(F_FM_SourceField, sourceField, row);
        // The caption is built against the source bill, and it is cleared whenever there is no
        // source field.
        setIfChanged(F_FM_SourceFieldName, StringUtils.isBlank(sourceField) ? null
                : EntityParseHelper.buildPropFullCaption(plugin.getRuleFormHelper().getSrcMainType(), sourceField), row);
        setIfChanged(F_FM_FieldFormula, formula, row);
        setIfChanged(F_FM_FieldFormulaDesc, formulaDesc, row);
    }

    /**
     * 值有变化才设置，空值之间不算变化
     */
    private void setIfChanged(String key, String value, int row) {
        Object old = getModel().getValue(key, row);
        // Trace: old null and new "" are skipped as both blank. Old "x" and new "x" are skipped as
        // equal. Old "x" and new null are set, because "x" differs from null. Skipping avoids a
        // setValue, and so a change event, when the cell already shows the value.
        if (!(StringUtils.isBlank(old) && StringUtils.isBlank(value)) && !StringUtils.equals(String.valueOf(old), value)) {
            getModel().setValue(key, value, row);
        }
    }

    private void setGroupBy(GroupByPolicy policy) {
        // The three levels are bill, entry and sub-entry. Each level has its own mode combo and
        // its own comma-separated field list.
        setGroupByLevel(GBillCombo, policy.getGroupByMode().getValue(), GBillEntry, GBillKey, GBillName,
                policy.getGroupByField());
        setGroupByLevel(GEntryCombo, policy.getGroupByMode2().getValue(), GEntry, GEntryKey, GEntryName,
                policy.getGroupByField2());
        setGroupByLevel(GSubEntryCombo, policy.getGroupByMode3().getValue(), GSubEntry, GSubEntryKey,
                GSubEntryName, policy.getGroupByField3());
    }

    private void setGroupByLevel(String comboKey, int mode, String entryKey, String fieldKey, String nameKey,
            String fields) {
        IDataModel model = getModel();
        // The mode combo is set before its field entry is cleared and refilled.
        model.setValue(comboKey, String.valueOf(mode));
        model.deleteEntryData(entryKey);
        if (StringUtils.isBlank(fields)) {
            return;
        }
        MainEntityType srcMainType = plugin.getRuleFormHelper().getSrcMainType();
        // Fields are split on commas and blank pieces are skipped. For example, "a,,b," gives two
        // rows, a and b.
        for (String field : fields.split(",")) {
            if (StringUtils.isNotBlank(field)) {
                int row = model.createNewEntryRow(entryKey);
                model.setValue(fieldKey, field, row);
                // Without a source bill type, the raw field key is shown as the name.
                model.setValue(nameKey, srcMainType == null ? field
                        : EntityParseHelper.buildPropFullCaption(srcMainType, field), row);
            }
        }
    }

    /**
     * 数据范围：过滤条件描述、高级条件；过滤表格的条件在setFilterCondition中设置
     */
    private void setDataRange(ConvertRuleElement rule) {
        IDataModel model = getModel();
        CRCondition condition = rule.getFilterPolicy().getCondition();
        // A missing main condition shows an empty description.
        model.setValue(F_FT_FilterDesc, condition == null ? "" : condition.getExprDesc());
        List<CRCondition> conditions = rule.getFilterPolicy().getConditionList();
        // The advanced-condition switch is on exactly when the rule has advanced conditions.
        // setFilterAp below reads this switch, so it must run after the switch is set.
        model.setValue(btn_Advanced_Conditions, !conditions.isEmpty());
        model.deleteEntryData(Advanced_Filter);
        for (CRCondition advCondition : conditions) {
            int row = model.createNewEntryRow(Advanced_Filter);
            model.setValue(FT_ID, advCondition.getId(), row);
            model.setValue(Advanced_Filter_JSON, SerializationUtils.toJsonString(advCondition), row);
            model.setValue(Advanced_Filter_Expr_Desc, advCondition.getExprTran(), row);
            model.setValue(Advanced_Filter_Desc, advCondition.getDescription(), row);
            model.setValue(Advanced_Filter_Enable, advCondition.isEnabled(), row);
        }
        setFilterAp();
    }

    private void setBizRules(ConvertRuleElement rule) {
        IDataModel model = getModel();
        model.deleteEntryData(Entity_BizRule);
        for (CRBizRuleElement bizRule : rule.getBizRulePolicy().getActions()) {
            int row = model.createNewEntryRow(Entity_BizRule);
            model.setValue(F_BR_ID, bizRule.getId(), row);
            model.setValue(F_BR_BizRuleItem, SerializationUtils.toJsonString(bizRule), row);
            // The description is stored through its toString, not as a multi-language value.
            model.setValue(F_BR_BizRuleDesc, bizRule.getDescription().toString(), row);
        }
    }

    private void setPlugins(ConvertRuleElement rule) {
        IDataModel model = getModel();
        model.deleteEntryData(Entity_Plugin);
        for (CRPlugin plugIn : rule.getPlugInPolicy().getPlugins()) {
            int row = model.createNewEntryRow(Entity_Plugin);
            // PlugPolicyHelper fills the row's cells from the plug-in.
            PlugPolicyHelper.setPlugRow(model, plugIn, row);
        }
    }

    private void setOptions(OptionPolicy option) {
        IDataModel model = getModel();
        model.setValue(F_OP_PUSH_MUTEX, option.isPushMutex());
        model.setValue(F_OP_PUSH_ONETIME, option.isPushOneTime());
        model.setValue(F_OP_CHECK_BASE_ENABLE, option.isCheckBaseEnable());
        model.setValue(F_OP_MUL_COMBO_BASE_ENABLE, option.getCheckBaseEnableFields());
        model.setValue(F_OP_CREATE_REPORT, option.isCreateReport());
        model.setValue(F_OP_REPORT_START_TIME, option.getReportStartTime());
        model.setValue(F_OP_REPORT_END_TIME, option.getReportEndTime());
        model.setValue(F_OP_CONVERTSNAPSHOT, option.isConvertSnapshot());
        model.setValue(F_OP_WITHOUTTRIM, option.isWithoutTrim());
    }

    /**
     * 过滤表格可选的源单字段
     */
    public void fillFilterGridFields() {
        MainEntityType srcMainType = plugin.getRuleFormHelper().getSrcMainType();
        // Without a source bill the grid is left as it is.
        if (srcMainType == null) {
            return;
        }
        FilterFieldBuildOption option = new FilterFieldBuildOption();
        // Attachment and picture fields are excluded from the filter columns.
        option.getInvalidClassTypes().add(AttachmentProp.class);
        option.getInvalidClassTypes().add(PictureProp.class);
        FilterGrid filterGrid = view.getControl(FilterGrid);
        // The grid's entity number is set before its columns, which are built from the same source
        // type.
        filterGrid.setEntityNumber(srcMainType.getName());
        filterGrid.setFilterColumns(FormTreeBuilder.buildFilterColumns(srcMainType, option));
    }

    /**
     * 把规则的过滤条件放到过滤表格
     */
    public void setFilterCondition(ConvertRuleElement rule) {
        CRCondition condition = rule.getFilterPolicy().getCondition();
        FilterCondition filterCondition = condition == null ? null : condition.getFilterCondition();
        FilterGrid filterGrid = view.getControl(FilterGrid);
        // A missing condition gives the grid an empty FilterCondition, which clears any earlier
        // one.
        filterGrid.SetValue(filterCondition == null ? new FilterCondition() : filterCondition);
    }

    /**
     * 自动匹配：未映射的目标字段取源单同名同类型的字段
     */
    public void autoMatchFields() {
        IDataModel model = getModel();
        MainEntityType srcMainType = plugin.getRuleFormHelper().getSrcMainType();
        MainEntityType tgtMainType = plugin.getRuleFormHelper().getTgtMainType();
        if (srcMainType == null || tgtMainType == null) {
            return;
        }
        // Only rows with neither a source field nor a formula are filled. A row is matched to the
        // source field with the same key, provided that field's property class is exactly the same
        // as the target's. A same-key source field of another class is skipped.
        int count = model.getEntryRowCount(Entity_FieldMap);
        for (int row = 0; row < count; row++) {
            String targetField = (String) model.getValue(F_FM_TargetField, row);
            if (StringUtils.isNotBlank(model.getValue(F_FM_SourceField, row))
                    || StringUtils.isNotBlank(model.getValue(F_FM_FieldFormula, row))) {
                continue;
            }
            IDataEntityProperty srcProp = srcMainType.findProperty(targetField);
            IDataEntityProperty tgtProp = tgtMainType.findProperty(targetField);
            if (srcProp == null || tgtProp == null || srcProp.getClass() != tgtProp.getClass()) {
                continue;
            }
            // The convert type is set to source field before the source field and its caption, as
            // in setFieldMapItem.
            model.setValue(F_FM_ConvertType, String.valueOf(FieldConvertType.SourceField.getValue()), row);
            model.setValue(F_FM_SourceField, targetField, row);
            model.setValue(F_FM_SourceFieldName, EntityParseHelper.buildPropFullCaption(srcMainType, targetField), row);
        }
    }

    /**
     * 下推自动保存时才可设置整单下推
     */
    public void setBillPushAttr() {
        // A value that is not Boolean.TRUE, null included, counts as auto save being off.
        boolean autoSave = Boolean.TRUE.equals(getModel().getValue(FAutoSave));
        view.setEnable(autoSave, FBillPush);
        if (!autoSave) {
            // With auto save off, bill push is also unchecked, so the disabled field cannot stay
            // true.
            getModel().setValue(FBillPush, false);
        }
    }

    /**
     * 关联实体下拉：单据头与单据体
     */
    public void fillLinkEntityCombo() {
        // A null parent key lists the bill header and the entries.
        fillEntityCombo(F_LK_TargetEntryKey, plugin.getRuleFormHelper().getTgtMainType(), null);
        fillEntityCombo(F_LK_SourceEntryKey, plugin.getRuleFormHelper().getSrcMainType(), null);
    }

    /**
     * 基础资料启用校验的字段下拉：目标单的基础资料字段
     */
    public void fillCheckBaseEnableCombo() {
        MainEntityType tgtMainType = plugin.getRuleFormHelper().getTgtMainType();
        List<ComboItem> items = new ArrayList<>();
        if (tgtMainType != null) {
            for (IDataEntityProperty prop : tgtMainType.getAllFields().values()) {
                if (prop instanceof BasedataProp) {
                    // Each item shows the field's full caption and uses the field key as its
                    // value.
                    items.add(new ComboItem(new LocaleString(
                            EntityParseHelper.buildPropFullCaption(tgtMainType, prop.getName())), prop.getName()));
                }
            }
        }
        ComboEdit combo = view.getControl(F_OP_MUL_COMBO_BASE_ENABLE);
        combo.setComboItems(items);
    }

    /**
     * 目标关联实体变化：子单据体下拉改为其子单据体
     */
    public void changeTgtLinkEntity(String targetEntryKey) {
        fillEntityCombo(F_LK_TargetSubEntryKey, plugin.getRuleFormHelper().getTgtMainType(), targetEntryKey);
    }

    public void changeSrcLinkEntity(String sourceEntryKey) {
        fillEntityCombo(F_LK_SourceSubEntryKey, plugin.getRuleFormHelper().getSrcMainType(), sourceEntryKey);
    }

    /**
     * parentKey为空时列出单据头与单据体，否则列出该单据体下的子单据体
     */
    private void fillEntityCombo(String comboKey, MainEntityType mainType, String parentKey) {
        List<ComboItem> items = new ArrayList<>();
        // There are three cases. A null parentKey lists every entity that is not a sub-entry. A
        // blank but non-null parentKey gives an empty list. Any other key lists the sub-entries
        // whose parent is an entry with that name.
        if (mainType != null && (parentKey == null || StringUtils.isNotBlank(parentKey))) {
            for (EntityType entity : mainType.getAllEntities().values()) {
                boolean offered = parentKey == null ? !(entity instanceof SubEntryType)
                        : entity instanceof SubEntryType && entity.getParent() instanceof EntryType
                                && parentKey.equals(entity.getParent().getName());
                if (offered) {
                    items.add(new ComboItem(entity.getDisplayName(), entity.getName()));
                }
            }
        }
        ComboEdit combo = view.getControl(comboKey);
        // The combo's items are replaced as a whole on every call.
        combo.setComboItems(items);
    }

    /**
     * 按是否启用高级条件显示基础或高级过滤
     */
    public void setFilterAp() {
        // A null switch counts as off, which shows the basic filter and hides the advanced one.
        boolean isEnable = Boolean.TRUE.equals(getModel().getValue(btn_Advanced_Conditions));
        view.setVisible(!isEnable, FS_FILTER);
        view.setVisible(isEnable, FS_ADVFILTER);
    }

    /**
     * 清除字段映射行的源单字段
     */
    public void clearSourceField(int row) {
        // The source field and its caption are both set to an empty string, not to null.
        getModel().setValue(F_FM_SourceField, "", row);
        getModel().setValue(F_FM_SourceFieldName, "", row);
    }
}
