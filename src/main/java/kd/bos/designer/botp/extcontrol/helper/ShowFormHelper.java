/*
 * Opens a child form inside the "flex_extclose" container of a rule designer form and passes it
 * data for the designer tab that is currently selected. showExtControlFlex marks the panel as
 * shown in the page cache, builds a FormShowParameter and shows the form, while unshowExtCloseFlex
 * collects the child's data and hides the panel. The inner DataTransferHelper holds one builder
 * per tab type, and each builder exits early unless the selected tab's ViewExtControlModel matches
 * its enum. The page cache is shared state: "tab_select" picks the model, and "child_pageid" keeps
 * one child page id from show until close.
 */
package kd.bos.designer.botp.extcontrol.helper;

import dm.jdbc.util.IDGenerator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.common.RuleFormConst;
import kd.bos.designer.botp.common.RuleFormHelper;
import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;
import kd.bos.designer.botp.extcontrol.model.ViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.GroupByMode;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterBuilderParameter;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.botp.common.RuleIsvHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @desc 界面生成和数据传递帮助类
 **/
public class ShowFormHelper implements ExtControlConstant, RuleFormConst {

    /**
     * 页面标识缓存
     */
    private static final String CHILD_PAGEID = "child_pageid";
    /**
     * 多语言资源所属的项目标识
     */
    private static final String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";
    /**
     * The owning form plugin; its view, model and page cache are read and written by every method,
     * including the inner helper through ShowFormHelper.this.
     */
    private AbstractFormPlugin formPlugin;
    /**
     * Builds the tab-specific custom parameters for the child form; it is an inner class, so it
     * reads the state of this instance.
     */
    private DataTransferHelper dataTransferHelper;
    /**
     * Used only on close, to read the child page's data back into the parent.
     */
    private DataHelper dataHelper;
    /**
     * Supplies the source main entity type and the source bill type combo items that the builders
     * use.
     */
    private RuleFormHelper ruleFormHelper;
    /**
     * Lazily built index from tab key to view model; it stays null until
     * getExtControlModelByTabKey is first called.
     */
    private Map<String, ViewExtControlModel> extControlModelByTabKey;

    /**
     * All helpers are created eagerly, but the tab-key map is built on first use.
     */
    public ShowFormHelper(AbstractFormPlugin formPlugin) {
        this.formPlugin = formPlugin;
        this.dataTransferHelper = new DataTransferHelper();
        this.dataHelper = new DataHelper();
        this.ruleFormHelper = new RuleFormHelper(formPlugin);
    }

    /**
     * Builds the tab-key map once per instance from the factory's view model list.
     * Collectors.toMap throws IllegalStateException if two models report the same tab key, and a
     * tab key with no model yields null from the map.
     */
    private Map<String, ViewExtControlModel> getExtControlModelByTabKey() {
        if (extControlModelByTabKey == null) {
            extControlModelByTabKey = ExtControlModelFactory.getViewModelListener().stream().collect(Collectors.toMap(ViewExtControlModel::getTabKeyInParentView, view -> view));
        }
        return extControlModelByTabKey;
    }

    /**
     * 点击关闭按钮，将孵化的页面数据传回父视图
     *
     * @param close: 是否在此方法中执行父视图中按钮的visible属性控制
     */
    public void unshowExtCloseFlex(boolean close) {
        // The child data must be read while the cached page id still exists, because reading it
        // after clearChildPageId would make getChildPageId generate a fresh id that has no data.
        this.dataHelper.doReceiveXML(this.formPlugin, this.getChildPageId());
        // With the id removed, the next showExtControlFlex gets a new child page id instead of
        // reusing the closed one.
        this.clearChildPageId();
        if (close) {
            // Stored as the string "false", matching the string "true" written by
            // showExtControlFlex, so both methods keep one cached flag.
            this.formPlugin.getPageCache().put("PAGECACHE_KEY_FLEX_SHOW", Boolean.FALSE.toString());
            this.formPlugin.getView().setVisible(false, new String[]{"flex_extclose"});
            this.formPlugin.getView().setVisible(false, new String[]{"button_down_extclose"});
            // The up button is shown again only when RuleIsvHelper.isKindeeIsv() returns true; the
            // down button is always hidden here.
            this.formPlugin.getView().setVisible(RuleIsvHelper.isKindeeIsv(), new String[]{"button_up_extclose"});
        }
    }

    /**
     * 在插孔中显示扩展控制页面
     *
     * @param formId: 页面标识
     */
    public void showExtControlFlex(String formId) {
        // The flag is cached before the form is shown, so it stays set even if building the
        // parameters fails afterwards.
        this.formPlugin.getPageCache().put("PAGECACHE_KEY_FLEX_SHOW", Boolean.TRUE.toString());
        this.formPlugin.getView().setVisible(true, new String[]{"flex_extclose"});
        // The builders read "tab_select" from the page cache, so that entry decides which
        // tab-specific parameters are added.
        FormShowParameter flexFormParameter = getFormShowParameter(formId);
        // The raw cached tab key is passed on, which may be null; the builders instead fall back
        // to "tbpage_base" when it is blank.
        flexFormParameter.getCustomParams().put("tab_select", this.formPlugin.getPageCache().get("tab_select"));
        this.formPlugin.getView().showForm(flexFormParameter);
        this.formPlugin.getView().setVisible(true, new String[]{"button_down_extclose"});
        this.formPlugin.getView().setVisible(false, new String[]{"button_up_extclose"});
    }

    /**
     * Builds an in-container show parameter aimed at "flex_extclose" and reusing the cached child
     * page id. All nine builders run in a fixed order, but each one returns early unless its enum
     * matches the selected tab's model, so in practice at most one adds custom params.
     */
    private FormShowParameter getFormShowParameter(String formId) {
        FormShowParameter flexFormParameter = new FormShowParameter();
        flexFormParameter.setFormId(formId);
        flexFormParameter.getOpenStyle().setTargetKey("flex_extclose");
        flexFormParameter.getOpenStyle().setShowType(ShowType.InContainer);
        flexFormParameter.setPageId(this.getChildPageId());
        // tryBuildAdvDataRange and tryBuildDataRange both write
        // "formparameter_customparam_datarange"; the enum check lets only one of them run for a
        // given tab.
        this.dataTransferHelper.tryBuildBaseInfoMapping(flexFormParameter);
        this.dataTransferHelper.tryBuildBillTypeMapping(flexFormParameter);
        this.dataTransferHelper.tryBuildFieldMapping(flexFormParameter);
        this.dataTransferHelper.tryBuildAttachmentMapping(flexFormParameter);
        this.dataTransferHelper.tryBuildBillGroupMapping(flexFormParameter);
        this.dataTransferHelper.tryBuildExtendPlugin(flexFormParameter);
        this.dataTransferHelper.tryBuildBusinessRule(flexFormParameter);
        this.dataTransferHelper.tryBuildAdvDataRange(flexFormParameter);
        this.dataTransferHelper.tryBuildDataRange(flexFormParameter);
        return flexFormParameter;
    }

    /**
     * Returns the cached child page id or creates one with IDGenerator and caches it. Because of
     * this, repeated shows target the same child page until unshowExtCloseFlex clears the id, and
     * a blank cached value counts as missing.
     */
    public String getChildPageId() {
        String childPageId = this.formPlugin.getPageCache().get("child_pageid");
        if (StringUtils.isNotBlank(childPageId)) {
            return childPageId;
        } else {
            childPageId = IDGenerator.generateStrId();
            this.formPlugin.getPageCache().put("child_pageid", childPageId);
            return childPageId;
        }
    }

    /**
     * Only removes the cache entry; the child page itself is not touched here.
     */
    private void clearChildPageId() {
        this.formPlugin.getPageCache().remove("child_pageid");
    }

    /**
     * Non-static inner class whose builders all follow one pattern: look up the model for the
     * current tab, compare its enum, read parent model rows, and serialize an ExtControlParam into
     * a custom param.
     */
    class DataTransferHelper {

        /**
         * Turns each row of the run condition into one param, so the child can list the conditions
         * row by row.
         */
        private void tryBuildBaseInfoMapping(FormShowParameter flexFormParameter) {
            ViewExtControlModel viewExtControlModel = ShowFormHelper.this.getExtControlModelByTabKey().get(this.getTabKeyFromPageCache());
            if (ExtControlModelEnum.BASE_INFO != viewExtControlModel.getModelEnum()) {
                return;
            }
            // A blank "fruncondition" value adds no custom param at all, unlike the entry-based
            // builders, which always put a JSON value even when there are no rows.
            String runConditionJson = (String) ShowFormHelper.this.formPlugin.getView().getModel().getValue("fruncondition");
            if (StringUtils.isBlank(runConditionJson)) {
                return;
            }
            // A non-null condition with no filter condition still puts an empty ExtControlParam.
            CRCondition condition = SerializationUtils.fromJsonString(runConditionJson, CRCondition.class);
            MainEntityType mainType = ShowFormHelper.this.ruleFormHelper.getSrcMainType();
            ExtControlParam extControlParam = new ExtControlParam();
            if (condition != null && condition.getFilterCondition() != null) {

                // Each row is wrapped in its own FilterCondition so that a separate script is
                // built for that row alone; for example, three rows give three params keyed by the
                // row ids.
                for (SimpleFilterRow simpleFilterRow : condition.getFilterCondition().getFilterRow()) {
                    FilterCondition filterCondition = new FilterCondition();
                    // Brackets are cleared because a single row compiled on its own would
                    // otherwise carry unmatched brackets into its script.
                    simpleFilterRow.setLeftBracket("");// 这里不传括号过去
                    simpleFilterRow.setRightBracket("");
                    filterCondition.getFilterRow().add(simpleFilterRow);
                    FilterBuilder filterBuilder = new FilterBuilder(new FilterBuilderParameter(mainType, filterCondition)
                            .setCheckInput(true)
                            .setFilterFields(null));
                    String[] scripts = filterBuilder.buildFilterScript();
                    String fieldKey = simpleFilterRow.getId();
                    // The param name is the localized label followed by the second element of the
                    // script array; the key is the row id, and the third Param argument is true
                    // here.
                    String runConditionName = ResManager.loadKDString("启用条件.", "ShowFormHelper_0", BOS_DESIGNER_PLUGIN, new Object[0]);
                    String fieldName = runConditionName + scripts[1];
                    extControlParam.addParam(new ExtControlParam.Param(fieldKey, fieldName, true));
                }
            }
            flexFormParameter.getCustomParams().put("formparameter_customparam_baseInfo", SerializationUtils.toJsonString(extControlParam));
        }

        /**
         * Maps each bill type mapping row to a param named by the caption of the matching source
         * bill type combo item.
         */
        private void tryBuildBillTypeMapping(FormShowParameter flexFormParameter) {
            ViewExtControlModel viewExtControlModel = ShowFormHelper.this.getExtControlModelByTabKey().get(this.getTabKeyFromPageCache());
            if (ExtControlModelEnum.BILLTYPE_MAPING != viewExtControlModel.getModelEnum()) {
                return;
            }
            ExtControlParam extControlParam = new ExtControlParam();
            Map<String, ComboItem> comboItemMap = ShowFormHelper.this.ruleFormHelper.buildSourceBillTypeItems();
            DynamicObjectCollection entryEntity = ShowFormHelper.this.formPlugin.getView().getModel().getEntryEntity("billtypemappolicy");
            for (DynamicObject dynamicObject : entryEntity) {
                String fieldKey = (String) dynamicObject.get("billtypemapitemid");
                String fieldName = (String) dynamicObject.get("sourcebilltype");
                // Rows whose source bill type has no combo item are skipped, so the param can hold
                // fewer entries than the grid has rows.
                ComboItem comboItem = comboItemMap.get(fieldName);
                if (comboItem == null) {
                    continue;
                }
                // The caption is read in the current locale, so the name passed on depends on the
                // user's language.
                extControlParam.addParam(new ExtControlParam.Param(fieldKey, comboItem.getCaption().getLocaleValue()));
            }
            flexFormParameter.getCustomParams().put("formparameter_customparam_billtypemapping", SerializationUtils.toJsonString(extControlParam));
        }

        /**
         * Passes every field mapping row without filtering, keyed by target field and named by its
         * display name; duplicate target fields are added once per row.
         */
        private void tryBuildFieldMapping(FormShowParameter flexFormParameter) {
            ViewExtControlModel viewExtControlModel = ShowFormHelper.this.getExtControlModelByTabKey().get(this.getTabKeyFromPageCache());
            if (ExtControlModelEnum.FIELD_MAPING != viewExtControlModel.getModelEnum()) {
                return;
            }
            ExtControlParam extControlParam = new ExtControlParam();
            DynamicObjectCollection entryEntity = ShowFormHelper.this.formPlugin.getView().getModel().getEntryEntity("fieldmappolicy");
            for (DynamicObject dynamicObject : entryEntity) {
                String fieldKey = (String) dynamicObject.get("ftargetfield");
                String fieldName = (String) dynamicObject.get("ftargetfieldname");
                extControlParam.addParam(new ExtControlParam.Param(fieldKey, fieldName));
            }
            flexFormParameter.getCustomParams().put("formparameter_customparam_fieldmapping", SerializationUtils.toJsonString(extControlParam));
        }

        /**
         * The attachment tab needs no rows from the model; it only forwards the parent's own
         * "TargetBill" show parameter.
         */
        private void tryBuildAttachmentMapping(FormShowParameter flexFormParameter) {
            ViewExtControlModel viewExtControlModel = ShowFormHelper.this.getExtControlModelByTabKey().get(this.getTabKeyFromPageCache());
            if (ExtControlModelEnum.ATTACHMENT_MAPPING != viewExtControlModel.getModelEnum()) {
                return;
            }
            // The value is copied as it is, so it can be null if the parent form was opened
            // without "TargetBill".
            Object currentAttachment = ShowFormHelper.this.formPlugin.getView().getFormShowParameter().getCustomParam("TargetBill");
            flexFormParameter.getCustomParams().put("TargetBill", currentAttachment);
        }

        /**
         * Checks each of the three grouping levels separately and adds a param only for the levels
         * whose combo is set to GroupByField, so zero to three params can be added.
         */
        private void tryBuildBillGroupMapping(FormShowParameter flexFormParameter) {
            ViewExtControlModel viewExtControlModel = ShowFormHelper.this.getExtControlModelByTabKey().get(this.getTabKeyFromPageCache());
            if (ExtControlModelEnum.BILL_GROUP != viewExtControlModel.getModelEnum()) {
                return;
            }
            // The combo values are stored as strings and parsed to int so they can be compared
            // with GroupByMode values.
            int comboInt = Integer.parseInt((String) ShowFormHelper.this.formPlugin.getView().getModel().getValue("g_billcombo"));
            int comboInt2 = Integer.parseInt((String) ShowFormHelper.this.formPlugin.getView().getModel().getValue("g_entrycombo"));
            int comboInt3 = Integer.parseInt((String) ShowFormHelper.this.formPlugin.getView().getModel().getValue("g_subentrycombo"));
            // Each level uses its own entry and its own custom param key, which keeps the bill,
            // entry and sub-entry groupings apart in the child form.
            if (comboInt == GroupByMode.GroupByField.getValue()) {
                ExtControlParam groupByField = this.getGroupParamByField("g_billentry", "g_billentrykey", "g_billentryname");
                flexFormParameter.getCustomParams().put("formparameter_customparam_groupByField", SerializationUtils.toJsonString(groupByField));
            }
            if (comboInt2 == GroupByMode.GroupByField.getValue()) {
                ExtControlParam groupByField2 = this.getGroupParamByField("g_entry", "g_entrykey", "g_entryname");
                flexFormParameter.getCustomParams().put("formparameter_customparam_groupByField2", SerializationUtils.toJsonString(groupByField2));
            }
            if (comboInt3 == GroupByMode.GroupByField.getValue()) {
                ExtControlParam groupByField3 = this.getGroupParamByField("g_subentry", "g_subentrykey", "g_subentryname");
                flexFormParameter.getCustomParams().put("formparameter_customparam_groupByField3", SerializationUtils.toJsonString(groupByField3));
            }
        }

        /**
         * Works like tryBuildBaseInfoMapping, but reads rows from the data range filter grid's
         * state instead of a serialized condition field, and uses a different label.
         */
        private void tryBuildDataRange(FormShowParameter flexFormParameter) {
            ViewExtControlModel viewExtControlModel = ShowFormHelper.this.getExtControlModelByTabKey().get(this.getTabKeyFromPageCache());
            if (ExtControlModelEnum.DATA_RANGE != viewExtControlModel.getModelEnum()) {
                return;
            }
            ExtControlParam extControlParam = new ExtControlParam();
            // The control is cast to FilterGrid, so "filtergrid" must be a filter grid on this
            // view.
            FilterGrid filterGrid = (FilterGrid) ShowFormHelper.this.formPlugin.getView().getControl("filtergrid");
            FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
            MainEntityType mainType = ShowFormHelper.this.ruleFormHelper.getSrcMainType();

            // A null state or condition still puts an empty param under the data range key.
            if (filterGridState != null && filterGridState.getFilterCondition() != null) {

                for (SimpleFilterRow simpleFilterRow : filterGridState.getFilterCondition().getFilterRow()) {
                    FilterCondition filterCondition = new FilterCondition();
                    simpleFilterRow.setLeftBracket("");// 这里不传括号过去
                    simpleFilterRow.setRightBracket("");
                    filterCondition.getFilterRow().add(simpleFilterRow);

                    FilterBuilder filterBuilder = new FilterBuilder(new FilterBuilderParameter(mainType, filterCondition)
                            .setCheckInput(true).setFilterFields(null));
                    String[] scripts = filterBuilder.buildFilterScript();
                    String fieldKey = simpleFilterRow.getId();
                    String conditionName = ResManager.loadKDString("条件.", "ShowFormHelper_4", BOS_DESIGNER_PLUGIN, new Object[0]);
                    String fieldName = conditionName + scripts[1];
                    extControlParam.addParam(new ExtControlParam.Param(fieldKey, fieldName));
                }
            }
            // This key is shared with tryBuildAdvDataRange, and only the tab's enum decides which
            // builder fills it.
            flexFormParameter.getCustomParams().put("formparameter_customparam_datarange", SerializationUtils.toJsonString(extControlParam));
        }

        /**
         * Both key and name come from "f_pl_classname", so a plugin row is identified and shown by
         * its class name.
         */
        private void tryBuildExtendPlugin(FormShowParameter flexFormParameter) {
            ViewExtControlModel viewExtControlModel = ShowFormHelper.this.getExtControlModelByTabKey().get(this.getTabKeyFromPageCache());
            if (ExtControlModelEnum.EXTEND_PLUGIN != viewExtControlModel.getModelEnum()) {
                return;
            }
            ExtControlParam extControlParam = new ExtControlParam();
            DynamicObjectCollection entryEntity = ShowFormHelper.this.formPlugin.getView().getModel().getEntryEntity("pluginpolicy");
            for (DynamicObject dynamicObject : entryEntity) {
                String fieldKey = (String) dynamicObject.get("f_pl_classname");
                String fieldName = (String) dynamicObject.get("f_pl_classname");
                extControlParam.addParam(new ExtControlParam.Param(fieldKey, fieldName));
            }
            flexFormParameter.getCustomParams().put("formparameter_customparam_extendplugin", SerializationUtils.toJsonString(extControlParam));
        }

        /**
         * Keys business rule rows by "br_id" and names them by their rule description.
         */
        private void tryBuildBusinessRule(FormShowParameter flexFormParameter) {
            ViewExtControlModel viewExtControlModel = ShowFormHelper.this.getExtControlModelByTabKey().get(this.getTabKeyFromPageCache());
            if (ExtControlModelEnum.BUSINESS_RULE != viewExtControlModel.getModelEnum()) {
                return;
            }
            ExtControlParam extControlParam = new ExtControlParam();
            DynamicObjectCollection entryEntity = ShowFormHelper.this.formPlugin.getView().getModel().getEntryEntity("bizrulepolicy");
            for (DynamicObject dynamicObject : entryEntity) {
                String fieldKey = (String) dynamicObject.get("br_id");
                String fieldName = (String) dynamicObject.get("br_bizruledesc");
                extControlParam.addParam(new ExtControlParam.Param(fieldKey, fieldName));
            }
            flexFormParameter.getCustomParams().put("formparameter_customparam_businessrule", SerializationUtils.toJsonString(extControlParam));
        }

        /**
         * Fills the same custom param key as tryBuildDataRange, but from the "adv_filter" rows,
         * keyed by "ft_id" and named by the filter expression description.
         */
        private void tryBuildAdvDataRange(FormShowParameter flexFormParameter) {
            ViewExtControlModel viewExtControlModel = ShowFormHelper.this.getExtControlModelByTabKey().get(this.getTabKeyFromPageCache());
            if (ExtControlModelEnum.ADVDATA_RANGE != viewExtControlModel.getModelEnum()) {
                return;
            }
            ExtControlParam extControlParam = new ExtControlParam();
            DynamicObjectCollection entryEntity = ShowFormHelper.this.formPlugin.getView().getModel().getEntryEntity("adv_filter");
            for (DynamicObject dynamicObject : entryEntity) {
                String fieldKey = (String) dynamicObject.get("ft_id");
                String fieldName = (String) dynamicObject.get("filterexprdesc");
                extControlParam.addParam(new ExtControlParam.Param(fieldKey, fieldName));
            }
            flexFormParameter.getCustomParams().put("formparameter_customparam_datarange", SerializationUtils.toJsonString(extControlParam));
        }

        /**
         * Falls back to "tbpage_base" when no tab has been cached, so the base tab's model is used
         * before any tab selection is stored.
         */
        private String getTabKeyFromPageCache() {
            String tabKey = ShowFormHelper.this.formPlugin.getPageCache().get("tab_select");
            if (StringUtils.isBlank(tabKey)) {
                tabKey = "tbpage_base";
            }
            return tabKey;
        }

        /**
         * Reads every row of one group entry and returns one param per distinct field key,
         * prefixing each name with a localized label chosen by the entry key. Public, unlike the
         * other builders, although its only shown caller is tryBuildBillGroupMapping.
         */
        public ExtControlParam getGroupParamByField(String entryKey, String key, String name) {
            ExtControlParam extControlParam = new ExtControlParam();
            int count = ShowFormHelper.this.formPlugin.getView().getModel().getEntryRowCount(entryKey);
            Map<String, Set<String>> map = new HashMap<>();
            // The map is created fresh on each call, so duplicates are removed only within one
            // entry during one call.
            if (map.get(entryKey) == null) {
                Set<String> fieldKeys = new HashSet<>(16);
                map.put(entryKey, fieldKeys);
            }
            Set<String> fieldKeys = map.get(entryKey);
            for (int i = 0; i < count; i++) {
                // The key is prefixed with the entry key and "|", so the same field used at two
                // grouping levels gives distinct keys, for example "g_billentry|billno" and
                // "g_entry|billno".
                String fieldKey = entryKey + "|" + (String) ShowFormHelper.this.formPlugin.getView().getModel().getValue(key, i);
                String prefixName = "";
                // Any other entry key leaves the prefix empty, so the name is just the field name.
                if (entryKey.equals("g_billentry")) {
                    prefixName = ResManager.loadKDString("分单依据字段.", "ShowFormHelper_1", BOS_DESIGNER_PLUGIN, new Object[0]);
                } else if (entryKey.equals("g_entry")) {
                    prefixName = ResManager.loadKDString("单体合并依据字段.", "ShowFormHelper_2", BOS_DESIGNER_PLUGIN, new Object[0]);
                } else if (entryKey.equals("g_subentry")) {
                    prefixName = ResManager.loadKDString("子单体合并依据字段.", "ShowFormHelper_3", BOS_DESIGNER_PLUGIN, new Object[0]);
                }
                String fieldName = (String) ShowFormHelper.this.formPlugin.getView().getModel().getValue(name, i);
                // 相同字段标识只传一次
                if (!fieldKeys.contains(fieldKey)) {
                    // The first row with a key wins: if rows 0 and 2 both hold "billno", only row
                    // 0's name is passed, and the third Param argument is true, as in the run
                    // condition params.
                    extControlParam.addParam(new ExtControlParam.Param(fieldKey, prefixName + fieldName, true));
                    fieldKeys.add(fieldKey);
                }
            }
            return extControlParam;
        }
    }
}
