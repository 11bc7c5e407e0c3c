/*
 * Opens the bills linked to a source bill as child tabs inside this tracking form, one tab per
 * bill type, and then keeps track of those tabs. On data bind it reads the link data that the
 * caller serialized into custom parameters: Base64 node lists, JSON maps and flags. It groups the
 * linked bill ids by main table id, turns each table id into an entity number, and opens either a
 * single bill form or a list in the "tabbills" container. Cross-tenant links are grouped by
 * tenant, account and entity key and open a fixed cross-tenant list form. The ids of the opened
 * child pages are stored as JSON in the page cache, so a later request can skip tabs that are
 * already open. Close callbacks remove those entries, and the tracker closes itself once the last
 * child tab is gone.
 */
package kd.bos.form.plugin.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.SearchLinkBill;
import kd.bos.entity.botp.ctbotp.CtBotpLinkBill;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowComparator;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.botp.layout.BotpLayoutManager;
import kd.bos.form.plugin.botp.layout.LayoutConfigItem;
import kd.bos.form.plugin.botp.util.LookUpTrackerUtil;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.util.botp.AddIgnoreCheckAppKeyUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Instance fields hold only per-instance caches. The list of open child pages that must outlive
 * one request is kept in the page cache under CACHEKEY_PAGEIDS.
 */
public class LookUpTrackerEdit extends AbstractFormPlugin implements
        TreeNodeClickListener {

    private static final Log log = LogFactory.getLog(LookUpTrackerEdit.class);

    /**
     * Builds the tab captions and applies matching layout config items to every show parameter
     * this plugin creates.
     */
    private BotpLayoutManager botpLayoutManager = new BotpLayoutManager();
    /**
     * Page cache key for a JSON map. The map's key is an entity number, or a tenant+account+entity
     * string for cross-tenant tabs, and its value is the child page id.
     */
    private static final String CACHEKEY_PAGEIDS = "pageids";
    /**
     * 如果选择的是多组页签，该值需与Layout相同
     */
    private static final String KEY_TABBILLS = "tabbills";

    /**
     * Lazily filled by loadTableDefine, so each table id is resolved through the service at most
     * once per instance while it keeps resolving.
     */
    private Map<Long, TableDefine> tableDefines = new HashMap<>();

    /**
     * Keyed by entity number and filled by loadMainTableDefine, separate from the table-id cache.
     */
    private Map<String, TableDefine> mainTableDefines = new HashMap<>();

    /**
     * Handed to the layout manager in fillSrcBFRowIdMapping and later passed into every
     * matchLayoutConfigItem call.
     */
    private Map<String, BFRowId> srcBFRowIdMapping = new HashMap<>();

    /**
     * Collects only the pages opened during the current showAllList pass. It is cleared at the
     * start of the pass and added to the page cache at the end.
     */
    private Map<String, String> childPageIds = new HashMap<>();

    /**
     * Stays null until the first call to getCheckRightAppIds.
     */
    private Map<String, String> checkRightAppIds;

    /**
     * 获取带权限校验的应用ID
     *
     * @return
     */
    private Map<String, String> getCheckRightAppIds() {
        // Initialised once. After that, even an empty map stops the custom parameter from being
        // read again.
        if (this.checkRightAppIds == null) {
            String appIds = this.getView().getFormShowParameter()
                    .getCustomParam("track_checkrightappids");
            if (StringUtils.isBlank(appIds)) {
                this.checkRightAppIds = new HashMap<>();
            } else {
                // Maps an entity number or form id to the app id that is passed to the child form
                // as checkRightAppId.
                this.checkRightAppIds = (Map<String, String>) SerializationUtils.fromJsonString(
                        appIds, Map.class);
            }
        }
        return this.checkRightAppIds;
    }

    /**
     * 是否显示关联单据为编辑态
     *
     * @return
     */
    private boolean isShowEditStatus() {
        boolean isEditStatus = false;
        String showStatusParam = this.getView().getFormShowParameter().getCustomParam("botp_track_edit_status");
        // A missing or blank parameter leaves view status. parseBoolean is true only for "true" in
        // any letter case.
        if (StringUtils.isNotBlank(showStatusParam)) {
            isEditStatus = Boolean.parseBoolean(showStatusParam);
        }
        return isEditStatus;
    }

    /**
     * 判断是否querylinkdata操作展示一跳
     */
    private boolean isSearchEntry() {
        boolean isSearchEntry = false;
        Object searchEntry = this.getView().getFormShowParameter().getCustomParam("issearchentry");
        // The parameter may arrive as a Boolean or a String, so toString is used. Any value other
        // than "true" gives false.
        if (StringUtils.isNotBlank(searchEntry)) {
            isSearchEntry = Boolean.parseBoolean(searchEntry.toString());
        }
        return isSearchEntry;
    }

    /**
     * 参数中获得自定义插件
     *
     * @return
     */
    private List<String> getCustPlugins() {
        String custPlugParam = this.getView().getFormShowParameter().getCustomParam("botp_track_cust_plugin");
        if (StringUtils.isBlank(custPlugParam)) {
            return new ArrayList<>(0);
        }
        // Splits on commas, drops blank entries and keeps the first occurrence of each name in
        // order. For example, "a,,b,a" gives [a, b].
        String[] custPlugClassNames = StringUtils.split(custPlugParam, ",");
        List<String> list = new ArrayList<>(custPlugClassNames.length);
        for (String className : custPlugClassNames) {
            if (StringUtils.isNotBlank(className) && !list.contains(className)) {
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
        // Every data bind runs the whole load. Entities whose page id is already in the cache are
        // skipped in showList and showCtBotpBillList.
        this.showAllList();
    }

    /* (non-Javadoc)
     * @see kd.bos.form.plugin.AbstractFormPlugin#closedCallBack(closedCallBackEvent)
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The action id is the key that was given to CloseCallBack. That is the entity number for
        // normal tabs and the tenant+account+entity key for cross-tenant tabs.
        String entityNumber = closedCallBackEvent.getActionId(); // 子界面单据类型
        String pageId = this.getPageId(entityNumber);
        // Only keys recorded in the page cache lead to closePage; other callbacks are ignored.
        if (StringUtils.isNotBlank(pageId)) {
            this.closePage(entityNumber);
        }
    }

    /**
     * 显示所有符合条件的数据
     */
    private void showAllList() {
        // At the end of the pass this map is added to the cached pages, so it must start empty.
        childPageIds.clear();
        // 查询来源单据行
        this.fillSrcBFRowIdMapping();
        //如果不是一跳单据请求
        if (!isSearchEntry()) {
            //根据下查上查分别查找目标单据分录数据
            Map<Long, HashSet<Long>> mainTableIdMap = this.findMainTableIds();  //key是tableId，value是要显示的单据id
            // The maps built by the find methods are LinkedHashMaps, so tabs open in the order in
            // which the tables were first met among the rows.
            for (Map.Entry<Long, HashSet<Long>> entry : mainTableIdMap.entrySet()) {
                Long mainTableId = entry.getKey();
                HashSet<Long> billIds = entry.getValue();
                this.showList(mainTableId, billIds, null, false);
            }
            //拼装跨租户链接单据
            Map<String, List<CtBotpLinkBill>> ctBotpLinkMaps = getCtBotpLinkMaps();
            // getCtBotpLinkMaps returns null when no cross-tenant nodes were passed, so both null
            // and empty are skipped here.
            if (MapUtils.isNotEmpty(ctBotpLinkMaps)) {
                for (Map.Entry<String, List<CtBotpLinkBill>> entry : ctBotpLinkMaps.entrySet()) {
                    List<CtBotpLinkBill> ctBotpLinkBills = entry.getValue();
                    this.showCtBotpBillList(ctBotpLinkBills);
                }
            }
        } else {
            //查找出所有单据的表格
            LookUpTrackerUtil lookUpTrackerUtil = new LookUpTrackerUtil(this, this.getView());
            //查询一跳单据要显示的单据
            Map<Long, SearchLinkBill> mainTableIds = lookUpTrackerUtil.findMainTableIds();
            for (Map.Entry<Long, SearchLinkBill> entry : mainTableIds.entrySet()) {
                // Null keys or values from the utility's map are skipped rather than opened.
                if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                Long mainTableId = entry.getKey();
                SearchLinkBill searchLinkBill = entry.getValue();
                //查询出具体的单据后需要打开单据
                this.showList(mainTableId, searchLinkBill.getBillIdList(), searchLinkBill, true);
            }
        }
        // Persists the pages opened in this pass beside those still open from earlier passes, so
        // that later requests and close callbacks can find them by key.
        Map<String, String> pageIds = this.getPageIds();
        pageIds.putAll(childPageIds);
        this.putPageIds(pageIds);
    }

    /**
     * 显示列表
     *
     * @param mainTableId
     * @param billIds
     */
    private void showList(Long mainTableId, HashSet<Long> billIds, SearchLinkBill searchLinkBill, boolean isSearchEntry) {
        // A table id with no definition shows nothing for that table.
        TableDefine tableDefine = this.loadTableDefine(mainTableId);
        if (tableDefine == null) {
            return;
        }
        String entityNumber = tableDefine.getEntityNumber();  //根据dao层的数据获取对应的table的数据（entityNumber对应单据id）
        String pageId = this.getPageId(entityNumber); //判断子页面是否已打开
        // Only one tab is allowed per entity number. If a page is already recorded for it, the
        // whole table is skipped.
        if (StringUtils.isNotBlank(pageId)) {
            return;
        }
        if (billIds == null || billIds.size() == 0) {
            return;
        }
        //一跳单据已ListShowParameter显示，所以该处需要加判断
        if (!isSearchEntry) {
            String lookUpTrackerUseList = this.getView().getFormShowParameter().getCustomParam("lookuptracker_use_list");
            // A single bill opens directly in a bill form unless lookuptracker_use_list is "true".
            // The search-entry path always uses a list, because it needs to carry the
            // SearchLinkBill.
            if (billIds.size() == 1 && !Boolean.parseBoolean(lookUpTrackerUseList)) {
                BillShowParameter showParameter = this.createBillShowParameter(entityNumber, billIds.iterator().next());
                // Uses a null check, so a subclass override that returns null falls through to the
                // list form.
                if (showParameter != null) {
                    this.getView().showForm(showParameter);
                    // Records the page id under the same key the close callback uses, so closePage
                    // can remove it.
                    childPageIds.put(entityNumber, showParameter.getPageId());
                    return;
                }
            }
        }
        ListShowParameter showParameter = this.createShowParameter(entityNumber, billIds, searchLinkBill, isSearchEntry);
        if (showParameter != null) {
            this.getView().showForm(showParameter);
            childPageIds.put(entityNumber, showParameter.getPageId());
        }
    }

    /**
     * 创建跨租户显示设置
     *
     * @param entityName
     * @param entityNumber
     * @param billIds
     * @param key
     * @return
     */
    protected ListShowParameter createCtBotpShowParameter(String entityName, String entityNumber, HashSet<Long> billIds, String key) {
        // Opens the fixed cross-tenant form id that is passed in as entityNumber. The app-id
        // lookup and the link-query filter both work on that form id.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(entityNumber);
        showParameter.getCustomParams().put("isIgnoreLicense", true);
        showParameter.getCustomParams().put("bos_call_source_type", "botp_track");
        String appId = this.getCheckRightAppIds().get(entityNumber);
        if (StringUtils.isNotBlank(appId)) {
            showParameter.getCustomParams().put("checkRightAppId", appId);
        }
        showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        showParameter.getOpenStyle().setTargetKey(KEY_TABBILLS);
        showParameter.setShowTitle(false); // 不显示标题因为外面的界面会显示
        // Fills the resource text's %s with the linked bill type's name to build the tab caption.
        String caption = String.format(ResManager.loadKDString("%s(跨租户)", "LookUpTrackerEdit_3", "bos-botp-formplugin", new Object[0]), entityName);
        showParameter.setCaption(caption);
        // The callback carries the cross-tenant key, so closedCallBack removes that entry and not
        // an entity number.
        CloseCallBack closeCallBack = new CloseCallBack(this, key);
        showParameter.setCloseCallBack(closeCallBack);

        for (Long billId : billIds) {
            showParameter.addLinkQueryPkId(billId);
        }

        //设置列表显示控件插件
        showParameter.addCustPlugin("kd.bos.form.plugin.botp.LookUpTrackerList");
        //增加自定义插件
        List<String> custPlugins = this.getCustPlugins();
        if (!custPlugins.isEmpty()) {
            for (String custPlugin : custPlugins) {
                showParameter.addCustPlugin(custPlugin);
            }
        }
        showParameter.setHasRight(true);
        // Copies this form's HideButton parameter to the child as it is, even when it is null.
        showParameter.getCustomParams().put("HideButton", this.getView().getFormShowParameter().getCustomParam("HideButton"));
        return showParameter;
    }

    /**
     * 显示跨租户关联单据的列表
     *
     * @param ctBotpLinkBills
     */
    private void showCtBotpBillList(List<CtBotpLinkBill> ctBotpLinkBills) {
        // All bills in the list share one key because getCtBotpLinkMaps grouped them by it, so the
        // first bill supplies the name and key for the whole tab.
        if (ctBotpLinkBills == null || ctBotpLinkBills.size() == 0) {
            return;
        }
        CtBotpLinkBill ctBotpLinkBill = ctBotpLinkBills.get(0);
        String name;
        String formId;
        String key;
        // With a blank lookuptype both isLookUp and isLookDown return true; like the normal bills,
        // a blank type takes the look-down (target-side) branch here.
        if (isLookUp() && !isLookDown()) {
            name = ctBotpLinkBill.getsEntityName();
            formId = "bos_ctbotp_trackup";
            key = ctBotpLinkBill.getsTenantCode() + ctBotpLinkBill.getsAccountId() + ctBotpLinkBill.getsEntityKey();
        } else if (isLookDown()) {
            name = ctBotpLinkBills.get(0).gettEntityName();
            formId = "bos_ctbotp_trackdown";
            key = ctBotpLinkBill.gettTenantCode() + ctBotpLinkBill.gettAccountId() + ctBotpLinkBill.gettEntityKey();
        } else {
            return;
        }
        log.info("查询跨租户关联关系，fromid:" + formId + "name:" + name + "key:" + key);
        // Repeated bill ids collapse into one entry of the id set.
        HashSet<Long> idList = (HashSet) ctBotpLinkBills.stream().map(linkBill -> linkBill.getId()).collect(Collectors.toSet());
        // The key is built the same way as in getCtBotpLinkMaps, so each tenant+account+entity
        // group opens at most one tab.
        String pageId = this.getPageId(key); //判断子页面是否已打开
        if (StringUtils.isNotBlank(pageId)) {
            return;
        }
        if (idList == null || idList.size() == 0) {
            return;
        }
        ListShowParameter showParameter = this.createCtBotpShowParameter(name, formId, idList, key);

        if (showParameter != null) {
            this.getView().showForm(showParameter);
            childPageIds.put(key, showParameter.getPageId());
        }
    }


    /**
     * 创建单据显示参数（只有一条的时候组装）
     *
     * @param entityNumber
     * @param billId
     * @return
     */
    protected BillShowParameter createBillShowParameter(String entityNumber, Long billId) {
        // Opens a single bill by primary key. View status hides the title and sets a tab caption
        // from the entity display name; edit status keeps the form's own title.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(entityNumber);
        showParameter.getCustomParams().put("isIgnoreLicense", true);
        showParameter.getCustomParams().put("bos_call_source_type", "botp_track");
        String appId = this.getCheckRightAppIds().get(entityNumber);
        if (StringUtils.isNotBlank(appId)) {
            showParameter.getCustomParams().put("checkRightAppId", appId);
        }
        showParameter.setPkId(billId);
        boolean isEditStatus = this.isShowEditStatus();
        if (isEditStatus) {
            showParameter.setStatus(OperationStatus.EDIT);
        } else {
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setShowTitle(false); // 不显示标题因为外面的界面会显示
            MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
            showParameter.setCaption(botpLayoutManager.createBillTabName(mainType.getDisplayName().toString()));
        }
        // The layout matcher takes a set of target ids, so the single bill id is wrapped in a
        // one-element set.
        HashSet<Long> tbillIdSet = new HashSet<>(1);
        tbillIdSet.add(billId); // 只含有一个元素
        // isLookDown is tested first, so a blank lookuptype gives "trackdown". "trackall" results
        // only when lookuptype holds some value other than "lookdown" or "lookup".
        String trackOption = isLookDown() ? "trackdown" : (isLookUp() ? "trackup" : "trackall");
        botpLayoutManager.matchLayoutConfigItem(trackOption, getOpEntityNumber(),
                getSortSrcBillIds(), entityNumber, tbillIdSet, srcBFRowIdMapping,
                showParameter, true);

        showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        showParameter.getOpenStyle().setTargetKey(KEY_TABBILLS);
        // Keyed by entity number, matching the key under which showList records the page id.
        CloseCallBack closeCallBack = new CloseCallBack(this, entityNumber);
        showParameter.setCloseCallBack(closeCallBack);
        //增加自定义插件
        List<String> custPlugins = this.getCustPlugins();
        if (!custPlugins.isEmpty()) {
            for (String custPlugin : custPlugins) {
                showParameter.addCustPlugin(custPlugin);
            }
        }
        showParameter.setHasRight(true);
        AddIgnoreCheckAppKeyUtil.addBillShowParameter(showParameter);
        return showParameter;
    }

    /**
     * 创建显示参数
     *
     * @param entityNumber
     * @param billIds
     * @return
     */
    protected ListShowParameter createShowParameter(String entityNumber, HashSet<Long> billIds, SearchLinkBill searchLinkBill, boolean isSearchEntry) {
        // Builds a list limited to the given bill ids. Each id is added as a link-query pk id, and
        // the whole set is also passed as JSON under linked_data_billids.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(entityNumber);
        showParameter.getCustomParams().put("isIgnoreLicense", true);
        showParameter.getCustomParams().put("bos_call_source_type", "botp_track");
        String appId = this.getCheckRightAppIds().get(entityNumber);
        if (StringUtils.isNotBlank(appId)) {
            showParameter.getCustomParams().put("checkRightAppId", appId);
        }
        showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        showParameter.getOpenStyle().setTargetKey(KEY_TABBILLS);
        showParameter.setShowTitle(false); // 不显示标题因为外面的界面会显示
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        showParameter.setCaption(botpLayoutManager.createListTabName(mainType.getDisplayName().toString()));
        // Same mode selection as in createBillShowParameter: blank or "lookdown" gives
        // "trackdown", "lookup" gives "trackup", and anything else gives "trackall".
        String trackOption = isLookDown() ? "trackdown" : (isLookUp() ? "trackup" : "trackall");
        botpLayoutManager.matchLayoutConfigItem(trackOption, getOpEntityNumber(),
                getSortSrcBillIds(), entityNumber, billIds, srcBFRowIdMapping,
                showParameter, true);
        CloseCallBack closeCallBack = new CloseCallBack(this, entityNumber);
        showParameter.setCloseCallBack(closeCallBack);
        // Only the search-entry path passes the SearchLinkBill and the issearchentry flag to the
        // child list.
        if (isSearchEntry) {
            showParameter.getCustomParams().put("lookUpBillEntry", searchLinkBill);
            showParameter.getCustomParams().put("issearchentry", true);
        }
        for (Long billId : billIds) {
            showParameter.addLinkQueryPkId(billId);
        }

        //设置列表显示控件插件
        showParameter.getCustomParams().put("linked_data_billids", SerializationUtils.toJsonString(billIds));
        // LookUpTrackerList is always added before the caller's custom plugins from
        // botp_track_cust_plugin.
        showParameter.addCustPlugin("kd.bos.form.plugin.botp.LookUpTrackerList");
        //增加自定义插件
        List<String> custPlugins = this.getCustPlugins();
        if (!custPlugins.isEmpty()) {
            for (String custPlugin : custPlugins) {
                showParameter.addCustPlugin(custPlugin);
            }
        }
        showParameter.setHasRight(true);
        AddIgnoreCheckAppKeyUtil.addListShowParameter(showParameter);
        return showParameter;
    }

    private String getOpEntityNumber() {
        // The entity number supplied by the caller. It is the key for querying layout config and
        // for matching layout items.
        return this.getView().getFormShowParameter().getCustomParam("Op_EntityNumber");
    }

    private HashSet<Long> getSortSrcBillIds() {
        String sortSrcBillidsJson = this.getView().getFormShowParameter().getCustomParam("sort_srcbillids");
        // Deserialised as a LinkedHashSet so the caller's ordering of source bill ids is kept.
        // Without the parameter the layout matcher receives null.
        if (StringUtils.isNotEmpty(sortSrcBillidsJson)) {
            return (HashSet<Long>) SerializationUtils
                    .fromJsonString(sortSrcBillidsJson, LinkedHashSet.class);
        }
        return null;
    }

    /**
     * 查询来源单据所有行号
     *
     * @return
     */
    private Map<String, BFRowId> fillSrcBFRowIdMapping() {
        // If no "linkquerylayoutconfigdata" layout config exists for the operation entity, no row
        // mapping is built. showAllList ignores the return value and uses only the
        // srcBFRowIdMapping field handed over here.
        List<LayoutConfigItem> layoutConfigItemList = botpLayoutManager.queryLayoutConfig(
                getOpEntityNumber(), "linkquerylayoutconfigdata");
        if (CollectionUtils.isEmpty(layoutConfigItemList)) {
            return null;
        }
        // Only the look-down and look-up modes build a mapping; any other lookuptype returns null.
        if (isLookDown()) {
            List<BFRowLinkDownNode> linkDownNodes = this.getLinkDownNodes();
            return botpLayoutManager.findLookDownBFRowIds(srcBFRowIdMapping,
                    linkDownNodes);
        } else if (isLookUp()) {
            List<BFRowLinkUpNode> linkUpNodes = this.getLinkUpNodes();
            return botpLayoutManager.findLookUpBFRowIds(srcBFRowIdMapping,
                    linkUpNodes);
        }
        return null;
    }

    /**
     * 获取目标主表的Id
     *
     * @return
     */
    private Map<Long, HashSet<Long>> findMainTableIds() {
        //根据不同的查询类型进行不同的处理.
        if (this.isLookDown()) {
            return this.findLookDownMainTableIds();
        } else if (this.isLookUp()) {
            return this.findLookUpMainTableIds();
        } else {
            return this.findLookAllMainTableIds();
        }
    }

    /**
     * 查找上查的目标所有单据的主表和主表内码
     *
     * @return
     */
    private Map<Long, HashSet<Long>> findLookUpMainTableIds() {
        // Turns the up-node list into BFRow rows. For look-up, the source id of each row is the
        // bill that gets shown.
        List<BFRow> rows = BFRowComparator
                .compareLinkUpNodes(this.getLinkUpNodes());
        Map<Long, HashSet<Long>> sourceTableIds = new LinkedHashMap<Long, HashSet<Long>>();  //Map默认大小为16，扩容因子为0.75
        for (BFRow row : rows) {
            BFRowId rowId = row.getSId();
            this.addTableBillId(sourceTableIds, rowId);
        }
        return sourceTableIds;
    }

    /**
     * 查找所下查的目标所有单据的主ID和对应的主表
     */
    private Map<Long, HashSet<Long>> findLookDownMainTableIds() {
        List<BFRowLinkDownNode> linkDownNodes = this.getLinkDownNodes();
        List<BFRowLinkDownNode> targetNodes = new ArrayList<BFRowLinkDownNode>();
        // Only the nodes returned by findAllChildNodes are collected, so the top nodes passed in
        // are not shown themselves.
        for (BFRowLinkDownNode node : linkDownNodes) {
            targetNodes.addAll(node.findAllChildNodes());
        }
        Map<Long, HashSet<Long>> targetTableIds = new LinkedHashMap<Long, HashSet<Long>>();
        for (BFRowLinkDownNode targetNode : targetNodes) {
            BFRowId rowId = targetNode.getRowId();
            this.addTableBillId(targetTableIds, rowId);
        }
        return targetTableIds;
    }

    /**
     * 查找所有单据的内码和对应的主表
     *
     * @return
     */
    private Map<Long, HashSet<Long>> findLookAllMainTableIds() {
        List<BFRow> allRows = this.getAllBFRows();
        Map<Long, HashSet<Long>> allTableBillIds = new LinkedHashMap<Long, HashSet<Long>>();
        // Both the source and the target side of every row are added, so each bill at either end
        // of a link appears once.
        for (BFRow row : allRows) {
            BFRowId sRowId = row.getSId();
            this.addTableBillId(allTableBillIds, sRowId);
            BFRowId tRowId = row.getId();
            this.addTableBillId(allTableBillIds, tRowId);
        }
        return allTableBillIds;
    }

    /**
     * 按主表增加
     *
     * @param allTableBillIds
     * @param rowId
     */
    public void addTableBillId(Map<Long, HashSet<Long>> allTableBillIds,
                               BFRowId rowId) {
        // Groups bill ids by main table. For example, rows (10,1), (10,2), (20,1), (10,1) give
        // {10:[1,2], 20:[1]}, with tables in order of first appearance.
        Long mainTableId = rowId.getMainTableId();
        Long billId = rowId.getBillId();
        HashSet<Long> billIds = allTableBillIds.get(mainTableId);
        // Creates the set the first time a table is seen, so later rows for the same table add to
        // it.
        if (billIds == null) {
            billIds = new HashSet<>();
            allTableBillIds.put(mainTableId, billIds);
        }
        if (!billIds.contains(billId)) {
            billIds.add(billId);
        }
    }

    /**
     * 判断下查
     *
     * @return
     */
    public boolean isLookDown() {
        String lookupType = this.getView().getFormShowParameter()
                .getCustomParam("lookuptype");
        // A blank lookuptype counts as look-down.
        if (StringUtils.isBlank(lookupType)) {
            return true; //默认为下查
        } else if ("lookdown".equals(lookupType)) {
            return true;
        }
        return false;
    }

    /**
     * 判断上查
     *
     * @return
     */
    public boolean isLookUp() {
        String lookupType = this.getView().getFormShowParameter()
                .getCustomParam("lookuptype");
        // This also returns true for a blank lookuptype. With no type set, isLookDown and isLookUp
        // are both true, and the order of the tests at each call site decides the mode.
        if (StringUtils.isBlank(lookupType)) {
            return true;
        } else if ("lookup".equals(lookupType)) {
            return true;
        }
        return false;
    }

    /**
     * 判断所有关联单据
     *
     * @return
     */
    private boolean isLookAll() {
        String lookupType = this.getView().getFormShowParameter()
                .getCustomParam("lookuptype");
        // Like the other two checks, this returns true for a blank lookuptype.
        if (StringUtils.isBlank(lookupType)) {
            return true;
        } else if ("lookall".equals(lookupType)) {
            return true;
        }
        return false;
    }

    public List<BFRowLinkUpNode> getLinkUpNodes() {
        // The same linknodes parameter is read as up-nodes, down-nodes or BFRows depending on the
        // mode. The caller must serialise elements of the matching class, or a ClassCastException
        // occurs when they are used.
        String json = this.getView().getFormShowParameter()
                .getCustomParam("linknodes");
        if (StringUtils.isBlank(json)) {
            return new ArrayList<>();
        }
        List<BFRowLinkUpNode> nodes = (List<BFRowLinkUpNode>) SerializationUtils
                .deSerializeFromBase64(json);
        return nodes;
    }

    public List<BFRowLinkDownNode> getLinkDownNodes() {
        String json = this.getView().getFormShowParameter()
                .getCustomParam("linknodes");
        if (StringUtils.isBlank(json)) {
            return new ArrayList<>();
        }
        List<BFRowLinkDownNode> nodes = (List<BFRowLinkDownNode>) SerializationUtils
                .deSerializeFromBase64(json);
        return nodes;
    }

    private List<CtBotpLinkBill> getCtBotpLinkBills() {
        // ctbotplinknodes holds a Base64-serialised list of cross-tenant link bills; a blank value
        // gives an empty list.
        String json = this.getView().getFormShowParameter()
                .getCustomParam("ctbotplinknodes");
        if (StringUtils.isBlank(json)) {
            return new ArrayList<>();
        }
        List<CtBotpLinkBill> ctBotpLinkBills = (List<CtBotpLinkBill>) SerializationUtils
                .deSerializeFromBase64(json);
        return ctBotpLinkBills;
    }

    /**
     * 获取跨租户的链接关系
     *
     * @return
     */
    private Map<String, List<CtBotpLinkBill>> getCtBotpLinkMaps() {
        List<CtBotpLinkBill> ctBotpLinkBills = this.getCtBotpLinkBills();
        // Returns null rather than an empty map when there is nothing to group; showAllList checks
        // for that.
        if (ctBotpLinkBills == null || ctBotpLinkBills.size() == 0) {
            return null;
        }
        Map<String, List<CtBotpLinkBill>> ctBotpLinkMaps = new HashMap<>(16);
        // Groups by the plain concatenation of the source-side tenant code, account id and entity
        // key. For example, "T1", "100" and "bill" give "T1100bill". A blank lookuptype groups by
        // the target side, as look-down. When the mode is neither up nor down, an empty map is
        // returned.
        if (this.isLookUp() && !this.isLookDown()) {
            for (CtBotpLinkBill ctBotpLinkBill : ctBotpLinkBills) {
                String key = ctBotpLinkBill.getsTenantCode() + ctBotpLinkBill.getsAccountId() + ctBotpLinkBill.getsEntityKey();
                if (ctBotpLinkMaps.containsKey(key)) {
                    List<CtBotpLinkBill> ctBotpLinkBillList = ctBotpLinkMaps.get(key);
                    ctBotpLinkBillList.add(ctBotpLinkBill);
                } else {
                    List<CtBotpLinkBill> ctBotpLinkBillList = new ArrayList<>(16);
                    ctBotpLinkBillList.add(ctBotpLinkBill);
                    ctBotpLinkMaps.put(key, ctBotpLinkBillList);
                }
            }
        } else if (isLookDown()) {
            for (CtBotpLinkBill ctBotpLinkBill : ctBotpLinkBills) {
                String key = ctBotpLinkBill.gettTenantCode() + ctBotpLinkBill.gettAccountId() + ctBotpLinkBill.gettEntityKey();
                if (ctBotpLinkMaps.containsKey(key)) {
                    List<CtBotpLinkBill> ctBotpLinkBillList = ctBotpLinkMaps.get(key);
                    ctBotpLinkBillList.add(ctBotpLinkBill);
                } else {
                    List<CtBotpLinkBill> ctBotpLinkBillList = new ArrayList<>(16);
                    ctBotpLinkBillList.add(ctBotpLinkBill);
                    ctBotpLinkMaps.put(key, ctBotpLinkBillList);
                }
            }
        }
        return ctBotpLinkMaps;
    }

    private List<BFRow> getAllBFRows() {
        String json = this.getView().getFormShowParameter()
                .getCustomParam("linknodes");
        if (StringUtils.isBlank(json)) {
            return new ArrayList<>();
        }
        List<BFRow> nodes = (List<BFRow>) SerializationUtils
                .deSerializeFromBase64(json);
        return nodes;
    }

    /**
     * 加载主表定义
     *
     * @param entityNumber
     * @return
     */
    private TableDefine loadMainTableDefine(String entityNumber) {
        // Passes the entity number as both arguments to the service.
        TableDefine tableDefine = mainTableDefines.get(entityNumber);
        if (tableDefine == null) {
            tableDefine = ConvertMetaServiceHelper.loadTableDefine(entityNumber,
                    entityNumber);
            if (tableDefine != null) {
                mainTableDefines.put(entityNumber, tableDefine);
            }
        }
        return tableDefine;
    }

    /**
     * 加载表定义信息
     *
     * @param tableId
     * @return
     */
    private TableDefine loadTableDefine(Long tableId) {
        // A null result is not cached, so a table id without a definition is looked up again on
        // every call.
        TableDefine tableDefine = tableDefines.get(tableId);
        if (tableDefine == null) {
            tableDefine = ConvertMetaServiceHelper.loadTableDefine(tableId);
            if (tableDefine != null) {
                tableDefines.put(tableId, tableDefine);
            }
        }
        return tableDefine;
    }

    /**
     * 获取打开子界面的页面ID
     *
     * @return
     */
    private String getPageId(String entityNumber) {
        // Reads the page cache on every call, so it sees pages stored by earlier requests and not
        // just the current pass.
        Map<String, String> pageIds = this.getPageIds();
        return pageIds.get(entityNumber);
    }

    /**
     * 关闭子窗口
     *
     * @param entityNumber
     */
    private void closePage(String entityNumber) {
        // Removing the last tracked child closes the tracker form itself; otherwise the reduced
        // map is stored back.
        Map<String, String> pageIds = this.getPageIds();
        if (pageIds.containsKey(entityNumber)) {
            pageIds.remove(entityNumber);
        }
        if (pageIds.isEmpty()) {
            this.getView().close();
        } else {
            this.putPageIds(pageIds);
        }
    }

    /**
     * 将当前的页面状态存储至缓存
     *
     * @param childPageIds
     */
    public void putPageIds(Map<String, String> childPageIds) {
        // Replaces the whole cached map with the JSON form of the given map.
        this.getPageCache().put(CACHEKEY_PAGEIDS,
                SerializationUtils.toJsonString(childPageIds));
    }

    /**
     * 从缓存中获取当前的页面内存
     *
     * @return
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> getPageIds() {
        String cacheValue = this.getPageCache().get(CACHEKEY_PAGEIDS);
        // With nothing cached, a new empty mutable map is returned, so callers can add to or
        // remove from it.
        if (StringUtils.isBlank(cacheValue)) {
            return new HashMap<>();
        }
        return (Map<String, String>) SerializationUtils.fromJsonString(
                cacheValue, Map.class);
    }
}
