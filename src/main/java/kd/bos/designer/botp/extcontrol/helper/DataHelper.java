/*
 * Moves extended-control settings for conversion rules between a JSON list in the rule designer's
 * page cache and the checkboxes of a configuration form. On the read path, loadView takes the
 * stored ExtControlElement entries from the parent view's cache and keeps those of the current
 * model type, one global-condition element and one multi-select element. It writes their flags
 * into the form's global checkboxes and into the rows of the multi-select entry. When global
 * defaults exist, fields with no stored value get the default, and cells that differ from the
 * default are coloured. On the write path, doReceiveXML rebuilds both elements from a child form's
 * checkboxes and merges them back into the cache.
 */
package kd.bos.designer.botp.extcontrol.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;
import kd.bos.designer.botp.extcontrol.model.ViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.user.UserServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class DataHelper implements ExtControlConstant {

    /**
     * Resource project id passed to ResManager.loadKDString when the localized row titles are
     * looked up.
     */
    private static final String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";

    /**
     * 单据转换规则XML控制
     */
    private static final String FORMID_CONVERTRULE_EXTCONTROL_XML = "botp_convertrul_extcontrol_xml";
    /**
     * 行号
     */
    private static final String SEQ = "seq";

    /**
     * 配置模模型类Map
     */
    private Map<String, ViewExtControlModel> extControlModelByTabKey;

    /**
     * Builds the tab-key to model map on first use and keeps it for the life of this helper
     * instance. Collectors.toMap throws IllegalStateException if two listener models report the
     * same tab key.
     */
    private Map<String, ViewExtControlModel> getExtControlModelByTabKey() {
        if (extControlModelByTabKey == null) {
            extControlModelByTabKey = ExtControlModelFactory.getViewModelListener().stream().collect(
                    Collectors.toMap(ViewExtControlModel::getTabKeyInParentView, view -> view
                    )
            );
        }
        return extControlModelByTabKey;
    }

    /**
     * @description: 拿到所有tab针对的ExtControlElement元素
     */
    public List<ExtControlElement> getExtControlElements(IFormView parentView) {
        // The cache holds the whole list as one JSON string under this key, so every reader
        // deserializes a fresh list and every writer replaces the whole value.
        String json = parentView.getPageCache().get(FORMID_CONVERTRULE_EXTCONTROL_XML);
        if (StringUtils.isBlank(json)) {
            // Nothing cached yet yields an empty list rather than null, so callers can stream over
            // it without a check.
            return new ArrayList<ExtControlElement>(0);
        }
        return SerializationUtils.fromJsonStringToList(json, ExtControlElement.class);
    }

    /**
     * @description: 更新单据转换页面缓存
     */
    public void refreshExtControlElements(IFormView parentView, List<ExtControlElement> elements) {
        // Overwrites the cached list completely, so the caller must pass every element to keep,
        // not only the changed ones.
        parentView.getPageCache().put(FORMID_CONVERTRULE_EXTCONTROL_XML, SerializationUtils.toJsonString(elements));
    }


    public void loadView(AbstractFormPlugin formPlugin, ViewExtControlModel extControlFlexModel) {
        // Whether global default configuration exists decides the loading strategy. Without
        // defaults only stored values are applied and nothing is styled; with defaults every field
        // gets a value and differences are highlighted.
        List<ExtControlElement> defaultElements = ConvertConfigToModel.convertGlobalConfig();
        if (CollectionUtils.isEmpty(defaultElements)) {
            loadViewWithNoDefaultValue(formPlugin, extControlFlexModel);
        } else {
            loadViewWithDefaultValue(formPlugin, extControlFlexModel, defaultElements);
        }
    }


    /**
     * @description: 查询已配置的控制记录, 并应用到对应的动态表单元素
     */
    private void loadViewWithNoDefaultValue(AbstractFormPlugin formPlugin, ViewExtControlModel extControlFlexModel) {

        // The stored list is read from the parent view's cache, which is the designer page that
        // opened this configuration form.
        List<ExtControlElement> elements = getExtControlElements(formPlugin.getView().getParentView());

        // With nothing stored, the form keeps whatever values its fields already hold.
        if (CollectionUtils.isEmpty(elements)) {
            return;
        }

        // 全局的 - 匹配当前实体的配置列表
        Optional<ExtControlElement> elementForGlobalCondition = elements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == extControlFlexModel.getModelEnum().getType())
                .findFirst();
        // 单个select - 匹配当前实体的配置列表
        Optional<ExtControlElement> elementForMultiSelect = elements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == extControlFlexModel.getModelEnum().getType())
                .findFirst();

        // 应用已配置的值
        elementForGlobalCondition.ifPresent(extControlElement -> {
            // Each global param key is used directly as the field key on this form, and its enable
            // flag becomes the checkbox value.
            List<ExtControlParam.Param> params = extControlElement.getExtControlParam().getParams();
            for (ExtControlParam.Param param : params) {
                formPlugin.getView().getModel().setValue(param.getKey(), param.isEnable());
            }
        });

        elementForMultiSelect.ifPresent(extControlElement -> {
            // Rows of the multi-select entry are indexed by their number field so that stored
            // params can be matched to rows. Two rows with the same number would make toMap throw.
            DynamicObjectCollection entryEntity = formPlugin.getView().getModel().getEntryEntity("flex_multi_select_entry");
            Map<Object, DynamicObject> entryDataById = entryEntity.stream().collect(Collectors.toMap(data -> data.get("text_table_title_number"), data -> data));
            List<ExtControlParam.Param> params = extControlElement.getExtControlParam().getParams();
            for (ExtControlParam.Param param : params) {
                DynamicObject data = entryDataById.get(param.getKey());
                // Stored params whose key has no matching row are ignored, so settings for rows
                // that no longer exist are dropped silently.
                if (data == null) {
                    continue;
                }

                // seq is the 1-based row number while setValue takes a 0-based row index, so a row
                // with seq 3 is written at index 2. Columns 1, 3 and 4 take the enable, must-input
                // and no-delete flags.
                formPlugin.getView().getModel().setValue("check_table_title_col_1", param.isEnable(), (Integer) data.get(SEQ) - 1);
                formPlugin.getView().getModel().setValue("check_table_title_col_3", param.isMustInput(), (Integer) data.get(SEQ) - 1);
                formPlugin.getView().getModel().setValue("check_table_title_col_4", param.isNoDelete(), (Integer) data.get(SEQ) - 1);
            }
        });
    }

    //加载新的界面，赋值的同时比较默认值并设置样式
    private void loadViewWithDefaultValue(AbstractFormPlugin formPlugin, ViewExtControlModel extControlFlexModel, List<ExtControlElement> defaultElements) {

        // Unlike the no-default path, this one continues when nothing is stored, so every field
        // still receives its default value.
        List<ExtControlElement> elements = getExtControlElements(formPlugin.getView().getParentView());

        // 全局的 - 匹配当前实体的配置列表
        Optional<ExtControlElement> extGlobal = elements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == extControlFlexModel.getModelEnum().getType())
                .findFirst();
        // 单个select - 匹配当前实体的配置列表
        Optional<ExtControlElement> extSelect = elements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == extControlFlexModel.getModelEnum().getType())
                .findFirst();


        //默认值
        List<ExtControlElement> elementForGlobalDefaults = defaultElements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == extControlFlexModel.getModelEnum().getType())
                .collect(Collectors.toList());
        // Defaults are filtered by element type and by the current model type, just as the stored
        // elements are, but all matching defaults are kept rather than only the first.
        List<ExtControlElement> elementForMultiSelectDefaults = defaultElements.stream()
                .filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
                .filter(extControlElement -> extControlElement.getModelType() == extControlFlexModel.getModelEnum().getType())
                .collect(Collectors.toList());

        //赋默认值
        for (ExtControlElement defaultE : elementForGlobalDefaults) {
            List<ExtControlParam.Param> params = defaultE.getExtControlParam().getParams();
            for (ExtControlParam.Param defaultParam : params) {
                // Default global keys are suffixes. For example, a default key "1" targets the
                // field "check_global_col1", and the stored param must carry that full field key
                // to count as a match.
                String key = "check_global_col" + defaultParam.getKey();
                // An AtomicBoolean is used because the lambda cannot assign a local variable. It
                // records whether a stored value was found, so the default is not applied over it.
                AtomicBoolean isExt = new AtomicBoolean(false);
                extGlobal.ifPresent(extControlElement -> {
                    for (ExtControlParam.Param extParam : extControlElement.getExtControlParam().getParams()) {
                        if (key.equals(extParam.getKey())) {
                            isExt.set(true);
                            formPlugin.getView().getModel().setValue(extParam.getKey(), extParam.isEnable());
                            // 与默认样式不一致则需要添加样式,反之则默认,即不做处理
                            if (defaultParam.isEnable() != extParam.isEnable()) {
                                // Styling is applied only when the stored flag differs from the
                                // default. A stored value equal to the default looks the same as
                                // an unstored one.
                                CommonDataHelper.setThemeStyle(formPlugin, extParam);
                            }
                            // Only the first stored param with the matching key is applied.
                            break;
                        }
                    }
                });

                if (!isExt.get()) {
                    // No stored value exists for this field, so the default enable flag is written
                    // without any style.
                    formPlugin.getView().getModel().setValue(key, defaultParam.isEnable());
                }
            }
        }

        // The current user's theme colour is read once and reused for every highlighted cell in
        // the loop below.
        Map<String, Object> userThemeNumAndVerNew = UserServiceHelper.getUserThemeNumAndVerNew(RequestContext.get().getCurrUserId());
        String colorStr = (String) userThemeNumAndVerNew.get("color");

        for (ExtControlElement elementDefault : elementForMultiSelectDefaults) {
            // The entry map is rebuilt for each default element, so rows are indexed afresh in
            // every pass. Duplicate row numbers would make toMap throw here as well.
            DynamicObjectCollection entryEntity = formPlugin.getView().getModel().getEntryEntity("flex_multi_select_entry");
            Map<Object, DynamicObject> entryDataById = entryEntity.stream().collect(Collectors.toMap(data -> data.get("text_table_title_number"), data -> data));
            for (Map.Entry<Object, DynamicObject> objectDynamicObjectEntry : entryDataById.entrySet()) {
                Object key = objectDynamicObjectEntry.getKey();
                DynamicObject value = objectDynamicObjectEntry.getValue();
                if (value == null) {
                    continue;
                }

                // Set inside the lambda when a stored param matches this row. It decides below
                // whether the row falls back to the defaults.
                AtomicBoolean isExt = new AtomicBoolean(false);

                extSelect.ifPresent(extControlElement -> {
                    ExtControlParam extControlParam = extControlElement.getExtControlParam();
                    if (extControlParam != null) {
                        for (ExtControlParam.Param extParam : extControlParam.getParams()) {
                            // The row number may be any object, so it is compared as text against
                            // the stored param key.
                            if (StringUtils.equals(extParam.getKey(), key.toString())) {
                                isExt.set(true);
                                // The stored flags are written before any default is examined, so
                                // a row with a stored value always shows that value whatever the
                                // defaults say.
                                formPlugin.getView().getModel().setValue("check_table_title_col_1", extParam.isEnable(), (Integer) value.get(SEQ) - 1);
                                formPlugin.getView().getModel().setValue("check_table_title_col_3", extParam.isMustInput(), (Integer) value.get(SEQ) - 1);
                                formPlugin.getView().getModel().setValue("check_table_title_col_4", extParam.isNoDelete(), (Integer) value.get(SEQ) - 1);
                                // 与默认样式不一致则需要添加样式,反之则默认,即不做处理
                                for (ExtControlParam.Param defaultParam : elementDefault.getExtControlParam().getParams()) {
                                    // For a BASE_INFO model, the default param "frunconditions"
                                    // supplies the comparison only for rows whose title contains
                                    // the localized "启用条件." text, and only the enable column can
                                    // be highlighted.
                                    if (extControlFlexModel.getModelEnum().getType() == ExtControlModelEnum.BASE_INFO.getType()
                                            && StringUtils.equals(defaultParam.getKey(), "frunconditions")
                                            && value.getString("text_table_title").contains(ResManager.loadKDString("启用条件.", "ShowFormHelper_0", BOS_DESIGNER_PLUGIN))
                                    ) {
                                        // Colouring happens only on a difference. For example,
                                        // stored enable true against default false highlights
                                        // column 1 of this row.
                                        if (defaultParam.isEnable() != extParam.isEnable()) {
                                            CommonDataHelper.setColorStyle(formPlugin, colorStr, value, "check_table_title_col_1");
                                        }
                                    }
                                    // For a BILL_GROUP model, three default params each belong to
                                    // the row whose title contains their own localized label: bill
                                    // split field, entry merge field and sub-entry merge field.
                                    // Only column 1 is compared.
                                    if ((extControlFlexModel.getModelEnum().getType() == ExtControlModelEnum.BILL_GROUP.getType() &&
                                            (
                                                    (StringUtils.equals(defaultParam.getKey(), "g_billcombo_field") &&
                                                            value.getString("text_table_title").contains(ResManager.loadKDString("分单依据字段.", "ShowFormHelper_1", BOS_DESIGNER_PLUGIN)))
                                                            || (StringUtils.equals(defaultParam.getKey(), "g_entrycombo_field") &&
                                                            value.getString("text_table_title").contains(ResManager.loadKDString("单体合并依据字段.", "ShowFormHelper_2", BOS_DESIGNER_PLUGIN)))
                                                            || (StringUtils.equals(defaultParam.getKey(), "g_subentrycombo_field") &&
                                                            value.getString("text_table_title").contains(ResManager.loadKDString("子单体合并依据字段.", "ShowFormHelper_3", BOS_DESIGNER_PLUGIN)))
                                            )
                                    )
                                    ) {
                                        if (defaultParam.isEnable() != extParam.isEnable()) {
                                            CommonDataHelper.setColorStyle(formPlugin, colorStr, value, "check_table_title_col_1");
                                        }
                                    }
                                    // For a DATA_RANGE model, the default "filtergridDetail" is
                                    // compared with rows whose title contains the localized "条件."
                                    // text.
                                    if (extControlFlexModel.getModelEnum().getType() == ExtControlModelEnum.DATA_RANGE.getType()
                                            && StringUtils.equals(defaultParam.getKey(), "filtergridDetail")
                                            && value.getString("text_table_title").contains(ResManager.loadKDString("条件.", "ShowFormHelper_4", BOS_DESIGNER_PLUGIN))
                                    ) {
                                        if (defaultParam.isEnable() != extParam.isEnable()) {
                                            CommonDataHelper.setColorStyle(formPlugin, colorStr, value, "check_table_title_col_1");
                                        }
                                    }

                                    // BILL_GROUP models also compare "frunconditions" with the
                                    // enable-condition row, in the same way as BASE_INFO above.
                                    if (extControlFlexModel.getModelEnum().getType() == ExtControlModelEnum.BILL_GROUP.getType()
                                            && StringUtils.equals(defaultParam.getKey(), "frunconditions")
                                            && value.getString("text_table_title").contains(ResManager.loadKDString("启用条件.", "ShowFormHelper_0", BOS_DESIGNER_PLUGIN))
                                    ) {
                                        if (defaultParam.isEnable() != extParam.isEnable()) {
                                            CommonDataHelper.setColorStyle(formPlugin, colorStr, value, "check_table_title_col_1");
                                        }
                                    }
                                    // A default param with one of these fixed keys, or one whose
                                    // key equals the stored param's key, becomes the comparison
                                    // for this row. All three columns are then checked
                                    // independently.
                                    if (StringUtils.equals(defaultParam.getKey(), "oribill_type")
                                            || StringUtils.equals(defaultParam.getKey(), "class_name")
                                            || StringUtils.equals(defaultParam.getKey(), "attachmentpanelmappolicy")
                                            || StringUtils.equals(defaultParam.getKey(), "service_desc")
                                            || StringUtils.equals(defaultParam.getKey(), "target_field")
                                            || StringUtils.equals(defaultParam.getKey(), extParam.getKey())) {
                                        if (defaultParam.isEnable() != extParam.isEnable()) {
                                            CommonDataHelper.setColorStyle(formPlugin, colorStr, value, "check_table_title_col_1");
                                        }
                                        if (defaultParam.isMustInput() != extParam.isMustInput()) {
                                            CommonDataHelper.setColorStyle(formPlugin, colorStr, value, "check_table_title_col_3");
                                        }
                                        if (defaultParam.isNoDelete() != extParam.isNoDelete()) {
                                            CommonDataHelper.setColorStyle(formPlugin, colorStr, value, "check_table_title_col_4");
                                        }
                                        // The first default param that reaches this generic case
                                        // ends the scan. The special cases above do not stop it,
                                        // so several of them may colour the same row.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });

                //没有存储直接取默认值
                if (!isExt.get()) {
                    // The row has no stored value, so the defaults are applied with the same
                    // matching rules as the colouring pass, but without any style.
                    for (ExtControlParam.Param param : elementDefault.getExtControlParam().getParams()) {
                        if ((extControlFlexModel.getModelEnum().getType() == ExtControlModelEnum.BASE_INFO.getType()
                                || extControlFlexModel.getModelEnum().getType() == ExtControlModelEnum.BILL_GROUP.getType())
                                && StringUtils.equals(param.getKey(), "frunconditions")
                                && value.getString("text_table_title").contains(ResManager.loadKDString("启用条件.", "ShowFormHelper_0", BOS_DESIGNER_PLUGIN))) {
                            // Default enable flag for the enable-condition row of a BASE_INFO
                            // or BILL_GROUP model. The row index again comes from seq minus one.
                            formPlugin.getView().getModel().setValue("check_table_title_col_1", param.isEnable(), (Integer) value.get(SEQ) - 1);
                        }
                        if (extControlFlexModel.getModelEnum().getType() == ExtControlModelEnum.BILL_GROUP.getType() &&
                                (
                                        (StringUtils.equals(param.getKey(), "g_billcombo_field") &&
                                                value.getString("text_table_title").contains(ResManager.loadKDString("分单依据字段.", "ShowFormHelper_1", BOS_DESIGNER_PLUGIN)))
                                                || (StringUtils.equals(param.getKey(), "g_entrycombo_field") &&
                                                value.getString("text_table_title").contains(ResManager.loadKDString("单体合并依据字段.", "ShowFormHelper_2", BOS_DESIGNER_PLUGIN)))
                                                || (StringUtils.equals(param.getKey(), "g_subentrycombo_field") &&
                                                value.getString("text_table_title").contains(ResManager.loadKDString("子单体合并依据字段.", "ShowFormHelper_3", BOS_DESIGNER_PLUGIN)))
                                )
                        ) {
                            // Default enable flag for the matching bill-group split or merge row.
                            formPlugin.getView().getModel().setValue("check_table_title_col_1", param.isEnable(), (Integer) value.get(SEQ) - 1);
                        }
                        if (extControlFlexModel.getModelEnum().getType() == ExtControlModelEnum.DATA_RANGE.getType()
                                && StringUtils.equals(param.getKey(), "filtergridDetail")
                                && value.getString("text_table_title").contains(ResManager.loadKDString("条件.", "ShowFormHelper_4", BOS_DESIGNER_PLUGIN))) {
                            // Default enable flag for the condition row of a DATA_RANGE model.
                            formPlugin.getView().getModel().setValue("check_table_title_col_1", param.isEnable(), (Integer) value.get(SEQ) - 1);
                        }
                        // Here the generic match compares against the row's own number instead of
                        // a stored key, so a default param keyed like the row supplies all three
                        // flags.
                        if (StringUtils.equals(param.getKey(), "oribill_type")
                                || StringUtils.equals(param.getKey(), "class_name")
                                || StringUtils.equals(param.getKey(), "attachmentpanelmappolicy")
                                || StringUtils.equals(param.getKey(), "service_desc")
                                || StringUtils.equals(param.getKey(), "target_field")
                                || StringUtils.equals(param.getKey(), key.toString())) {
                            formPlugin.getView().getModel().setValue("check_table_title_col_1", param.isEnable(), (Integer) value.get(SEQ) - 1);
                            formPlugin.getView().getModel().setValue("check_table_title_col_3", param.isMustInput(), (Integer) value.get(SEQ) - 1);
                            formPlugin.getView().getModel().setValue("check_table_title_col_4", param.isNoDelete(), (Integer) value.get(SEQ) - 1);
                            // The first default param that reaches this generic case decides the
                            // row's three flags, and later defaults are not consulted.
                            break;
                        }
                    }
                }


            }
        }
    }

    /**
     * 从弹出的页面获取XML数据
     */
    void doReceiveXML(AbstractFormPlugin parentFormPlugin, String childPageId) {
        // The child configuration view is looked up by its page id. If it is already gone, nothing
        // is merged and the cache stays as it was.
        IFormView childFormView = parentFormPlugin.getView().getView(childPageId);
        if (childFormView == null) {
            return;
        }
        // The tab that was selected before the child form opened decides which model's elements
        // are rebuilt.
        String tabKey = getTabKeyFromPageCache(parentFormPlugin);
        // If no model is registered for the tab key, the map returns null, and appendElement then
        // receives a null model.
        ViewExtControlModel extControlModel = getExtControlModelByTabKey().get(tabKey);
        appendElement(parentFormPlugin, childFormView, extControlModel);
    }

    /**
     * @description: 从缓存中拿到tabKey
     */
    private String getTabKeyFromPageCache(AbstractFormPlugin parentFormPlugin) {
        String tabKey = parentFormPlugin.getPageCache().get("tab_select_before");
        if (StringUtils.isBlank(tabKey)) {
            // With no recorded tab, the base tab is assumed, so the first save before any tab
            // switch targets the base model.
            tabKey = "tbpage_base";
        }
        return tabKey;
    }

    /**
     * @description: 合并新的数据
     */
    private void appendElement(AbstractFormPlugin parentFormPlugin, IFormView childFormView, ViewExtControlModel viewModel) {
        // This reads the cache of the plugin's own view. It is the same cache the loader reaches
        // through getParentView from the child form.
        List<ExtControlElement> elements = getExtControlElements(parentFormPlugin.getView());

        // Existing elements are keyed by hashCode, so equal hash codes are treated as the same
        // element.
        Map<Integer, ExtControlElement> collect = new HashMap<>(elements.size());
        for (ExtControlElement element : elements) {
            if (collect.containsKey(element.hashCode())) {
                // Two cached elements with the same hashCode are treated as corrupt data and abort
                // the merge before anything is written.
                throw new RuntimeException("botp extcontrol error, DataHelper#appendElement duplicate primary key");
            }
            collect.put(element.hashCode(), element);
        }

        ExtControlElement globalCondition = buildMeta4GlobalCondition(childFormView, viewModel);
        ExtControlElement multiSelect = buildMeta4MultiSelect(childFormView, viewModel);

        // The rebuilt elements replace any cached element with the same hashCode, which is how a
        // second save of the same tab overwrites the first.
        collect.put(globalCondition.hashCode(), globalCondition);
        collect.put(multiSelect.hashCode(), multiSelect);

        // An element with no params is taken out again. Because it shares the replaced entry's
        // key, this also drops the older cached element for that slot.
        if (CollectionUtils.isEmpty(globalCondition.getExtControlParam().getParams())) {
            collect.remove(globalCondition.hashCode());
        }
        if (CollectionUtils.isEmpty(multiSelect.getExtControlParam().getParams())) {
            collect.remove(multiSelect.hashCode());
        }
        // The merged map values become the new cached list. Their order follows HashMap iteration,
        // not the original list order.
        refreshExtControlElements(parentFormPlugin.getView(), new ArrayList<>(collect.values()));
    }


    /**
     * 构建 全局条件控制配置
     */
    private ExtControlElement buildMeta4GlobalCondition(IFormView childFormView, ViewExtControlModel viewModel) {
        // The defaults are used here only to decide whether unchecked items are kept.
        List<ExtControlElement> defaultElements = ConvertConfigToModel.convertGlobalConfig();
        // The child's data entity supplies the checkbox values. Each control key inside the
        // global-condition container is also the property name read from it.
        DynamicObject dataEntity = childFormView.getModel().getDataEntity(true);

        ExtControlElement extControlElement = ExtControlElement.createNewInstanceByGlobalCondition(viewModel.getModelEnum().getType());
        Container container = childFormView.getControl(FLEX_GLOBAL_CONDITION);
        List<Control> items = container.getItems();
        for (Control item : items) {
            // The value is cast and unboxed, so each item in the container must be bound to a
            // Boolean property.
            Boolean ischeck = (Boolean) dataEntity.get(item.getKey());

            // 如果没有编辑且默认配置为空，则跳过
            if (!ischeck && CollectionUtils.isEmpty(defaultElements)) {
                // With no defaults, an unchecked item carries no information and is dropped. With
                // defaults, a false is kept because it may override a default of true.
                continue;
            }

            // Global params record only the key and the enable flag. Must-input and no-delete are
            // not set here.
            extControlElement.getExtControlParam().addParam(new ExtControlParam.Param(item.getKey(), ischeck));
        }
        // The element is returned even with no params; appendElement then leaves it out of the
        // cache.
        return extControlElement;
    }

    /**
     * 构建 单体型 独有控制配置
     */
    private ExtControlElement buildMeta4MultiSelect(IFormView childFormView, ViewExtControlModel viewModel) {
        // The same defaults check as in the global builder decides whether all-false rows are
        // recorded.
        List<ExtControlElement> defaultElements = ConvertConfigToModel.convertGlobalConfig();

        ExtControlElement extControlElement = ExtControlElement.createNewInstanceByMultiSelect(viewModel.getModelEnum().getType());
        DynamicObjectCollection entryEntity = childFormView.getModel().getEntryEntity("flex_multi_select_entry");

        for (DynamicObject dynamicObject : entryEntity) {
            // Columns 1, 3 and 4 of each row hold the enable, must-input and no-delete flags. The
            // loader writes them back to the same columns.
            Boolean ischeckForEdit = (Boolean) dynamicObject.get("check_table_title_col_1");
            Boolean isMustInput = (Boolean) dynamicObject.get("check_table_title_col_3");
            Boolean isNoDelete = (Boolean) dynamicObject.get("check_table_title_col_4");

            // 如果没有编辑以及默认配置为空，则跳过
            if (!ischeckForEdit && !isMustInput && !isNoDelete && CollectionUtils.isEmpty(defaultElements)) {
                // A row is dropped only when all three flags are false and no defaults exist. For
                // example, a row with only no-delete checked is always kept.
                continue;
            }

            // The row's number field becomes the param key. The loader later uses this key to find
            // the row again.
            extControlElement.getExtControlParam().addParam(
                    new ExtControlParam.Param(
                            (String) dynamicObject.get("text_table_title_number"),
                            ischeckForEdit,
                            isMustInput,
                            isNoDelete
                    )
            );
        }
        // The element may come back with an empty param list, and appendElement removes it in that
        // case.
        return extControlElement;
    }
}
