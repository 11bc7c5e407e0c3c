/*
 * Backs a list of BOTP log records that can sit in separate log databases. The filter pane's
 * log-database field yields a route key: setFilter takes it out of the query and stores it in the
 * field, the page cache and the custom data provider, so paging and counting run against that
 * database. The provider returns no rows until a route key is known. The fix and view actions
 * reuse the cached route key to retry write-back for the selected rows or to open one log in a
 * modal view. A clear action dispatches a background job whose close callback refreshes the list.
 * Instance names for the drop-down are fetched once over HTTP and kept in the page cache.
 */
package kd.bos.form.plugin.botp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.dc.utils.MCApiUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.IEntityOperate;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BOTPLogServiceHelper;

/**
 * @description BOTP logdb日志查询
 */
public class BotpLogListPlugin extends AbstractListPlugin {
    private static final Log LOG = LogFactory.getLog(BotpLogListPlugin.class);
    /**
     * Resource project name passed to ResManager for every localized message in this class.
     */
    private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";
    /**
     * Property matched in setFilter; its value is the primary key of a botp_logdb record.
     */
    private static final String KEY_DBROUTEKEY_ID = "dbroutekey.id";
    /**
     * Common filter field whose combo captions are replaced with database instance names.
     */
    private static final String KEY_DBROUTEKEY_NUMBER = "dbroutekey.number";
    private static final String KEY_BAR_VIEW = "bar_view";
    private static final String OPKEY_FIXWB = "fixwb";
    private static final String OPKEY_CLEARLOG = "clearlog";
    /**
     * Page cache key under which setFilter stores the chosen route key; afterDoOperation and
     * showLog read it back.
     */
    private static final String CACHE_KEY_DBROUTEKEY = "dbroutekey";
    /**
     * Page cache key for the JSON map of instance number to name built by getDbInstanceList.
     */
    private static final String CACHE_KEY_DBLIST = "dblist";
    /**
     * 当前选择的日志库路由
     */
    private String dbRouteKey;
    /**
     * Set in beforeCreateListDataProvider; when setFilter later finds a route, it pushes the route
     * into this provider if one exists.
     */
    private BOTPLogListDataProvider listDataProvider;

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);

        // Both follow-ups run only after the platform operation itself succeeded; a missing or
        // failed result skips them.
        if (e.getOperationResult() != null && e.getOperationResult().isSuccess()) {
            if (StringUtils.equalsIgnoreCase(e.getOperateKey(), OPKEY_FIXWB)) {// 修复反写
                // A set, so a row selected twice is sent to the retry service once.
                Set<Long> wbLogIds = new HashSet<Long>();
                for (final ListSelectedRow selectedRow : this.getSelectedRows()) {
                    wbLogIds.add((Long)selectedRow.getPrimaryKeyValue());
                }
                // With nothing selected, an error is added to the otherwise successful result and
                // shown, and no retry call is made.
                if (wbLogIds.isEmpty()) {
                    final OperateErrorInfo errorInfo = new OperateErrorInfo("nodata", ErrorLevel.Error, null);
                    errorInfo.setMessage(ResManager.loadKDString("请先选择未完成的反写需求，然后再试。", "BotpLogListPlugin_0",
                            BOS_BOTP_FORMPLUGIN, new Object[0]));
                    e.getOperationResult().addErrorInfo(errorInfo);
                    e.getOperationResult().setShowMessage(true);
                    return;
                }
                String dbRoute = this.getPageCache().get(CACHE_KEY_DBROUTEKEY);
                // Falls back to the main route when no log database has been chosen on this page
                // yet.
                if (StringUtils.isBlank(dbRoute)) {
                    dbRoute = DBRoute.main.getRouteKey();
                }
                final OperationResult opResult = BOTPLogServiceHelper.retryWriteBack(dbRoute, wbLogIds.toArray(new Long[0]),
                        OperateOption.create());
                // The list operation's result is overwritten with the retry outcome: bill count
                // and success ids are replaced and the retry errors appended, so the message shown
                // reports the repair.
                e.getOperationResult().setBillCount(opResult.getBillCount());
                e.getOperationResult().getSuccessPkIds().clear();
                e.getOperationResult().getSuccessPkIds().addAll(opResult.getSuccessPkIds());
                e.getOperationResult().getAllErrorInfo().addAll(opResult.getAllErrorInfo());
                e.getOperationResult().setShowMessage(true);
                // The list is allowed to refresh only when at least one log was repaired.
                if (!opResult.getSuccessPkIds().isEmpty()) {
                    // 有修复成功的记录时刷新列表
                    final IEntityOperate op = (IEntityOperate)e.getSource();
                    op.setCancelRefresh(false);
                }
            } else if (StringUtils.equalsIgnoreCase(e.getOperateKey(), OPKEY_CLEARLOG)) {
                // Clearing runs as an asynchronous job; the list is reloaded later, in
                // closedCallBack.
                dispatchClearLogTask();
            }
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The action id matches the CloseCallBack built in dispatchClearLogTask, so the list
        // reloads when the clear-job form closes.
        if (StringUtils.equals(closedCallBackEvent.getActionId(), OPKEY_CLEARLOG)) {
            ((IListView)this.getView()).refresh();
        }
    }

    @Override
    public void itemClick(final ItemClickEvent evt) {
        super.itemClick(evt);
        if (StringUtils.equals(evt.getItemKey(), KEY_BAR_VIEW)) {
            showLog();
        }
    }

    @Override
    public void filterContainerInit(final FilterContainerInitArgs args) {
        // 日志数据库过滤条件改成下拉列表
        final List<FilterColumn> filterColumnList =
                args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (final FilterColumn filterCol : filterColumnList) {
            // Only the log-database column is rewritten, and only when it is a CommonFilterColumn
            // with combo items.
            if (StringUtils.equalsIgnoreCase(filterCol.getFieldName(), KEY_DBROUTEKEY_NUMBER)
                    && filterCol instanceof CommonFilterColumn) {
                final CommonFilterColumn dbRouteFilter = (CommonFilterColumn)filterCol;
                // Names come from the page cache or one HTTP call; an empty map leaves every
                // caption as it is.
                final Map<String, String> dbRoutes = getDbInstanceList();
                // 用数据库实例名称替换下拉项标题
                for (final ComboItem item : dbRouteFilter.getComboItems()) {
                    if (item.getCaption() != null) {
                        // The caption holds the route number; it is trimmed before lookup, so
                        // surrounding spaces in the caption do not block a match.
                        final String number = item.getCaption().toString().trim();
                        final String name = dbRoutes.get(number);
                        if (name != null) {
                            item.setCaption(new LocaleString(name));
                        }
                        // This runs for every item that has a caption, so the last such item ends
                        // up as the default value.
                        dbRouteFilter.setDefaultValue(item.getValue());
                    }
                }
            }
        }
    }

    @Override
    public void setFilter(final SetFilterEvent e) {
        // 取出日志库主键，在取数据时替换数据库链接
        final List<QFilter> list = new ArrayList<>(4);
        // Walks the filter groups from the end, so removing index i does not shift groups not yet
        // visited.
        for (int i = e.getQFilters().size() - 1; i >= 0; i--) {
            final QFilter[] filters = e.getQFilters().get(i).recombine();
            for (int j = 0; j < filters.length; j++) {
                if (StringUtils.equals(filters[j].getProperty(), KEY_DBROUTEKEY_ID)) {
                    final Object dbId = filters[j].getValue();
                    if (dbId != null) {
                        // The filter value is a botp_logdb primary key, and that record's number
                        // field is used as the route key.
                        final DynamicObject logDB =
                                BusinessDataServiceHelper.loadSingleFromCache(dbId, "botp_logdb");
                        if (logDB != null) {
                            this.dbRouteKey = logDB.getString("number");
                            if (this.listDataProvider != null) {
                                this.listDataProvider.setDbRoutekey(this.dbRouteKey);
                            }
                            this.getPageCache().put(CACHE_KEY_DBROUTEKEY, this.dbRouteKey);
                        }
                    }
                    // The group holding the route filter is taken out of the query; its other
                    // single filters are collected in list and added back at the end.
                    e.getQFilters().remove(i); // 不能用户过滤，需要移除
                } else {
                    list.add(filters[j]);
                }
            }
        }
        // Collected filters are appended only after the backward walk, so the loop's indexes stay
        // valid.
        e.getQFilters().addAll(list);
    }

    @Override
    public void filterContainerSearchClick(final FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
    }

    @Override
    public void beforeCreateListDataProvider(final BeforeCreateListDataProviderArgs args) {
        // A new provider is built on each call; a route key found by an earlier setFilter is
        // carried into it.
        this.listDataProvider = new BOTPLogListDataProvider();
        if (StringUtils.isNotBlank(this.dbRouteKey)) {
            this.listDataProvider.setDbRoutekey(this.dbRouteKey);
        }
        args.setListDataProvider(this.listDataProvider);
    }

    /**
     * List data provider that queries the chosen log database by switching the entity type's route
     * before every fetch or count.
     */
    static class BOTPLogListDataProvider extends ListDataProvider {
        /**
         * Route key of the log database; blank means no database is chosen yet.
         */
        private String dbRoutekey;

        public String getDbRoutekey() {
            return this.dbRoutekey;
        }

        public void setDbRoutekey(final String dbRoutekey) {
            this.dbRoutekey = dbRoutekey;
        }

        @Override
        public DynamicObjectCollection getData(final int start, final int end) {
            // With no route, an empty collection of the returned entity type is given and the base
            // query is never called.
            if (StringUtils.isNotBlank(this.dbRoutekey)) {
                changeDBRoute();
                return super.getData(start, end);
            }
            return new DynamicObjectCollection(
                    this.getQueryBuilder().getReturnEntityType(), null);
        }

        @Override
        public int getRealCount() {
            // Counts follow the same rule as getData: zero until a route is set.
            if (StringUtils.isNotBlank(this.dbRoutekey)) {
                changeDBRoute();
                return super.getRealCount();
            }
            return 0;
        }

        @Override
        public int getMaxCount() {
            if (StringUtils.isNotBlank(this.dbRoutekey)) {
                changeDBRoute();
                return super.getMaxCount();
            }
            return 0;
        }

        /**
         * Switches only when the key differs from the current entity type's route, so calls after
         * the first switch do nothing.
         */
        private void changeDBRoute() {
            if (!StringUtils.equals(dbRoutekey, getEntityType().getDBRouteKey())) {
                try {
                    // The query builder's type is cloned before its route is changed, and the
                    // clone is then set on both the query builder and the provider, so later
                    // checks compare against the new route.
                    final MainEntityType cloneMainType = (MainEntityType)getQueryBuilder().getEntityType().clone();
                    cloneMainType.setDBRouteKey(dbRoutekey);
                    getQueryBuilder().setEntityType(cloneMainType);
                    this.setEntityType(cloneMainType);
                } catch (final CloneNotSupportedException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * 异步清理botp日志任务
     */
    private void dispatchClearLogTask() {
        // Builds a realtime job in app bos that runs BotpLogClearTask as the current user with an
        // empty parameter map.
        final JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("bos");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setlName(new LocaleString("clear_botp_log"));
        jobInfo.setId("1ZA+DD0R9H7R");
        jobInfo.setTaskDefineId("1ZA+MR+D0O/A");
        jobInfo.setTaskClassname("kd.bos.form.plugin.botp.BotpLogClearTask");
        final Map<String, Object> params = new HashMap<>();
        jobInfo.setParams(params);

        // The action id clearlog ties the job form's close back to closedCallBack.
        final CloseCallBack closeCallBack = new CloseCallBack(this, OPKEY_CLEARLOG);
        final JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCaption(ResManager.loadKDString("清理过期日志", "BotpLogListPlugin_3", BOS_BOTP_FORMPLUGIN, new Object[0]));
        jobFormInfo.setCloseCallBack(closeCallBack);
        // The job form can be sent to the background or stopped, and BotpLogClearTaskClick is
        // named as its click class.
        jobFormInfo.setCanBackground(true);
        jobFormInfo.setCanStop(true);
        jobFormInfo.setClickClassName("kd.bos.form.plugin.botp.BotpLogClearTaskClick");
        JobForm.dispatch(jobFormInfo, this.getView());
    }

    /**
     * 点击“查看”按钮查看对应的日志的内容。
     */
    private void showLog() {
        final IListView view = (IListView)this.getView();
        // Exactly one row must be selected: none shows one tip, more than one shows another.
        if (view.getCurrentSelectedRowInfo() == null) {
            getView().showTipNotification(ResManager.loadKDString("请先选择需要查看的日志。", "BotpLogListPlugin_1",
                    BOS_BOTP_FORMPLUGIN, new Object[0]));
            return;
        }
        if (view.getSelectedRows().size() > 1) {
            getView().showTipNotification(ResManager.loadKDString("仅支持勾选单条查看。","BotpLogListPlugin_2",BOS_BOTP_FORMPLUGIN, new Object[0]));
            return;
        }
        final Object logId = view.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        final BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(view.getBillFormId());
        billShowParameter.setPkId(logId);
        billShowParameter.setBillStatus(BillOperationStatus.VIEW);
        billShowParameter.setHasRight(true);
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The cached route key is passed as a custom parameter so the opened form can read the
        // same log database; if no route was chosen, it may be absent.
        final String dbRouteKey = this.getPageCache().get(CACHE_KEY_DBROUTEKEY);
        billShowParameter.getCustomParams().put("botp_log_dbroutekey", dbRouteKey);
        getView().showForm(billShowParameter);
    }

    /**
     * Returns instance number to name, from the page cache if present, else from the service at
     * mc.server.url. The map is cached even when empty, and the JSON of an empty map is not blank,
     * so a failed call is not repeated on this page.
     */
    private Map<String, String> getDbInstanceList() {
        String cacheValue = this.getPageCache().get(CACHE_KEY_DBLIST);
        if (StringUtils.isNotBlank(cacheValue)) {
            return SerializationUtils.fromJsonString(cacheValue, Map.class);
        }

        final HashMap<String, String> header = new HashMap<>();
        header.put("Content-type", "application/json;charset=UTF-8");

        final HashMap<String, Object> params = new HashMap<>();
        params.put("dataCenterId", RequestContext.get().getAccountId());

        // Without this system property no call is made and the map stays empty.
        final String host = System.getProperty("mc.server.url");
        JSONArray data = new JSONArray();
        if (StringUtils.isNotBlank(host)) {
            try {
                final String sHttpResponse = MCApiUtil.callMcApiService(host + "/kapi/app/mc/GetDbInstanceListService",
                        "application/json;", header, params);
                if (StringUtils.isNotBlank(sHttpResponse)) {
                    final JSONObject resp = JSONObject.parseObject(sHttpResponse);
                    // Only errorcode 100 is read as success; any other code leaves data empty.
                    if (resp.getInteger("errorcode").intValue() == 100) {
                        data = resp.getJSONArray("data");
                    }
                }
            } catch (final Exception ex) {
                // Any failure is logged and treated as if no instances were returned.
                LOG.error("getDbInstanceList：" + ex.getMessage(), ex);
            }
        }

        final Map<String, String> map = new HashMap<>();

        if (data.size() > 0) {
            final Iterator<?> iterator = data.iterator();
            while (iterator.hasNext()) {
                final Object instance = iterator.next();
                final JSONObject jsonItem = (JSONObject)instance;

                final String number = (String)jsonItem.get("number");
                final String name = (String)jsonItem.get("name");

                // If a number appears twice, the later name wins.
                map.put(number, name);
            }
        }

        cacheValue = SerializationUtils.toJsonString(map);
        this.getPageCache().put(CACHE_KEY_DBLIST, cacheValue);

        return map;
    }
}
