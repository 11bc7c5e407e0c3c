/*
 * Reads per-bill layout settings stored as JSON lists of LayoutConfigItem in bill parameters. In
 * push/draw selectors it uses them to replace each target bill choice with choices for specific
 * layouts, and it redirects track-up/track-down views to a configured layout. Choice values have
 * the form "entity&layoutId". getEntityNumberFromItemValue strips the layout part so that
 * bill-level comparisons ignore which layout was picked. A layout is only offered if it is usable:
 * usable layout numbers come from the metadata tables through queryLayoutByFormId and are cached
 * as JSON in the caller's IPageCache under one key per bill and client type. Instances hold no
 * state of their own; the only shared state is that page cache.
 */
package kd.bos.form.plugin.botp.layout;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.svc.util.SvcConditionMatcher;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;

public class BotpLayoutManager {

    /**
     * Static logger; its only use is recording exceptions that queryLayoutConfig swallows.
     */
    private static Log log = LogFactory.getLog(BotpLayoutManager.class);

    /**
     * Resource project name passed to ResManager.loadKDString for the localized captions and tab
     * titles built here.
     */
    private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";
    /**
     * Bill parameter key that holds the push/draw layout configuration JSON;
     * convertLayoutComboItemList reads it from the source bill's parameters.
     */
    public static final String BILLPARAMETER_PUSH_DRAW_LAYOUTCONFIG = "pushdrawlayoutconfigdata";
    /**
     * Bill parameter key that holds the link-query layout configuration; the public track matching
     * method reads it with trackOption set to "trackup" or "trackdown".
     */
    public static final String BILLPARAMETER_LINKQUERY_LAYOUTCONFIG = "linkquerylayoutconfigdata";
    // 分组的分隔符
    public static final String SYMBOL_LAYOUTCOMBOITEM = "&";
    // formid的分组
    private static final String GROPUP_BILLF7 = "billF7:%s:%s";
    // pc端布局缓存key
    private static final String CACHEKEY_PCLAYOUTF7 = "pcLayoutF7:%s";
    // 移动端布局缓存key
    private static final String CACHEKEY_MOBILELAYOUTF7 = "mobileLayoutF7:%s";
    /**
     * Names of the form metadata fields that resetMobileLayout reads and overwrites in place.
     */
    private static final String FIELD_NUMBER = "number";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_MODELTYPE = "modeltype";

    /**
     *
     * 查询单据转布局配置项
     * 
     * @param entityNumber
     * @return
     */
    public List<LayoutConfigItem> queryLayoutConfig(String entityNumber, String configDataKey) {
        List<LayoutConfigItem> layoutConfigItemList = new ArrayList<>();
        // Every failure path ends with the empty list: a blank entity, missing parameters, a
        // non-string or blank value, and any exception, which is logged rather than thrown.
        try {
            if (StringUtils.isBlank(entityNumber)) {
                return layoutConfigItemList;
            }
            // Parameters come from the service helper's cache, so no database read happens here on
            // every call.
            Map<String, Object> billParameter = SystemParamServiceHelper.loadBillParameterObjectFromCache(entityNumber);
            if (MapUtils.isEmpty(billParameter)) {
                return layoutConfigItemList;
            }
            Object configData = billParameter.get(configDataKey);
            // Only a non-blank String value is deserialized; a value of any other type leaves the
            // list empty.
            if (StringUtils.isNotBlank(configData) && configData instanceof String) {
                layoutConfigItemList =
                    SerializationUtils.fromJsonStringToList((String)configData, LayoutConfigItem.class);
            }
        } catch (Exception e) {
            log.error(e);
        }
        return layoutConfigItemList;
    }

    /**
     * 根据操作操作标记、来源/目标单据，查询单据转布局配置项
     *
     * @param trackOption
     *            上查或下查
     * @param srcEntityNumber
     *            来源单据编码
     * @param tgtEntityNumber
     *            目标单据编码
     * @param configDataKey
     *            配置参数参数值对应的key
     * @return
     */
    public List<LayoutConfigItem> queryLayoutConfig(String trackOption, String srcEntityNumber,
        String tgtEntityNumber, String configDataKey) {
        // Reads the source bill's configuration and keeps only the items whose option equals
        // trackOption and whose toFormId equals the target, e.g. option "trackdown" with toFormId
        // "B" for a down-track to B.
        List<LayoutConfigItem> layoutConfigItemList = queryLayoutConfig(srcEntityNumber, configDataKey);
        if (CollectionUtils.isEmpty(layoutConfigItemList)) {
            return layoutConfigItemList;
        }

        // removeIf filters the returned list in place, so the caller receives the same list
        // object, now narrowed.
        layoutConfigItemList.removeIf(layoutConfigItem -> !StringUtils.equals(layoutConfigItem.getOption(), trackOption)
            || !StringUtils.equals(layoutConfigItem.getToFormId(), tgtEntityNumber));
        return layoutConfigItemList;
    }

    /**
     * 单据转布局配置显示映射，若没有单据布局配置或单据布局配置都无可用布局，返回目标单据默认的布局
     *
     * @param comboItemList
     *            目标单数据
     * @param opParameter
     * @param isPc
     * @param formView
     * @return
     */
    public List<ComboItem> convertLayoutComboItemList(List<ComboItem> comboItemList, ConvertOpParameter opParameter,
        boolean isPc, IFormView formView) {
        // A missing custom parameter parses as false, so normal processing runs unless the caller
        // explicitly passes "true", in which case the list is returned untouched.
        boolean isbillsofplugin = Boolean.parseBoolean(
            formView.getFormShowParameter().getCustomParam("isbillsofplugin"));
        if (isbillsofplugin) {
            return comboItemList;
        }
        // The configuration is read from the source bill (opParameter's entity), while the combo
        // item values are target bill numbers.
        List<LayoutConfigItem> layoutConfigItemList =
            queryLayoutConfig(opParameter.getEntityNumber(), BILLPARAMETER_PUSH_DRAW_LAYOUTCONFIG);
        List<ComboItem> layoutComboItemList = new ArrayList<>();
        // 单据转布局显示转换
        if (CollectionUtils.isNotEmpty(layoutConfigItemList)) {
            // Keys look like "push&B" or "draw&B", matching how matchLayoutConfigItem builds its
            // lookup key.
            Map<String, LayoutConfigItem> billLayoutConfigMapping = groupLayoutConfigMapping(layoutConfigItemList);
            List<ComboItem> matchLayoutComboItemList;
            for (ComboItem comboItem : comboItemList) {
                // Each target bill choice is swapped for its usable configured layouts. If none
                // survive, the plain bill choice is kept so that the target stays selectable.
                matchLayoutComboItemList = replaceLayoutName(comboItem.getValue(), billLayoutConfigMapping, opParameter,
                    isPc, formView.getPageCache());
                if (CollectionUtils.isNotEmpty(matchLayoutComboItemList)) {
                    layoutComboItemList.addAll(matchLayoutComboItemList);
                } else {
                    layoutComboItemList.add(comboItem);
                }
            }
        }
        // Falls back to the original list when there is no configuration at all or nothing was
        // produced.
        return CollectionUtils.isNotEmpty(layoutComboItemList) ? layoutComboItemList : comboItemList;
    }

    /**
     * 按单据key分组单据转布局项
     *
     * @param layoutConfigItemList
     *            单据转布局配置项
     * @return
     */
    public Map<String, LayoutConfigItem> groupLayoutConfigMapping(List<LayoutConfigItem> layoutConfigItemList) {
        // Keys join option and toFormId, e.g. "push" and "B" give "push&B". When two items share a
        // key, the later one replaces the earlier.
        Map<String, LayoutConfigItem> layoutConfigItemMapping = new HashMap<>(layoutConfigItemList.size());
        for (LayoutConfigItem layoutConfigItem : layoutConfigItemList) {
            StringBuilder builder = new StringBuilder(layoutConfigItem.getOption());
            layoutConfigItemMapping.put(builder.append(SYMBOL_LAYOUTCOMBOITEM).append(layoutConfigItem.getToFormId())
                .toString(), layoutConfigItem);
        }
        return layoutConfigItemMapping;
    }

    /**
     * 使用单据转布局项，替换单据转单数据项
     *
     * @param entityNumber
     *            转单配置数据的改单据编码
     * @param billLayoutConfigMapping
     *            单据转布局映射
     * @param pageCache
     */
    public List<ComboItem> replaceLayoutName(String entityNumber, Map<String, LayoutConfigItem> billLayoutConfigMapping,
        ConvertOpParameter opParameter, boolean isPc, IPageCache pageCache) {
        List<ComboItem> layoutComboItemList = new ArrayList<>();
        // Returns nothing when the configuration has no item for the current push/draw type and
        // this target entity.
        LayoutConfigItem layoutConfigItem = matchLayoutConfigItem(entityNumber, opParameter, billLayoutConfigMapping);
        if (layoutConfigItem == null) {
            return layoutComboItemList;
        }
        // 将布局配置替换到comboitem上
        String[] layoutIds = layoutConfigItem.getLayoutIds(isPc);
        String[] layoutNumbers = layoutConfigItem.getLayoutNumbers(isPc);
        String[] layoutNames = layoutConfigItem.getLayoutNames(isPc);
        // 判断布局是否是可用布局
        List<String> usableLayoutNumberList = queryLayoutNumberListFromCache(entityNumber, pageCache, isPc);
        for (int i = 0; i < layoutIds.length; i++) {
            // Configured layouts that are no longer in the metadata (or are the wrong client type)
            // are silently dropped.
            if (usableLayoutNumberList.contains(layoutNumbers[i])) {
                ComboItem layoutItem = new ComboItem();
                // The value becomes "toFormId&layoutId", e.g. "B&L1". The caption uses the
                // configured name under the current language.
                layoutItem.setValue(new StringBuilder(layoutConfigItem.getToFormId()).append(SYMBOL_LAYOUTCOMBOITEM)
                    .append(layoutIds[i]).toString());
                layoutItem.setCaption(new LocaleString(Lang.get().toString(), layoutNames[i]));
                layoutComboItemList.add(layoutItem);
            }
        }
        return layoutComboItemList;
    }

    /**
     * 返回目前单据选择项的单据编码
     * 
     * @param dataModel
     * @param billFieldKey
     * @return
     */
    public String getBillItemValue(IDataModel dataModel, String billFieldKey) {
        // The field's value is cast to String, and any "&layoutId" suffix is removed before
        // returning.
        String billItemValue = (String)dataModel.getValue(billFieldKey);
        return getEntityNumberFromItemValue(billItemValue);
    }

    /**
     * 判断单据选中项的单据编码是否变更（不考虑布局变更）
     *
     * @param e
     * @return
     */
    public boolean billItemValueChange(PropertyChangedArgs e) {
        // Only the first entry of the change set is inspected, so the event must carry at least
        // one change.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        Object oldValue = changeData.getOldValue();
        // Switching between layouts of the same bill is not a change: "B&L1" to "B&L2" compares
        // "B" with "B" and returns false.
        return !StringUtils.equals(getEntityNumberFromItemValue((String)newValue),
            getEntityNumberFromItemValue((String)oldValue));
    }

    /**
     * 设置单据转布局单据选择默认项
     *
     * @param defBillEntityNumber
     *            默认单据编码
     * @param billItems
     *            目标单据布局数据
     * @param dataModel
     *            FormView数据模型
     */
    public void setDefaultBill(String defBillEntityNumber, List<ComboItem> billItems, IDataModel dataModel,
        String comboFieldKey) {
        // Selects the first item whose entity part equals the default bill and writes that item's
        // full value, layout suffix included. With no match the model is left as it was.
        String entityNumberOfItemValue;
        for (ComboItem billItem : billItems) {
            entityNumberOfItemValue = getEntityNumberFromItemValue(billItem.getValue());
            if (StringUtils.equals(defBillEntityNumber, entityNumberOfItemValue)) {
                dataModel.setValue(comboFieldKey, billItem.getValue());
                break;
            }
        }
    }

    /**
     * Takes the text before the first "&", so "B&L1" gives "B". Blank, null or suffix-free values
     * come back unchanged.
     */
    private String getEntityNumberFromItemValue(String billItemValue) {
        if (StringUtils.isNotBlank(billItemValue) && billItemValue.contains(SYMBOL_LAYOUTCOMBOITEM)) {
            billItemValue = billItemValue.split(SYMBOL_LAYOUTCOMBOITEM)[0];
        }
        return billItemValue;
    }

    /**
     * 获取可用的pc端或移动端布局编码列表
     *
     * @param billNumber
     *            单据编码
     * @param pageCache
     *            缓存
     * @param isPc
     *            是否是pc端
     * @return
     */
    public List<String> queryLayoutNumberListFromCache(String billNumber, IPageCache pageCache, boolean isPc) {
        // Routes to separate PC and mobile lookups, which use separate cache keys and different
        // model type filters.
        return isPc ? queryPcLayoutNumberListFromCache(billNumber, pageCache)
            : queryMobileLayoutNumberListFromCache(billNumber, pageCache);
    }

    private List<String> queryPcLayoutNumberListFromCache(String billNumber, IPageCache pageCache) {
        // Without a page cache nothing is stored, so every call queries the metadata tables.
        if (pageCache == null) {
            return queryPcLayoutNumberListFromDB(billNumber);
        }
        // Cache key per bill, e.g. "pcLayoutF7:B", kept apart from the mobile key for the same
        // bill.
        String cacheKey = String.format(CACHEKEY_PCLAYOUTF7, billNumber);
        String layoutNumberListJson = pageCache.get(cacheKey);
        // A non-blank cached JSON list is reused; only a blank or absent entry triggers a database
        // query.
        if (StringUtils.isNotBlank(layoutNumberListJson)) {
            return SerializationUtils.fromJsonStringToList(layoutNumberListJson, String.class);
        }
        List<String> layoutNumberList = queryPcLayoutNumberListFromDB(billNumber);
        // Stores the result after the first query, so later calls on the same page skip the
        // database.
        pageCache.put(cacheKey, SerializationUtils.toJsonString(layoutNumberList));
        return layoutNumberList;
    }

    private List<String> queryPcLayoutNumberListFromDB(String billNumber) {
        // Includes the bill's default layout (the one numbered like the entity) and keeps only
        // PC-capable model types.
        List<LayoutInfo> pcLayoutInfoList = queryLayoutByFormId(billNumber, true, true);
        List<String> layoutNumberList = new ArrayList<>(pcLayoutInfoList.size());
        for (LayoutInfo layout : pcLayoutInfoList) {
            layoutNumberList.add(layout.getLayoutNumber());
        }
        return layoutNumberList;
    }

    /**
     * Mirrors the PC lookup under the "mobileLayoutF7:" key, with the mobile model type filter
     * applied.
     */
    private List<String> queryMobileLayoutNumberListFromCache(String billNumber, IPageCache pageCache) {
        if (pageCache == null) {
            return queryMobileLayoutNumberListFromDB(billNumber, pageCache);
        }
        String cacheKey = String.format(CACHEKEY_MOBILELAYOUTF7, billNumber);
        String layoutNumberListJson = pageCache.get(cacheKey);
        if (StringUtils.isNotBlank(layoutNumberListJson)) {
            return SerializationUtils.fromJsonStringToList(layoutNumberListJson, String.class);
        }
        List<String> layoutNumberList = queryMobileLayoutNumberListFromDB(billNumber, pageCache);
        pageCache.put(cacheKey, SerializationUtils.toJsonString(layoutNumberList));
        return layoutNumberList;
    }

    private List<String> queryMobileLayoutNumberListFromDB(String billNumber, IPageCache pageCache) {
        // Also includes the default layout; the false flag selects the mobile model type set.
        List<LayoutInfo> mobileLayoutInfoList = queryLayoutByFormId(billNumber, true, false);
        List<String> layoutNumberList = new ArrayList<>(mobileLayoutInfoList.size());
        for (LayoutInfo mobileLayout : mobileLayoutInfoList) {
            layoutNumberList.add(mobileLayout.getLayoutNumber());
        }
        return layoutNumberList;
    }

    /**
     * 获取来源单据对应的布局配置，若单据没有布局配置项，返回空
     *
     * @param entityNumber
     * @param opParameter
     * @param billLayoutConfigMapping
     * @return
     */
    private LayoutConfigItem matchLayoutConfigItem(String entityNumber, ConvertOpParameter opParameter,
        Map<String, LayoutConfigItem> billLayoutConfigMapping) {
        // Any operation type other than Push is treated as "draw", so the lookup key is
        // "push&entity" or "draw&entity".
        String opType = opParameter.getOpType() == ConvertOpType.Push ? "push" : "draw";
        StringBuilder builder = new StringBuilder(opType);
        return billLayoutConfigMapping.get(builder.append(SYMBOL_LAYOUTCOMBOITEM).append(entityNumber).toString());
    }

    /**
     * Wraps the single form id for the list query, then filters the rows by client type.
     */
    private List<LayoutInfo> queryLayoutByFormId(String formId, boolean withDefaultLayout, boolean isPc) {
        List<String> formIdList = new ArrayList<>(1);
        formIdList.add(formId);
        List<LayoutInfo> layoutInfoList = queryLayoutByFormId(formIdList, withDefaultLayout);
        // 区分pc端和移动端的布局
        List<LayoutInfo> resultLayoutInfoList = new ArrayList<>();
        for (LayoutInfo layoutInfo : layoutInfoList) {
            String modelType = layoutInfo.getModelType();
            // PC accepts every model type except MobileBillFormModel, including a null type.
            // Mobile accepts only the three named types, so bill and base form layouts appear in
            // both lists.
            boolean pcModelType = !"MobileBillFormModel".equals(modelType);
            boolean mobileModelType = "BillFormModel".equals(modelType)
                || "BaseFormModel".equals(modelType)
                || "MobileBillFormModel".equals(modelType);
            if (isPc && pcModelType) {
                resultLayoutInfoList.add(layoutInfo);
            } else if (!isPc && mobileModelType) {
                resultLayoutInfoList.add(layoutInfo);
            }
        }
        return resultLayoutInfoList;
    }

    /**
     * 查询表单布局基础元数据概要信息
     *
     * @param formIdList
     *            表单编码
     * @param withDefaultLayout
     *            是否包含与表单同标识（编码）的默认布局
     * @return
     */
    public List<LayoutInfo> queryLayoutByFormId(final List<String> formIdList, boolean withDefaultLayout) {
        // An empty or null id list returns an empty list without touching the database.
        final List<LayoutInfo> layoutInfoList = new ArrayList<>();
        if (CollectionUtils.isEmpty(formIdList)) {
            return layoutInfoList;
        }
        // Slot 0 is the locale bound in the join; slots 1..n follow the in-list placeholders in
        // the same order as the "?" marks in the SQL.
        SqlParameter[] sqlParams = new SqlParameter[1 + formIdList.size()];
        // The current language string selects the localized layout name row.
        sqlParams[0] = new SqlParameter(":FLocaleId", java.sql.Types.VARCHAR, Lang.get().toString());
        StringBuilder sql = new StringBuilder(
            "select t0.fid layoutId,t0.fnumber layoutNumber, t0.fmodeltype, t1.fname, t2.fnumber entityNumber")
                .append("  from t_meta_formdesign t0 ")
                .append("  left join t_meta_formdesign_l t1 on (t0.fid = t1.fid and t1.flocaleid = ?) ")
                .append(
                    (withDefaultLayout ? "  left join t_meta_entitydesign t2 on t0.fentityid = t2.fid "
                        : "  left join t_meta_entitydesign t2 on (t0.fentityid = t2.fid and t0.fnumber <> t2.fnumber) "))
                .append("  where t0.ftype <> '2' ").append("  and t2.fnumber in ( ");
        for (int i = 0; i < formIdList.size(); i++) {
            // One placeholder is appended per form id, each followed by a comma.
            sql.append("  ?, ");
            sqlParams[i + 1] = new SqlParameter(":FNumber", java.sql.Types.VARCHAR, formIdList.get(i));
        }
        // Deletes only the trailing comma after the last placeholder; two ids give "in (   ?,   ?
        // ) ". The list is known to be non-empty here.
        sql.deleteCharAt(sql.lastIndexOf(","));
        sql.append(" ) ");
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                // Columns are read by position: 1 layout id, 2 layout number, 3 model type, 4
                // localized name, 5 entity number.
                while (rs.next()) {
                    String layoutId = rs.getString(1);
                    String layoutNumber = rs.getString(2);
                    String modelType = rs.getString(3);
                    String layoutName = rs.getString(4);
                    // With no name for the current locale, the layout number is shown instead.
                    if (StringUtils.isBlank(layoutName)) {
                        layoutName = layoutNumber;// 兜底
                    }
                    String entityNumber = rs.getString(5);
                    LayoutInfo layoutInfo =
                        new LayoutInfo(layoutId, layoutNumber, layoutName, entityNumber, modelType);
                    layoutInfoList.add(layoutInfo);
                }
                return true;
            }
        };
        // Runs against the metadata route. The handler appends to the captured list, and its
        // Boolean result is not used.
        DB.query(DBRoute.meta, sql.toString(), sqlParams, action);
        return layoutInfoList;
    }

    /**
     * For bill or base form metadata, rewrites the object in place so that it describes the mobile
     * counterpart: the number gets "_mob", the name comes from the mobile form's caption or stays
     * the original, and the model type becomes a localized display text. Other model types are
     * left alone. Exceptions are swallowed, and any fields already set before a failure stay
     * changed.
     */
    public void resetMobileLayout(DynamicObject formMeta) {
        String modelType = formMeta.getString(FIELD_MODELTYPE);
        boolean billOrBaseModelType = "BillFormModel".equals(modelType)
            || "BaseFormModel".equals(modelType);
        if (billOrBaseModelType) {
            String formNumber = formMeta.getString(FIELD_NUMBER);
            try {
                // Never null: queryMobileLayoutName falls back to a LocaleString of the current
                // name.
                LocaleString mobileFormName = queryMobileLayoutName(modelType, formNumber, formMeta.getString(FIELD_NAME));
                formMeta.set(FIELD_NUMBER, formNumber + "_mob");
                formMeta.set(FIELD_NAME, mobileFormName.getLocaleValue());
                formMeta.set(FIELD_MODELTYPE,
                    ResManager.loadKDString("移动单据", "BotpLayoutManager_1", BOS_BOTP_FORMPLUGIN, new Object[0]));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * For bill or base types, looks up the form config of formNumber plus "_mob" (e.g. "X" gives
     * "X_mob") in the metadata cache. Its caption is used only when present and non-blank in the
     * current locale; any other case, including other model types, yields defaultName.
     */
    public LocaleString queryMobileLayoutName(String modelType, String formNumber, String defaultName) {
        boolean billOrBaseModelType = "BillFormModel".equals(modelType)
            || "BaseFormModel".equals(modelType);
        LocaleString mobileFormName = null;
        if (billOrBaseModelType) {
            String mobileFormNumber = formNumber + "_mob";
            FormConfig mobileFormConfig = FormMetadataCache.getFormConfig(mobileFormNumber);
            mobileFormName = (mobileFormConfig != null) ? mobileFormConfig.getCaption() : null;
        }
        return mobileFormName != null && StringUtils.isNotBlank(mobileFormName.getLocaleValue()) ? mobileFormName
            : new LocaleString(defaultName);
    }

    /**
     * 提取同级行关系中的上游节点行
     * 
     * @param srcBFRowIdMapping
     * @param linkUpNodes
     * @return
     */
    public Map<String, BFRowId> findLookUpBFRowIds(Map<String, BFRowId> srcBFRowIdMapping,
        List<BFRowLinkUpNode> linkUpNodes) {
        // For each upstream link node, maps every source row's table and bill key to the node's
        // own row id. The caller's map is filled in place and returned, and later nodes overwrite
        // earlier ones with the same key.
        for (BFRowLinkUpNode node : linkUpNodes) {
            BFRowId tRowId = node.getRowId();
            Set<BFRowId> sRowIds = node.getSNodes().keySet();
            for (BFRowId sRowId : sRowIds) {
                srcBFRowIdMapping.put(createTBFRowKey(sRowId.getMainTableId(), sRowId.getBillId()), tRowId);
            }
        }
        return srcBFRowIdMapping;
    }

    /**
     * 提取同级行下游节点行
     * 
     * @param srcBFRowIdMapping
     * @param linkDownNodes
     * @return
     */
    public Map<String, BFRowId> findLookDownBFRowIds(Map<String, BFRowId> srcBFRowIdMapping, List<BFRowLinkDownNode> linkDownNodes) {
        // The downstream counterpart: each target row's table and bill key maps to the node's
        // source row id, filling and returning the caller's map.
        for (BFRowLinkDownNode node : linkDownNodes) {
            BFRowId sRowId = node.getRowId();
            Set<BFRowId> tRowIds = node.getTNodes().keySet();
            for (BFRowId tRowId : tRowIds) {
                srcBFRowIdMapping.put(createTBFRowKey(tRowId.getMainTableId(), tRowId.getBillId()), sRowId);
            }
        }
        return srcBFRowIdMapping;
    }

    /**
     * Key per table and bill, e.g. table 10 and bill 20 give "TBFROW_KEY:10:20"; a null id formats
     * as "null".
     */
    private String createTBFRowKey(Long tableId, Long tBillId) {
        return String.format("TBFROW_KEY:%1$s:%2$s", tableId, tBillId);
    }

    private Long queryFirstSrcBillId(String tEntityNumber, HashSet<Long> tbillIdSet, HashSet<Long> sortSrcBillIds,
        Map<String, BFRowId> srcBFRowIdMapping) {
        // Returns null when there are no target bills, when the target entity has no main table
        // definition, or when any single target bill lacks a mapped source row, so the result is
        // all or nothing.
        if (CollectionUtils.isEmpty(tbillIdSet)) {
            return null;
        }
        TableDefine tableDefine = ConvertMetaServiceHelper.loadMainTableDefine(tEntityNumber);
        if (tableDefine == null) {
            return null;
        }
        Set<Long> srcBillList = new HashSet<>();
        // Keys are looked up with the target entity's main table id, so the map must have been
        // built with that table's ids.
        Long tableId = tableDefine.getTableId();
        for (Long tBillId : tbillIdSet) {
            BFRowId sRowId = srcBFRowIdMapping.get(createTBFRowKey(tableId, tBillId));
            if (sRowId == null) {
                return null;
            }
            srcBillList.add(sRowId.getBillId());
        }
        Long firstSrcBillId = null;
        // 遍历排序后的来源单据id
        for (Long sortSrcBillid : sortSrcBillIds) {
            // 若包含 则sRowId排序第一，返回id
            if (srcBillList.contains(sortSrcBillid)) {
                // The first id, in sortSrcBillIds' iteration order, that is among the mapped
                // source bills wins. For example, targets mapping to {100, 101} with the set
                // yielding 101 first return 101.
                firstSrcBillId = sortSrcBillid;
                break;
            }
        }
        return firstSrcBillId;
    }

    /**
     * 匹配来源单据与目标单据，及重置showParameter
     * 
     * @param trackOption
     *            上查或下查
     * @param sEntityNumber
     *            来源单编码
     * @param sortSrcBillIds
     *            来源单id（已排序）
     * @param tEntityNumber
     *            目标单据编码
     * @param tbillIdSet
     *            目标单id
     * @param srcBFRowIdMapping
     *            业务关联行上游节点
     * @param showParameter
     *            打开详情参数
     * @param isPc
     *            是否需要PC端布局
     */
    public void matchLayoutConfigItem(String trackOption, String sEntityNumber, HashSet<Long> sortSrcBillIds,
        String tEntityNumber, HashSet<Long> tbillIdSet, Map<String, BFRowId> srcBFRowIdMapping,
        FormShowParameter showParameter, boolean isPc) {
        // Any option other than "trackdown" or "trackup" leaves the show parameter untouched.
        if ((!StringUtils.equals("trackdown", trackOption))
            && (!StringUtils.equals("trackup", trackOption))) {
            return;
        }
        // A zero id is treated the same as no source bill.
        Long sBillId = queryFirstSrcBillId(tEntityNumber, tbillIdSet, sortSrcBillIds, srcBFRowIdMapping);
        // 如果源单id为空或为0，就不处理
        if ((sBillId == null) || (sBillId == 0L)) {
            return;
        }
        // 根据上查和下查，查询上游单/下游单查询操作
        List<LayoutConfigItem> layoutConfigItemList =
            queryLayoutConfig(trackOption, sEntityNumber, tEntityNumber, BILLPARAMETER_LINKQUERY_LAYOUTCONFIG);
        if (CollectionUtils.isEmpty(layoutConfigItemList)) {
            return;
        }

        // 匹配布局配置项
        LayoutConfigItem matchLayoutConfigItem =
            matchLayoutConfigItemByConditon(sBillId, sEntityNumber, layoutConfigItemList);
        if (matchLayoutConfigItem == null) {
            return;
        }
        // 设置showParameter
        String layoutNumber = ArrayUtils.get(matchLayoutConfigItem.getLayoutNumbers(isPc), 0);
        if (StringUtils.isBlank(layoutNumber)) {
            return;
        }
        String layoutName = matchLayoutConfigItem.getLayoutNames(isPc)[0];
        // A bill view gets its form id replaced by the layout number. A list view gets its bill
        // form id replaced instead. Any other parameter type only receives the raw layout name as
        // its caption.
        if (showParameter instanceof BillShowParameter) {
            layoutName = createBillTabName(layoutName);
            showParameter.setFormId(layoutNumber);
        } else if (showParameter instanceof ListShowParameter) {
            layoutName = createListTabName(layoutName);
            ((ListShowParameter)showParameter).setBillFormId(layoutNumber);
        }
        showParameter.setCaption(layoutName);
    }

    private LayoutConfigItem matchLayoutConfigItemByConditon(Long sBillId, String sEntityNumber,
        List<LayoutConfigItem> layoutConfigItemList) {
        LayoutConfigItem matchLayoutConfigItem = null;
        // 获取来源单据
        DynamicObject srcbillData = BusinessDataServiceHelper.loadSingleFromCache(sBillId, sEntityNumber);
        for (LayoutConfigItem layoutConfigItem : layoutConfigItemList) {
            String conditionJson = layoutConfigItem.getCondition();
            // A blank condition matches unconditionally and ends the search, so item order in the
            // configuration decides precedence.
            if (StringUtils.isBlank(conditionJson)) {
                return layoutConfigItem;
            }
            // A condition without filter rows never matches; if no item matches, null is returned.
            CRCondition condition = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
            FilterCondition filterCondition = condition.getFilterCondition();
            if ((filterCondition != null) && CollectionUtils.isNotEmpty(filterCondition.getFilterRow())
                && SvcConditionMatcher.isMatchFilterConditions(filterCondition, srcbillData)) {
                return layoutConfigItem;
            }
        }
        return matchLayoutConfigItem;
    }

    public String createBillTabName(String layoutName) {
        // The localized pattern takes the layout name as %1$s and " - " as %2$s, so "Order" yields
        // "Order - 查看" with the default text.
        return String.format(
            ResManager.loadKDString("%1$s%2$s查看", "MobLookUpTrackerEdit_4", BOS_BOTP_FORMPLUGIN, new Object[0]),
            layoutName, " - ");
    }

    public String createListTabName(String layoutName) {
        // The localized pattern appends the list suffix to the layout name, e.g. "Order列表" with
        // the default text.
        return String.format(ResManager.loadKDString("%s列表", "MobLookUpTrackerEdit_3", BOS_BOTP_FORMPLUGIN, new Object[0]),
            layoutName);
    }

    /**
     * The card-entry counterpart of the combo item replacement: it applies the same push/draw
     * match and usability filter, but builds radio controls whose group is fieldKey.
     */
    public List<CardEntryFieldAp> replaceLayoutName(String entityNumber,
        Map<String, LayoutConfigItem> billLayoutConfigMapping, ConvertOpParameter opParameter, boolean isPc, String fieldKey,
        IPageCache pageCache) {
        List<CardEntryFieldAp> cardEntryFieldApList = new ArrayList<>();
        LayoutConfigItem layoutConfigItem = matchLayoutConfigItem(entityNumber, opParameter, billLayoutConfigMapping);
        if (layoutConfigItem == null) {
            return cardEntryFieldApList;
        }
        // 将布局配置替换到comboitem上
        String[] layoutIds = layoutConfigItem.getLayoutIds(isPc);
        String[] layoutNumbers = layoutConfigItem.getLayoutNumbers(isPc);
        String[] layoutNames = layoutConfigItem.getLayoutNames(isPc);
        // 判断布局是否是可用布局
        List<String> usableLayoutNumberList = queryLayoutNumberListFromCache(entityNumber, pageCache, isPc);
        for (int i = 0; i < layoutIds.length; i++) {
            if (usableLayoutNumberList.contains(layoutNumbers[i])) {
                String radioName = layoutNames[i];
                // The radio value uses the same "toFormId&layoutId" format as the combo items, so
                // getEntityNumberFromItemValue works on it unchanged.
                String radioValue = new StringBuilder(layoutConfigItem.getToFormId()).append(SYMBOL_LAYOUTCOMBOITEM).append(layoutIds[i]).toString();
                CardEntryFieldAp radioAp = getRadioField(radioValue, radioName, fieldKey);
                cardEntryFieldApList.add(radioAp);
            }
        }
        return cardEntryFieldApList;
    }

    public CardEntryFieldAp getRadioField(String id, String name, String radioGroup) {
        // The id serves as both id and key, on the appearance and on the field, which lets
        // setDefaultRadiGroupItem read the value back from the control's id.
        CardEntryFieldAp fieldAp = new CardEntryFieldAp();

        fieldAp.setId(id);
        fieldAp.setKey(id);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setHeight(new LocaleString("48px"));
        fieldAp.setWidth(new LocaleString("100%"));
        fieldAp.setFireUpdEvt(true);
        fieldAp.setAutoWrap(false);

        RadioField rf = new RadioField();
        rf.setId(id);
        rf.setKey(id);
        rf.setName(new LocaleString(name));
        // The single item value equals the id, so selecting this radio stores the full
        // "toFormId&layoutId" value.
        rf.setItems(id);
        rf.setGroup(radioGroup);

        fieldAp.setField(rf);
        return fieldAp;
    }

    public void setDefaultRadiGroupItem(String entityNumber, List<ControlAp<?>> cardEntryFieldApList, IDataModel dataModel,
        String comboFieldKey) {
        String entityNumberOfItemValue;
        // Writes the id of the first control whose entity part equals entityNumber into
        // comboFieldKey; with no match the model is left unchanged.
        for (ControlAp<?> cardEntryFieldAp : cardEntryFieldApList) {
            entityNumberOfItemValue = getEntityNumberFromItemValue(cardEntryFieldAp.getId());
            if (StringUtils.equals(entityNumber, entityNumberOfItemValue)) {
                dataModel.setValue(comboFieldKey, cardEntryFieldAp.getId());
                break;
            }
        }
    }
}
