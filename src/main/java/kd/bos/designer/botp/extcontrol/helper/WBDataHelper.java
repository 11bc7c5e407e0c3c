/*
 * Keeps a form's list of extension-control elements as JSON in the parent view's page cache and
 * moves those settings between the cache and a child form. The load path reads the cached elements
 * and, when global defaults are configured, merges them with the defaults. It then writes boolean
 * flags into the child model's header fields and entry-row columns, and colours cells whose value
 * differs from the default. The receive path runs the other way: it reads the child form's current
 * flags and rebuilds one global element and one multi-select element per view model. It merges
 * these into the cached elements by hash code and writes the whole set back to the cache. Both
 * paths go through the same cache key, so the cache holds the only shared state.
 */
package kd.bos.designer.botp.extcontrol.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.extcontrol.common.WBExtControlConstant;
import kd.bos.designer.botp.extcontrol.model.WBViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement.TypeEnum;
import kd.bos.entity.botp.extcontrol.ExtControlParam.Param;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.user.UserServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Each instance only memoises the view-model list, so all settings live in the page cache and not
 * in this object.
 */
public class WBDataHelper implements WBExtControlConstant {

    /**
     * Page-cache key under which the JSON array of ExtControlElement is stored on the parent view.
     */
    private static final String FORMID_CONVERTRULE_EXTCONTROL_XML = "botp_convertrul_extcontrol_xml";

    /**
     * Entry-row sequence field, read as a 1-based Integer; every row index below is seq - 1, so
     * seq 3 addresses row 2.
     */
    public static final String SEQ = "seq";

    /**
     * Filled on first use by getWBViewModelListener and reused afterwards; only the receive path
     * reads it, while loadView takes its models as an argument.
     */
    private List<WBViewExtControlModel> wbViewModelListener;

    // 获取单据转换 界面
    private List<WBViewExtControlModel> getWBViewModelListener() {
        if (wbViewModelListener != null) {
            return wbViewModelListener;
        }
        wbViewModelListener = ExtControlModelFactory.getWBViewModelListener();
        return wbViewModelListener;
    }

    /**
     * Returns a new empty list when nothing has been cached yet, so callers can loop over the
     * result without a null check.
     */
    public List<ExtControlElement> getExtControlElements(IFormView parentView) {
        String json = parentView.getPageCache().get(FORMID_CONVERTRULE_EXTCONTROL_XML);
        if (StringUtils.isBlank(json)) {
            return new ArrayList<>(0);
        }
        return SerializationUtils.fromJsonStringToList(json, ExtControlElement.class);
    }

    /**
     * Replaces the whole cached list rather than merging, so the caller must pass every element
     * that should survive.
     */
    public void refreshExtControlElements(IFormView parentView, List<ExtControlElement> elements) {
        parentView.getPageCache().put(FORMID_CONVERTRULE_EXTCONTROL_XML, SerializationUtils.toJsonString(elements));
    }

    /**
     * The presence of global defaults decides the path: with none, only cached values are applied;
     * with some, each flag falls back to its default and cells that differ from it are
     * highlighted.
     */
    public void loadView(AbstractFormPlugin formPlugin, List<WBViewExtControlModel> wbViewExtControlModels) {
        List<ExtControlElement> defaultElements = ConvertConfigToModel.convertWbGlobalConfig();
        if (CollectionUtils.isEmpty(defaultElements)) {
            // 没有默认值的情况
            loadViewWithNoDefaultValue(formPlugin, wbViewExtControlModels);
        } else {
            // 有默认值的情况
            loadViewWithDefaultValue(formPlugin, wbViewExtControlModels, defaultElements);
        }
    }

    /**
     * Reads elements from the parent view's cache, because this helper runs in the child form
     * whose parent owns the cache.
     */
    private void loadViewWithNoDefaultValue(AbstractFormPlugin formPlugin,
        List<WBViewExtControlModel> wbViewExtControlModels) {
        // 设置默认值
        List<ExtControlElement> elements = getExtControlElements(formPlugin.getView().getParentView());
        // With nothing cached the child keeps whatever values its model already holds.
        if (CollectionUtils.isEmpty(elements)) {
            return;
        }
        // Keyed by model type only, so when several cached elements share a type and model type
        // the last one wins.
        Map<Integer, ExtControlElement> globalContainerElementsByModelType = new HashMap<>();
        Map<Integer, ExtControlElement> multiSelectElementsByModelType = new HashMap<>();
        for (ExtControlElement element : elements) {
            int modelType = element.getModelType();
            int type = element.getType();
            if (type == TypeEnum.GLOBAL_CONDITION.getType()) {
                globalContainerElementsByModelType.put(modelType, element);
            }
            if (type == TypeEnum.MULTISELECT_CONDITION.getType()) {
                multiSelectElementsByModelType.put(modelType, element);
            }
        }
        for (WBViewExtControlModel wbViewExtControlModel : wbViewExtControlModels) {
            ExtControlElement globalContainerElement =
                globalContainerElementsByModelType.get(wbViewExtControlModel.getModelEnum().getType());
            if (globalContainerElement != null) {
                // Each global param key is used directly as a header field name of the child model
                // and receives the param's enable flag.
                List<Param> params = globalContainerElement.getExtControlParam().getParams();
                for (Param param : params) {
                    formPlugin.getView().getModel().setValue(param.getKey(), param.isEnable());
                }
            }
            ExtControlElement multiSelectElement =
                multiSelectElementsByModelType.get(wbViewExtControlModel.getModelEnum().getType());
            if (multiSelectElement != null) {
                DynamicObjectCollection entryEntity =
                    formPlugin.getView().getModel().getEntryEntity(wbViewExtControlModel.getEntryKey());
                // Indexes entry rows by their number column so params can be matched by key;
                // Collectors.toMap throws IllegalStateException if two rows share a number.
                Map<Object, DynamicObject> entryDataById = entryEntity.stream().collect(
                    Collectors.toMap(data -> data.get(wbViewExtControlModel.getTableColumn4Number()), data -> data));
                List<Param> params = multiSelectElement.getExtControlParam().getParams();
                for (Param param : params) {
                    // Params whose key matches no row are skipped, so stale cached keys do
                    // nothing.
                    DynamicObject data = entryDataById.get(param.getKey());
                    if (data != null) {
                        formPlugin.getView().getModel().setValue(wbViewExtControlModel.getTableColumn4EnableEdit(),
                            param.isEnable(), ((Integer)data.get(SEQ)) - 1);
                        // Some models have no prohibit-delete column; a blank column name means
                        // only the enable-edit flag is written.
                        if (StringUtils.isNotBlank(wbViewExtControlModel.getTableColumn4ProhibitDelete())) {
                            formPlugin.getView().getModel().setValue(
                                wbViewExtControlModel.getTableColumn4ProhibitDelete(), param.isNoDelete(),
                                ((Integer)data.get(SEQ)) - 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 有默认值的情况
     * 
     * @param formPlugin
     * @param wbViewExtControlModels
     * @param defaultElements
     */
    private void
        loadViewWithDefaultValue(AbstractFormPlugin formPlugin, List<WBViewExtControlModel> wbViewExtControlModels,
            List<ExtControlElement> defaultElements) {
        // 全局默认值
        Map<Integer, ExtControlElement> defaultGlobalContainerElementsByModelType = new HashMap<>(defaultElements.size());
        // 作用对象默认值
        Map<Integer, ExtControlElement> defaultMultiSelectElementsByModelType = new HashMap<>(defaultElements.size());
        // Folds the defaults into one element per model type and kind; the first element seen is
        // kept and mutated in place.
        for (ExtControlElement defaultElement : defaultElements) {
            int modelType = defaultElement.getModelType();
            int type = defaultElement.getType();
            if (type == TypeEnum.GLOBAL_CONDITION.getType()) {
                if (defaultGlobalContainerElementsByModelType.containsKey(modelType)) {
                    ExtControlElement controlElement = defaultGlobalContainerElementsByModelType.get(modelType);
                    // Only the first param of each later element is appended, so each later
                    // default element must carry at least one param or get(0) throws.
                    controlElement.getExtControlParam()
                        .addParam(defaultElement.getExtControlParam().getParams().get(0));
                } else {
                    defaultGlobalContainerElementsByModelType.put(modelType, defaultElement);
                }
            }
            if (type == TypeEnum.MULTISELECT_CONDITION.getType()) {
                if (defaultMultiSelectElementsByModelType.containsKey(modelType)) {
                    ExtControlElement controlElement = defaultMultiSelectElementsByModelType.get(modelType);
                    controlElement.getExtControlParam()
                        .addParam(defaultElement.getExtControlParam().getParams().get(0));
                } else {
                    defaultMultiSelectElementsByModelType.put(modelType, defaultElement);
                }
            }
        }
        // 扩展属性
        List<ExtControlElement> elements = getExtControlElements(formPlugin.getView().getParentView());
        // 全局扩展属性
        Map<Integer, ExtControlElement> globalContainerElementsByModelType = new HashMap<>();
        // 作用对象扩展属性
        Map<Integer, ExtControlElement> multiSelectElementsByModelType = new HashMap<>();
        // Cached extension values, grouped the same way; here too the last element per model type
        // wins.
        for (ExtControlElement element : elements) {
            int modelType = element.getModelType();
            int type = element.getType();
            if (type == TypeEnum.GLOBAL_CONDITION.getType()) {
                globalContainerElementsByModelType.put(modelType, element);
            }
            if (type == TypeEnum.MULTISELECT_CONDITION.getType()) {
                multiSelectElementsByModelType.put(modelType, element);
            }
        }
        // For each view model, global flags are resolved first and then row flags, each only when
        // a default of that kind exists for the model type.
        for (WBViewExtControlModel wbViewExtControlModel : wbViewExtControlModels) {
            ExtControlElement defaultGlobalContainerElement =
                defaultGlobalContainerElementsByModelType.get(wbViewExtControlModel.getModelEnum().getType());
            if (defaultGlobalContainerElement != null) {
                setGlobalValue(formPlugin, globalContainerElementsByModelType, wbViewExtControlModel,
                    defaultGlobalContainerElement);
            }
            // 获取用户主题颜色
            Map<String, Object> userThemeNumAndVerNew =
                UserServiceHelper.getUserThemeNumAndVerNew(RequestContext.get().getCurrUserId());
            // The theme colour is passed down as the background colour for cells whose value
            // differs from the default.
            String colorStr = (String)userThemeNumAndVerNew.get("color");
            ExtControlElement defaultMultiSelectElement =
                defaultMultiSelectElementsByModelType.get(wbViewExtControlModel.getModelEnum().getType());
            ExtControlElement extMultiSelectElement =
                multiSelectElementsByModelType.get(wbViewExtControlModel.getModelEnum().getType());
            // A model with no multi-select default leaves its rows untouched, even if cached row
            // values exist.
            if (defaultMultiSelectElement != null) {
                setMultiValue(formPlugin, wbViewExtControlModel, colorStr, defaultMultiSelectElement,
                    extMultiSelectElement);
            }
        }
    }

    /**
     * 全局 设置值
     * 
     * @param formPlugin
     * @param globalContainerElementsByModelType
     * @param wbViewExtControlModel
     * @param defaultGlobalContainerElement
     */
    private static void setGlobalValue(AbstractFormPlugin formPlugin,
        Map<Integer, ExtControlElement> globalContainerElementsByModelType,
        WBViewExtControlModel wbViewExtControlModel, ExtControlElement defaultGlobalContainerElement) {
        // Drives the loop from the defaults, so cached keys that have no default are never
        // applied.
        List<Param> defaultParams = defaultGlobalContainerElement.getExtControlParam().getParams();
        for (Param defaultParam : defaultParams) {
            ExtControlElement globalContainerElement =
                globalContainerElementsByModelType.get(wbViewExtControlModel.getModelEnum().getType());
            // When a cached element exists, only keys it actually contains are written; a default
            // key absent from it leaves that field as the model has it.
            if (globalContainerElement != null) {
                for (Param extParam : globalContainerElement.getExtControlParam().getParams()) {
                    if (defaultParam.getKey().equals(extParam.getKey())) {
                        formPlugin.getView().getModel().setValue(defaultParam.getKey(), extParam.isEnable());
                        // Highlights a field only when the cached value differs from the default,
                        // for example default true and cached false.
                        if (defaultParam.isEnable() != extParam.isEnable()) {
                            CommonDataHelper.setThemeStyle(formPlugin, extParam);
                        }
                    }
                }
            } else {
                // With no cached global element at all, every default key gets its default value.
                formPlugin.getView().getModel().setValue(defaultParam.getKey(), defaultParam.isEnable());
            }
        }
    }

    /**
     * 作用对象 设置值
     * 
     * @param formPlugin
     * @param wbViewExtControlModel
     * @param colorStr
     * @param defaultMultiSelectElement
     * @param extMultiSelectElement
     */
    private void setMultiValue(AbstractFormPlugin formPlugin, WBViewExtControlModel wbViewExtControlModel,
        String colorStr, ExtControlElement defaultMultiSelectElement, ExtControlElement extMultiSelectElement) {
        DynamicObjectCollection entryEntity =
            formPlugin.getView().getModel().getEntryEntity(wbViewExtControlModel.getEntryKey());
        // Same row index as in the no-default path; duplicate row numbers throw here as well.
        Map<Object, DynamicObject> entryDataById = entryEntity.stream()
            .collect(Collectors.toMap(data -> data.get(wbViewExtControlModel.getTableColumn4Number()), data -> data));
        List<Param> defaultParams = defaultMultiSelectElement.getExtControlParam().getParams();
        for (Entry<Object, DynamicObject> objectDynamicObjectEntry : entryDataById.entrySet()) {
            Object key = objectDynamicObjectEntry.getKey();
            DynamicObject data = objectDynamicObjectEntry.getValue();
            if (data == null) {
                continue;
            }
            boolean isExt = false;
            // The two named entries are handled below by row key alone, without matching default
            // param keys; all other entries need a default param whose key equals the row number.
            if (!(StringUtils.equals(wbViewExtControlModel.getEntryKey(), "rewrite_formula_entry")
                || StringUtils.equals(wbViewExtControlModel.getEntryKey(), "business_rule_entry"))) {
                for (Param defaultParam : defaultParams) {
                    // Rows whose number has no default param are left unchanged.
                    if (defaultParam.getKey().equals(key.toString())) {
                        if (extMultiSelectElement != null) {
                            for (Param extParam : extMultiSelectElement.getExtControlParam().getParams()) {
                                if (extParam.getKey().equals(key.toString())) {
                                    // isExt records that a cached value was applied for this row,
                                    // so the default fallback after the loop is skipped.
                                    isExt = true;
                                    formPlugin.getView().getModel().setValue(
                                        wbViewExtControlModel.getTableColumn4EnableEdit(), extParam.isEnable(),
                                        ((Integer)data.get(SEQ)) - 1);
                                    // Colours the enable-edit cell of row seq - 1 when the cached
                                    // flag differs from the default one.
                                    if (defaultParam.isEnable() != extParam.isEnable()) {
                                        setWbColorStyle(formPlugin, wbViewExtControlModel, colorStr,
                                            wbViewExtControlModel.getTableColumn4EnableEdit(), data);
                                    }
                                    if (StringUtils.isNotBlank(wbViewExtControlModel.getTableColumn4ProhibitDelete())) {
                                        formPlugin.getView().getModel().setValue(
                                            wbViewExtControlModel.getTableColumn4ProhibitDelete(), extParam.isNoDelete(),
                                            ((Integer)data.get(SEQ)) - 1);
                                        // The prohibit-delete cell is coloured separately, so a
                                        // row can show one, both or neither cell highlighted.
                                        if (defaultParam.isNoDelete() != extParam.isNoDelete()) {
                                            setWbColorStyle(formPlugin, wbViewExtControlModel, colorStr,
                                                wbViewExtControlModel.getTableColumn4ProhibitDelete(), data);
                                        }
                                    }
                                }
                            }
                            // The cached element exists but has no param for this row, so the
                            // default values are applied instead.
                            if (!isExt) {
                                formPlugin.getView().getModel().setValue(
                                    wbViewExtControlModel.getTableColumn4EnableEdit(), defaultParam.isEnable(),
                                    ((Integer)data.get(SEQ)) - 1);
                                if (StringUtils.isNotBlank(wbViewExtControlModel.getTableColumn4ProhibitDelete())) {
                                    formPlugin.getView().getModel().setValue(
                                        wbViewExtControlModel.getTableColumn4ProhibitDelete(), defaultParam.isNoDelete(),
                                        ((Integer)data.get(SEQ)) - 1);
                                }
                            }
                        } else {
                            // No cached multi-select element for this model, so every row matched
                            // by a default param takes the default values.
                            formPlugin.getView().getModel().setValue(
                                wbViewExtControlModel.getTableColumn4EnableEdit(), defaultParam.isEnable(),
                                ((Integer)data.get(SEQ)) - 1);
                            if (StringUtils.isNotBlank(wbViewExtControlModel.getTableColumn4ProhibitDelete())) {
                                formPlugin.getView().getModel().setValue(
                                    wbViewExtControlModel.getTableColumn4ProhibitDelete(), defaultParam.isNoDelete(),
                                    ((Integer)data.get(SEQ)) - 1);
                            }
                        }

                    }
                }
            } else {
                // Empty unless a cached element exists, so contains is false and the default
                // branch runs when nothing is cached.
                Set<Object> extKeys = new HashSet<>(16);
                if (extMultiSelectElement != null) {
                    extKeys = extMultiSelectElement.getExtControlParam().getParams().stream().map(Param::getKey)
                        .collect(Collectors.toSet());
                }
                // contains uses equals on the raw row key, so the key must be a String for it to
                // match the string param keys.
                if (extKeys.contains(key)) {
                    for (Param extParam : extMultiSelectElement.getExtControlParam().getParams()) {
                        if (extParam.getKey().equals(key.toString())) {
                            for (Param defaultParam : defaultParams) {
                                // Each default param is compared with the one cached param, so any
                                // default whose flag differs causes the cell to be coloured; the
                                // value written is always the cached one.
                                if (defaultParam.isEnable() != extParam.isEnable()) {
                                    setWbColorStyle(formPlugin, wbViewExtControlModel, colorStr,
                                        wbViewExtControlModel.getTableColumn4EnableEdit(), data);
                                }
                                formPlugin.getView().getModel().setValue(
                                    wbViewExtControlModel.getTableColumn4EnableEdit(), extParam.isEnable(),
                                    ((Integer)data.get(SEQ)) - 1);
                                if (StringUtils.isNotBlank(wbViewExtControlModel.getTableColumn4ProhibitDelete())) {
                                    if (defaultParam.isNoDelete() != extParam.isNoDelete()) {
                                        setWbColorStyle(formPlugin, wbViewExtControlModel, colorStr,
                                            wbViewExtControlModel.getTableColumn4ProhibitDelete(), data);
                                    }
                                    formPlugin.getView().getModel().setValue(
                                        wbViewExtControlModel.getTableColumn4ProhibitDelete(), extParam.isNoDelete(),
                                        ((Integer)data.get(SEQ)) - 1);
                                }
                            }
                        }
                    }
                } else {
                    // Every default param is written to the same cell in turn, so the last default
                    // param in the list decides the row's final values.
                    for (Param defaultParam : defaultParams) {
                        formPlugin.getView().getModel().setValue(wbViewExtControlModel.getTableColumn4EnableEdit(),
                            defaultParam.isEnable(), ((Integer)data.get(SEQ)) - 1);
                        if (StringUtils.isNotBlank(wbViewExtControlModel.getTableColumn4ProhibitDelete())) {
                            formPlugin.getView().getModel().setValue(
                                wbViewExtControlModel.getTableColumn4ProhibitDelete(), defaultParam.isNoDelete(),
                                ((Integer)data.get(SEQ)) - 1);
                        }
                    }
                }
            }

        }
    }

    /**
     * Applies one background colour to a single cell; the grid control is looked up under the
     * entry key, so the grid and the entry share that key.
     */
    private static void setWbColorStyle(AbstractFormPlugin formPlugin, WBViewExtControlModel wbViewExtControlModel,
        String colorStr, String key, DynamicObject data) {
        AbstractGrid grid = formPlugin.getControl(wbViewExtControlModel.getEntryKey());
        List<CellStyle> csList = new ArrayList<>();
        CellStyle cs = new CellStyle();
        cs.setBackColor(colorStr);
        cs.setFieldKey(key);
        // Uses the same seq - 1 row index as the values written, so the colour lands on the row
        // that was just set.
        cs.setRow(((Integer)data.get(SEQ)) - 1);
        csList.add(cs);
        grid.setCellStyle(csList);
    }

    /**
     * Called from the parent form: it reads the child form's current flags and writes the merged
     * result into the parent's cache.
     */
    void doReceiveXML(AbstractFormPlugin parentFormPlugin, String childPageId) {
        IFormView childFormView = parentFormPlugin.getView().getView(childPageId);
        // If the child page is no longer open, the cache is left unchanged.
        if (childFormView == null) {
            return;
        }
        // Existing cached elements are kept, so models that produce nothing in this pass keep
        // their earlier values.
        Map<Integer, ExtControlElement> extControlElementMaps = getExtControlElementMaps(parentFormPlugin);
        for (WBViewExtControlModel wbViewModel : getWBViewModelListener()) {
            appendElement(childFormView, wbViewModel, extControlElementMaps);
        }
        // HashMap values come back in no fixed order, so the cached list order may change after
        // each receive.
        refreshExtControlElements(parentFormPlugin.getView(), new ArrayList<>(extControlElementMaps.values()));
    }

    /**
     * Keyed by ExtControlElement.hashCode; two cached elements with equal hash codes stop the
     * receive with a RuntimeException before anything is written.
     */
    private Map<Integer, ExtControlElement> getExtControlElementMaps(AbstractFormPlugin parentFormPlugin) {
        List<ExtControlElement> elements = getExtControlElements(parentFormPlugin.getView());
        Map<Integer, ExtControlElement> collect = new HashMap<>(elements.size());
        for (ExtControlElement element : elements) {
            if (collect.containsKey(element.hashCode())) {
                throw new RuntimeException("botp extcontrol error, WBDataHelper#appendElement duplicate primary key");
            }
            collect.put(element.hashCode(), element);
        }
        return collect;

    }

    /**
     * Both built elements replace any cached element with an equal hash code and are added
     * otherwise; the replaced element returned by put is not used.
     */
    private void appendElement(IFormView childFormView, WBViewExtControlModel wbViewModel,
        Map<Integer, ExtControlElement> collect) {
        Optional<ExtControlElement> globalCondition = buildMeta4GlobalCondition(childFormView, wbViewModel);
        globalCondition.ifPresent(extControlElement -> {
            collect.put(extControlElement.hashCode(), extControlElement);
        });

        Optional<ExtControlElement> multiSelect = buildMeta4MultiSelect(childFormView, wbViewModel);
        multiSelect.ifPresent(extControlElement -> {
            collect.put(extControlElement.hashCode(), extControlElement);
        });
    }

    /**
     * Empty when the model has no global container, so such models contribute only their
     * multi-select element.
     */
    private Optional<ExtControlElement> buildMeta4GlobalCondition(IFormView childFormView,
        WBViewExtControlModel wbViewModel) {
        // Loaded before the container check because it decides below whether unchecked controls
        // are recorded.
        List<ExtControlElement> defaultElements = ConvertConfigToModel.convertWbGlobalConfig();
        if (StringUtils.isBlank(wbViewModel.getGlobalContainer())) {
            return Optional.empty();
        }
        DynamicObject dataEntity = childFormView.getModel().getDataEntity(true);
        ExtControlElement extControlElement =
            ExtControlElement.createNewInstanceByGlobalCondition(wbViewModel.getModelEnum().getType());
        Container container = childFormView.getControl(wbViewModel.getGlobalContainer());
        List<Control> items = container.getItems();
        for (Control item : items) {
            // Each control in the container is read as a Boolean header field under its own key; a
            // null value would throw on unboxing in the test below.
            Boolean ischeck = (Boolean)dataEntity.get(item.getKey());
            // Without defaults only checked controls are stored. With defaults false values are
            // stored too, so setGlobalValue finds every key in the cached element.
            if (!ischeck && CollectionUtils.isEmpty(defaultElements)) {
                continue;
            }
            extControlElement.getExtControlParam().addParam(new Param(item.getKey(), ischeck));
        }
        // Always present once a container exists, even with no params, so it still replaces an
        // earlier cached global element with an equal hash code.
        return Optional.of(extControlElement);
    }

    /**
     * Builds one multi-select element per model from the child entry rows, keyed by each row's
     * number column.
     */
    private Optional<ExtControlElement> buildMeta4MultiSelect(IFormView childFormView,
        WBViewExtControlModel wbViewModel) {
        List<ExtControlElement> defaultElements = ConvertConfigToModel.convertWbGlobalConfig();
        ExtControlElement extControlElement =
            ExtControlElement.createNewInstanceByMultiSelect(wbViewModel.getModelEnum().getType());
        DynamicObjectCollection entryEntity = childFormView.getModel().getEntryEntity(wbViewModel.getEntryKey());
        for (DynamicObject dynamicObject : entryEntity) {
            Boolean ischeckForEdit = (Boolean)dynamicObject.get(wbViewModel.getTableColumn4EnableEdit());
            // 面向的有的列没有禁止删除
            Boolean prohibitDelete = false;
            if (StringUtils.isNotBlank(wbViewModel.getTableColumn4ProhibitDelete())) {
                prohibitDelete = (Boolean)dynamicObject.get(wbViewModel.getTableColumn4ProhibitDelete());
            }
            // Without defaults, rows with both flags off are left out. With defaults, every row is
            // stored so its explicit false values override the default.
            if (!ischeckForEdit && !prohibitDelete && CollectionUtils.isEmpty(defaultElements)) {
                continue;
            }
            // The row number becomes the param key that the load path later matches against entry
            // rows.
            extControlElement.getExtControlParam()
                .addParam(new Param((String)dynamicObject.get(wbViewModel.getTableColumn4Number()),
                    ischeckForEdit, false, prohibitDelete));
        }
        // Returned even when no row was recorded, so an all-false entry still replaces an earlier
        // cached multi-select element with an equal hash code.
        return Optional.of(extControlElement);
    }
}
