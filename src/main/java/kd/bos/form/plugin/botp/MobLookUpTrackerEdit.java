/*
 * Shows one mobile tab per document type found in a business-flow trace. Each tab holds that
 * type's single document or a filtered list of its documents. After data binding, the 'lookuptype'
 * parameter decides how the serialized 'linknodes' parameter is read and which row ids are grouped
 * by main table id. Each group gets a new tab page plus a bill or list show parameter that the
 * layout manager adjusts. Opened page ids are kept by entity number in the page cache, so no type
 * opens twice, and the form closes itself once every recorded child page has closed.
 */
package kd.bos.form.plugin.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowComparator;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.form.plugin.botp.layout.BotpLayoutManager;
import kd.bos.form.plugin.botp.layout.LayoutConfigItem;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.util.botp.AddIgnoreCheckAppKeyUtil;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 追单移动端
 */
public class MobLookUpTrackerEdit extends AbstractMobFormPlugin implements TreeNodeClickListener {

    /**
     * Used for the row mapping, tab captions and layout matching; it reads layout configuration
     * for the entity given in Op_EntityNumber.
     */
    private BotpLayoutManager botpLayoutManager = new BotpLayoutManager();

    /**
     * Page-cache key for the JSON map from entity number to child page id. getPageId and closePage
     * read it back when later events arrive, while childPageIds only gathers ids during one
     * showAllList run.
     */
    private static final String CACHEKEY_PAGEIDS = "pageids";
    
    /**
     * Key of the tab container into which createTabPage inserts one page per document type.
     */
    private static final String KEY_TABAP = "tabap";
    /**
     * Prefix of each tab page key; the index is appended, giving tabbills0, tabbills1 and so on.
     * The same string is the open style target key, so each form renders inside its own page.
     */
    private static final String KEY_PRE_TARGETKEY = "tabbills";

    // 分录主表定义
    private Map<Long, TableDefine> tableDefines = new HashMap<>();

    // 单据主表定义
    private Map<String, TableDefine> mainTableDefines = new HashMap<>();

    // 数据源分录行级关系映射
    private Map<String, BFRowId> srcBFRowIdMapping = new HashMap<>();

    // 单据编码对应子界面pageid
    private Map<String, String> childPageIds = new HashMap<>();
    
    // 要验证权限的appId（用户追单场景）
    private Map<String, String> checkRightAppIds;

    /**
     * Parses 'track_checkrightappids' once and keeps the result in the field. A blank parameter
     * yields an empty map, so a lookup by entity number returns null and no checkRightAppId is
     * added.
     */
    private Map<String, String> getCheckRightAppIds() {
        if ( checkRightAppIds == null ) {
            String appIds = getView().getFormShowParameter().getCustomParam("track_checkrightappids");
            if ( StringUtils.isBlank(appIds) ) {
                checkRightAppIds = new HashMap<>();
            } else {
                checkRightAppIds = SerializationUtils.fromJsonString(appIds, Map.class);
            }
        }
        return checkRightAppIds;
    }

    // 获取是否单据显示状态
    private boolean isShowEditStatus() {
        // Defaults to view status; only a parameter that parses as true, ignoring case, selects
        // edit status, and any other text means view.
        boolean isEditStatus = false;
        String showStatusParam = this.getView().getFormShowParameter().getCustomParam("botp_track_edit_status");
        if (StringUtils.isNotBlank(showStatusParam)) {
            isEditStatus = Boolean.parseBoolean(showStatusParam);
        }
        return isEditStatus;
    }
    
    // 获取自定义插件
    private List<String> getCustPlugins() {
        String custPlugParam = this.getView().getFormShowParameter().getCustomParam("botp_track_cust_plugin");
        if (StringUtils.isBlank(custPlugParam)) {
        	return new ArrayList<>(0);
        }
        // Blank pieces are dropped and repeats keep their first position, so 'p1,p2,p1' yields
        // [p1, p2]; pieces are not trimmed.
        String[] custPlugClassNames = StringUtils.split(custPlugParam, ",");
    	List<String> list = new ArrayList<>(custPlugClassNames.length);
    	for(String className : custPlugClassNames) {
    		if (StringUtils.isNotBlank(className) && !list.contains(className)) { // 去重
    			list.add(className);
    		}
    	}
    	return list;
    }
    
    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Child tabs are opened only once the form's data is bound; each run rebuilds childPageIds
        // from scratch.
        showAllList();
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        
        // The action id is the entity number passed to each child's CloseCallBack, so it names the
        // tracked type whose page closed.
        String entityNumber = closedCallBackEvent.getActionId();
        String pageId = getPageId(entityNumber);
        // Only entity numbers still recorded in the page cache are removed; closePage closes this
        // form when none remain.
        if (StringUtils.isNotBlank(pageId)) {
	        this.closePage(entityNumber);
        }
    }

    // 显示所有单据列表 -------------------------------------------

    /**
     * 追溯Look，单据分组：All/Down/Up（显示所有）
     */
    private void showAllList() {
    	// Cleared so that only pages opened in this run are written to the cache at the end.
    	childPageIds.clear();
        
        // 根据数据源分录，查询映射的目标分录行
    	fillSrcBFRowIdMapping();
        
        // 单据主表主键，即最终单据（汇总匹配）
        Map<Long, HashSet<Long>> mainTableIdMap = findMainTableIds();
        
        // i is both the tab insert position and the key suffix. It advances for every entry,
        // including ones showList skips, so positions follow the LinkedHashMap's first-seen order.
        int i = 0;
        for(Map.Entry<Long, HashSet<Long>> entry : mainTableIdMap.entrySet()) {
        	Long mainTableId = entry.getKey();
			HashSet<Long> billIds = entry.getValue();
			this.showList(mainTableId, billIds ,i);
			i++;
        }
        
        // 缓存已展示页面ID
        this.putPageIds(childPageIds);
    }
    
    /**
     * 显示列表
     */
    private void showList(Long mainTableId, HashSet<Long> billIds, Integer index) {
        // Table ids come from trace rows; an id with no definition is skipped without opening
        // anything.
        TableDefine tableDefine = loadTableDefine(mainTableId);
        if (tableDefine == null) { // 没有找到单据
            return;
        }

        String entityNumber = tableDefine.getEntityNumber();

        // 该单据已打开则不再重复显示
        String pageId = this.getPageId(entityNumber);
        // Checks the page cache left by earlier events, so binding again does not open a second
        // tab for a type already shown.
        if(StringUtils.isNotBlank(pageId)) {
        	 return;
        }
        
        if (billIds == null || billIds.size() == 0) {
        	return;
        }
        
        // 查询参数“页面展示层级”指定了界面显示为列表，或者是汇总显示（多张源头单据）
        String lookUpTrackerUseList = getView().getFormShowParameter().getCustomParam("lookuptracker_use_list");
        // A single id opens the bill form unless 'lookuptracker_use_list' parses as true. Several
        // ids, or a null result from createBillShowParameter, fall through to the list. For
        // example, {42} with no parameter opens a bill, and {42, 43} opens a list.
        if (billIds.size() == 1 && !Boolean.parseBoolean(lookUpTrackerUseList)) { // 只有一个则显示单据界面
	        BillShowParameter showParameter = createBillShowParameter(entityNumber, billIds.iterator().next(), index);
	        if (showParameter != null) {
		        getView().showForm(showParameter);
		
		        //缓存新打开界面的id
		        childPageIds.put(entityNumber, showParameter.getPageId());
		        return;
	        }
        }

        ListShowParameter showParameter = createShowParameter(entityNumber, billIds ,index );
        if (showParameter != null) {
	        getView().showForm(showParameter);
	
	        //缓存新打开界面的id
	        childPageIds.put(entityNumber, showParameter.getPageId());
        }
    }

    /**
     * 创建单据界面参数（只有一条单据）
     * 
     * @param entityNumber
     * @param billId
     * @param index
     * @return
     */
    protected MobileBillShowParameter createBillShowParameter(String entityNumber, Long billId, Integer index) {
        // The mobile form id is the entity number plus the _mob suffix; the single document is
        // given as the primary key.
        MobileBillShowParameter mobileBillShowParameter = new MobileBillShowParameter();
        // 单据类型
        mobileBillShowParameter.setFormId(entityNumber+"_mob");
        // 忽略许可（封装接口跳过注册）
        mobileBillShowParameter.getCustomParams().put("isIgnoreLicense", true);
        mobileBillShowParameter.getCustomParams().put("bos_call_source_type", "botp_track");
        // 校验数据权限的appId
        String appId = getCheckRightAppIds().get(entityNumber);
        if (StringUtils.isNotBlank(appId)) {
        	mobileBillShowParameter.getCustomParams().put("checkRightAppId", appId);
        }
        // 单据id
        mobileBillShowParameter.setPkId(billId);
        // 是否显示编辑状态
        boolean isEditStatus = isShowEditStatus();
        if (isEditStatus) {
        	mobileBillShowParameter.setStatus(OperationStatus.EDIT);
        } else {
        	// View mode hides the form title and takes its caption from the entity display name;
        	// the tab created below uses that caption.
        	mobileBillShowParameter.setStatus(OperationStatus.VIEW);
            mobileBillShowParameter.setShowTitle(false);
            
            MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
            mobileBillShowParameter.setCaption(botpLayoutManager.createBillTabName(mainType.getDisplayName().toString()));
        }
        
        HashSet<Long> tbillIdSet = new HashSet<>(1);
        tbillIdSet.add(billId);
        // A blank lookuptype satisfies isLookDown first, so it maps to trackdown; trackall applies
        // only when the type is neither blank, lookdown nor lookup.
        String trackOption = this.isLookDown() ? "trackdown" : this.isLookUp() ? "trackup" : "trackall";
        // Matching runs after status and caption are set and before the tab is created, so the tab
        // is named from whatever caption the parameter holds after matching.
        botpLayoutManager.matchLayoutConfigItem(trackOption , getOpEntityNumber(), getSortSrcBillIds(), entityNumber, tbillIdSet , srcBFRowIdMapping, mobileBillShowParameter , false);
        
        // 设置新开一个页签
        mobileBillShowParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        // The target key must equal the key of the tab page inserted on the next line, or the form
        // has no page to render into.
        mobileBillShowParameter.getOpenStyle().setTargetKey(KEY_PRE_TARGETKEY + index);
        createTabPage(index, KEY_PRE_TARGETKEY + index , new LocaleString(mobileBillShowParameter.getCaption()));
        
        // 被动关闭回调
        CloseCallBack closeCallBack = new CloseCallBack(this, entityNumber);
        // The entity number becomes the action id that closedCallBack uses to drop this page from
        // the cache.
        mobileBillShowParameter.setCloseCallBack(closeCallBack);
        
        // 自定义插件
        List<String> custPlugins = this.getCustPlugins();
        if (!custPlugins.isEmpty()) {
        	for(String custPlugin : custPlugins) {
        		mobileBillShowParameter.addCustPlugin(custPlugin);
        	}
        }
        mobileBillShowParameter.setHasRight(true);
        // Called last, after every other setting, so the utility sees the fully built parameter.
        AddIgnoreCheckAppKeyUtil.addBillShowParameter(mobileBillShowParameter);
        return mobileBillShowParameter;
    }

    /**
     * 创建列表界面参数
     * 
     * @param entityNumber
     * @param billIds
     * @param index
     * @return
     */
    protected MobileListShowParameter createShowParameter(String entityNumber, HashSet<Long> billIds, Integer index) {

        // Builds a mobile list of the entity restricted to the traced ids. It opens into a new tab
        // page at index, as the bill form does.
        MobileListShowParameter mobileListShowParameter = new MobileListShowParameter();
        // 单据列表类型
        mobileListShowParameter.setBillFormId(entityNumber);
        // 忽略许可（封装接口跳过注册）
        mobileListShowParameter.getCustomParams().put("isIgnoreLicense", true);
        mobileListShowParameter.getCustomParams().put("bos_call_source_type", "botp_track");
        // 校验数据权限的appId
        String appId = getCheckRightAppIds().get(entityNumber);
        if (StringUtils.isNotBlank(appId)) {
        	mobileListShowParameter.getCustomParams().put("checkRightAppId", appId);
        }
        mobileListShowParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        mobileListShowParameter.getOpenStyle().setTargetKey(KEY_PRE_TARGETKEY + index);
        mobileListShowParameter.setShowTitle(false);
        
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        // Unlike the bill case, the caption is always set and comes from createListTabName.
        mobileListShowParameter.setCaption(botpLayoutManager.createListTabName(mainType.getDisplayName().toString()));
        
        // 匹配布局配置
        String trackOption = this.isLookDown() ? "trackdown" : this.isLookUp() ? "trackup" : "trackall";
        // Same rule as for bills: blank or lookdown gives trackdown, lookup gives trackup,
        // anything else trackall.
        botpLayoutManager.matchLayoutConfigItem(trackOption, getOpEntityNumber(), getSortSrcBillIds(), entityNumber, billIds, srcBFRowIdMapping, mobileListShowParameter , false);
        createTabPage(index, KEY_PRE_TARGETKEY + index, new LocaleString(mobileListShowParameter.getCaption()));

        // 被动关闭回调
        CloseCallBack closeCallBack = new CloseCallBack(this, entityNumber);
        mobileListShowParameter.setCloseCallBack(closeCallBack);

        QFilter qFilter = null;
        // One id uses an equality filter, and more use an in filter, so {7} becomes id = 7 and {7,
        // 9} becomes id in (7, 9). showList never passes an empty set, so the in branch always has
        // at least two ids.
        if (billIds.size() == 1) {
            qFilter = new QFilter("id", "=", billIds.iterator().next());
        } else {
            qFilter = new QFilter("id", "in", billIds.toArray(new Long[0]));
        }
        mobileListShowParameter.getListFilterParameter().setFilter(qFilter);
        // The same id set is passed as JSON for the LookUpTrackerList plugin added below.
        mobileListShowParameter.getCustomParams().put("linked_data_billids", SerializationUtils.toJsonString(billIds));
        // 引入单据列表插件，打开的时候检查数据权限
        mobileListShowParameter.addCustPlugin("kd.bos.form.plugin.botp.LookUpTrackerList");
        
        // 自定义插件
        List<String> custPlugins = this.getCustPlugins();
        if (!custPlugins.isEmpty()) {
        	for(String custPlugin : custPlugins) {
        		mobileListShowParameter.addCustPlugin(custPlugin);
        	}
        }
        
        mobileListShowParameter.setHasRight(true);
        AddIgnoreCheckAppKeyUtil.addListShowParameter(mobileListShowParameter);
        return mobileListShowParameter;
    }

    // 构建数据源分录行级映射关系 -----------------------------------------

    /**
     * 原单单据编号
     */
    private String getOpEntityNumber() {
        return this.getView().getFormShowParameter().getCustomParam("Op_EntityNumber");
    }
    
    /**
     * 数据源单据id（有序）
     */
    private HashSet<Long> getSortSrcBillIds() {
        // A LinkedHashSet keeps the source ids in serialized order. An empty parameter returns
        // null rather than an empty set, and that null is passed on to layout matching.
        String sortSrcBillidsJson = this.getView().getFormShowParameter().getCustomParam("sort_srcbillids");
        if (StringUtils.isNotEmpty(sortSrcBillidsJson)) {
        	return SerializationUtils.fromJsonString(sortSrcBillidsJson, LinkedHashSet.class);
        }
        return null;
    }
    
    /**
     * 数据源分录行级映射关系
     * 
     * @return
     */
    private Map<String, BFRowId> fillSrcBFRowIdMapping() {

        // 用户执行追单缓存了所有布局配置
        List<LayoutConfigItem> layoutConfigItemList = botpLayoutManager.queryLayoutConfig(this.getOpEntityNumber(), "linkquerylayoutconfigdata");
        // With no layout configuration for the source entity, no row mapping is built and
        // srcBFRowIdMapping is left as it is.
        if (CollectionUtils.isEmpty(layoutConfigItemList)) {
            return null;
        }

        // Both branches fill the srcBFRowIdMapping field in place; showAllList ignores the return
        // value and relies on that field. A blank lookuptype takes the down branch.
        if (this.isLookDown()) {
            List<BFRowLinkDownNode> linkDownNodes = getLinkDownNodes();

            // 找到源头单据能追溯的所有节点（除自身），以及构造的认为来源分录行
            return botpLayoutManager.findLookDownBFRowIds(srcBFRowIdMapping, linkDownNodes);
        }
        
        // 向上追溯
        if (this.isLookUp()) {
        	List<BFRowLinkUpNode> linkUpNodes = getLinkUpNodes();

            return botpLayoutManager.findLookUpBFRowIds(srcBFRowIdMapping, linkUpNodes);
        }
        // The trace-all mode builds no row mapping.
        return null;
    }
    
    // 查询树的子节点单据ids -----------------------------------------

    // 单据节点主表主键
    private Map<Long, HashSet<Long>> findMainTableIds() {
        // Order matters: a blank lookuptype makes isLookDown and isLookUp both true, so the down
        // branch is checked first and wins.
        if (this.isLookDown()) {
            return findLookDownMainTableIds();
        }

        if (this.isLookUp()) {
            return findLookUpMainTableIds();
        }

        return findLookAllMainTableIds();
    }

    // 查询向上追溯树的节点单据ids
    private Map<Long, HashSet<Long>> findLookUpMainTableIds() {

        // (源头目标配对)分录行级关系图节点
        List<BFRow> rows = BFRowComparator.compareLinkUpNodes(getLinkUpNodes());

        // 获取源头单据ids
        Map<Long, HashSet<Long>> sourceTableIds = new LinkedHashMap<>();
        // Each compared row contributes only its source-side id, so the result groups source
        // documents by main table in first-seen order.
        for (BFRow row : rows) {
            BFRowId rowId = row.getSId();

            addTableBillId(sourceTableIds, rowId);
        }
        return sourceTableIds;
    }
    
    // 查询向下追溯树的节点单据ids
    private Map<Long, HashSet<Long>> findLookDownMainTableIds() {

        List<BFRowLinkDownNode> linkDownNodes = getLinkDownNodes();

        // 把根节点的所有子节点追溯
        List<BFRowLinkDownNode> targetNodes = new ArrayList<>();
        // The root nodes themselves are not added; only nodes returned by findAllChildNodes become
        // tabs.
        for (BFRowLinkDownNode node : linkDownNodes) {
            targetNodes.addAll(node.findAllChildNodes());
        }

        // 获取目标单据ids
        Map<Long, HashSet<Long>> targetTableIds = new LinkedHashMap<>();
        for (BFRowLinkDownNode targetNode : targetNodes) {
            BFRowId rowId = targetNode.getRowId();

            addTableBillId(targetTableIds, rowId);
        }


        return targetTableIds;
    }

    // 查询全部追溯的节点单据ids
    private Map<Long, HashSet<Long>> findLookAllMainTableIds() {

        // 所有分录行
        List<BFRow> allRows = getAllBFRows();

        Map<Long, HashSet<Long>> allTableBillIds = new LinkedHashMap<>();
        
        // Both ends of each row are added. A document that is the source in one row and the target
        // in another appears once, because each table keeps a set.
        for (BFRow row : allRows) {
        	// 源头
            BFRowId sRowId = row.getSId();
            addTableBillId(allTableBillIds, sRowId);

            // 中间
            BFRowId tRowId = row.getId();
            addTableBillId(allTableBillIds, tRowId);

        }
        return allTableBillIds;
    }
    
    /**
     * 添加分录行id
     * @param allTableBillIds
     * @param rowId
     */
    private void addTableBillId(Map<Long, HashSet<Long>> allTableBillIds, BFRowId rowId) {
        Long mainTableId = rowId.getMainTableId();
        Long billId = rowId.getBillId();

        // Groups bill ids under their main table and drops duplicates. For example, rows (T1,5),
        // (T1,5), (T1,7) and (T2,9) give {T1:[5,7], T2:[9]}.
        HashSet<Long> billIds = allTableBillIds.computeIfAbsent(mainTableId, k-> new HashSet<>());
        billIds.add(billId);
	}

    /* 查询方式 */

    private boolean isLookDown() {
        // True when lookuptype is blank or exactly lookdown; any other value, including lookup,
        // gives false.
        String lookupType = this.getView().getFormShowParameter().getCustomParam("lookuptype");
        if (!StringUtils.isBlank(lookupType) && !"lookdown".equals(lookupType)) {
            return false;
        }
        return true;
    }

    private boolean isLookUp() {
        // True when lookuptype is blank or exactly lookup, so a blank value also satisfies
        // isLookDown.
        String lookupType = this.getView().getFormShowParameter().getCustomParam("lookuptype");
        if (!StringUtils.isBlank(lookupType) && !"lookup".equals(lookupType)) {
            return false;
        }
        return true;
    }
    
    private boolean isLookAll() {
        // True when lookuptype is blank or exactly lookall.
        String lookupType = this.getView().getFormShowParameter().getCustomParam("lookuptype");
        if (!StringUtils.isBlank(lookupType) && !"lookall".equals(lookupType)) {
            return false;
        }
        return true;
    }
    
    /* 节点参数 */

    private List<BFRowLinkUpNode> getLinkUpNodes() {
        // All three getters read the same linknodes parameter and differ only in the element type
        // cast, so callers pick the one matching lookuptype. A blank parameter yields an empty
        // list, which leads to no tabs.
        String json = getView().getFormShowParameter().getCustomParam("linknodes");
        if (StringUtils.isBlank(json)) {
            return new ArrayList<>();
        }

        List<BFRowLinkUpNode> nodes = (List<BFRowLinkUpNode>) SerializationUtils.deSerializeFromBase64(json);
        return nodes;
    }

    private List<BFRowLinkDownNode> getLinkDownNodes() {
        String json = getView().getFormShowParameter().getCustomParam("linknodes");
        if (StringUtils.isBlank(json)) {
            return new ArrayList<>();
        }

        List<BFRowLinkDownNode> nodes = (List<BFRowLinkDownNode>) SerializationUtils.deSerializeFromBase64(json);
        return nodes;
    }
    
    private List<BFRow> getAllBFRows() {
        String json = getView().getFormShowParameter().getCustomParam("linknodes");
        if (StringUtils.isBlank(json)) {
            return new ArrayList<>();
        }

        List<BFRow> nodes = (List<BFRow>) SerializationUtils.deSerializeFromBase64(json);
        return nodes;
    }

    // 转换元数据 ----------------------------------------------

    /**
     * 载入主表定义
     * 
     */
    private TableDefine loadMainTableDefine(String entityNumber) {

        // Caches by entity number; a null result is not stored, so a missing definition is queried
        // again on the next call.
        TableDefine tableDefine = mainTableDefines.get(entityNumber);
        if (tableDefine == null) {
            tableDefine = ConvertMetaServiceHelper.loadTableDefine(entityNumber, entityNumber);
            if (tableDefine != null) {
                mainTableDefines.put(entityNumber, tableDefine);
            }
        }
        return tableDefine;
    }

    /**
     * 载入分录定义
     * 
     */
    private TableDefine loadTableDefine(Long tableId) {

        // Caches by table id for this plugin instance; a null result is not stored and is looked
        // up again next time.
        TableDefine tableDefine = tableDefines.get(tableId);
        if (tableDefine == null) {
            tableDefine = ConvertMetaServiceHelper.loadTableDefine(tableId);
            if (tableDefine != null) {
                tableDefines.put(tableId, tableDefine);
            }
        }
        return tableDefine;
    }

    // 获取已存在的子页签 ------------------------------------------------------

    /**
     * 单据是否已存在的子界面
     * 
     * @param entityNumber 单据Key
     * @return 单据Key对应的界面ID
     */
    private String getPageId(String entityNumber) {
    	// Reads the cache on every call, so it reflects pages saved by earlier events rather than
    	// the in-progress childPageIds.
    	Map<String, String> pageIds = getPageIds();
        return pageIds.get(entityNumber);
    }

    /**
     * 移除已关闭的子界面，全部关闭后关闭本界面
     * 
     * @param entityNumber 关闭的单据Key
     */
    private void closePage(String entityNumber) {
        Map<String, String> pageIds = getPageIds();
        // Removing the last entry closes this tracker form; otherwise the smaller map is written
        // back so later callbacks see it.
        pageIds.remove(entityNumber);
        if(pageIds.isEmpty()) {
        	this.getView().close();
        } else {
        	putPageIds(pageIds);
        }
    }

    private void putPageIds(Map<String, String> childPageIds) {
    	// Replaces the stored map as a whole rather than merging with the existing entry.
    	getPageCache().put(CACHEKEY_PAGEIDS, SerializationUtils.toJsonString(childPageIds));
    }
    
    private Map<String, String> getPageIds() {
    	String cacheValue = getPageCache().get(CACHEKEY_PAGEIDS);
    	// A blank cache entry yields a new empty map, so callers never receive null.
    	if (StringUtils.isBlank(cacheValue)) {
    		return new HashMap<>();
    	}
        return SerializationUtils.fromJsonString(cacheValue, Map.class);
    }
    
    /**
     * 生成页签
     * 
     * @param index
     * @param key
     * @param name
     */
    private void createTabPage(Integer index,String key,LocaleString name) {

        Tab tab = this.getView().getControl(KEY_TABAP);

        TabPageAp tabPageAp = new TabPageAp();
        tabPageAp.setKey(key);
        tabPageAp.setName(name);

        // Inserts the new page at position index within the tabap container; its key must match
        // the show parameter's target key.
        tab.insertControls(index, Collections.singletonList(tabPageAp.createControl()));
    }
    
}
