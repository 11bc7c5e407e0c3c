// Stand-in for the host platform's class: an open list of a bill: filter panel, data provider, selected
// rows, opening a row's bill; every refresh prints the rows shown.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.Journal;
import host.Layout;
import host.Platform;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private final ListShowParameter listParam;
    private ListDataProvider provider;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final Map<String, Object> filterValues = new LinkedHashMap<>();
    private DynamicObjectCollection shownRows;

    public ListView(ListShowParameter param, Layout layout) {
        super(param, layout, false);
        this.listParam = param;
    }

    @Override
    public String getBillFormId() {
        return listParam.getBillFormId();
    }

    @Override
    protected MainEntityType modelType() {
        MainEntityType type = Platform.entity(getBillFormId());
        if (type == null) {
            // a layout form of a bill lists its bill's rows
            String entity = kd.bos.db.DB.query(kd.bos.db.DBRoute.meta, "select e.fnumber from t_meta_formdesign f"
                    + " join t_meta_entitydesign e on e.fid = f.fentityid where f.fnumber = ?",
                    new Object[] { getBillFormId() }, rs -> rs.next() ? rs.getString(1) : null);
            type = entity == null ? null : Platform.entity(entity);
        }
        if (type == null) {
            throw new IllegalArgumentException("no entity " + getBillFormId() + " in the run's data");
        }
        return type;
    }

    @Override
    public void open() {
        model = new FormDataModel(modelType());
        bindPlugins();
        for (AbstractFormPlugin p : plugins) {
            ((kd.bos.form.control.Toolbar) getControl("toolbarap")).addItemClickListener(p);
        }
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin p : plugins) {
            p.initialize();
        }
        for (AbstractFormPlugin p : plugins) {
            p.registerListener(e);
        }
        initFilterContainer();
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        for (AbstractListPlugin p : listPlugins()) {
            p.beforeCreateListDataProvider(args);
        }
        provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        provider.setEntityType(model.getDataEntityType());
        provider.getQueryBuilder().setEntityType(model.getDataEntityType());
        refresh();
        for (AbstractFormPlugin p : plugins) {
            p.afterBindData(e);
        }
    }

    @Override
    protected String controlType(String key) {
        String type = super.controlType(key);
        if (type == null) {
            type = "toolbarap".equals(key) ? "Toolbar" : "billlistap".equals(key) ? "BillList"
                    : "filtercontainerap".equals(key) ? "FilterContainer" : null;
        }
        return type;
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                list.add((AbstractListPlugin) p);
            }
        }
        return list;
    }

    /** The layout's common filter columns ("filters": field -> base data listed as combo items). */
    private void initFilterContainer() {
        JSONObject filters = layoutSection("filters");
        if (filters.isEmpty()) {
            return;
        }
        FilterContainerInitEvent event = new FilterContainerInitEvent();
        for (String field : filters.keySet()) {
            CommonFilterColumn col = new CommonFilterColumn();
            col.setFieldName(field);
            for (DynamicObject row : Platform.rows(filters.getString(field))) {
                col.getComboItems().add(new ComboItem(new LocaleString(row.getString("number")),
                        String.valueOf(row.getPkValue())));
            }
            event.getCommonFilterColumns().add(col);
        }
        for (AbstractListPlugin p : listPlugins()) {
            p.filterContainerInit(new FilterContainerInitArgs(event));
        }
        for (kd.bos.filter.FilterColumn col : event.getCommonFilterColumns()) {
            Journal.log("filter %s: items %s, default %s", col.getFieldName(),
                    ((CommonFilterColumn) col).getComboItems(), col.getDefaultValue());
            // the list opens filtered by a column's default value
            if (col.getDefaultValue() != null) {
                filterValues.put(col.getFieldName(), col.getDefaultValue());
            }
        }
    }

    /** The user searches with filter panel values (field -> value or values). */
    public void search(Map<String, Object> values) {
        filterValues.clear();
        filterValues.putAll(values);
        // a search with the panel replaces the link query the list was opened with
        ((kd.bos.filter.FilterContainer) getControl("filtercontainerap")).getLinkQueryPkIdCollection().clear();
        for (AbstractListPlugin p : listPlugins()) {
            p.filterContainerSearchClick(new FilterContainerSearchClickArgs());
        }
        refresh();
    }

    @Override
    public void refresh() {
        List<QFilter> filters = new ArrayList<>(listParam.getListFilterParameter().getQFilters());
        if (listParam.getListFilterParameter().getFilter() != null) {
            filters.add(listParam.getListFilterParameter().getFilter());
        }
        // a custom param named by a field path of the list's entity ("org.id") keeps the rows with that value
        for (Map.Entry<String, Object> param : listParam.getCustomParams().entrySet()) {
            String first = param.getKey().split("\\.")[0];
            if (param.getKey().contains(".") && model.getDataEntityType().findProperty(first) != null) {
                filters.add(new QFilter(param.getKey(), "=", param.getValue()));
            }
        }
        for (Map.Entry<String, Object> v : filterValues.entrySet()) {
            boolean many = v.getValue() instanceof Collection;
            // a common filter column on a base data's number filters by the picked item's id
            String field = layoutSection("filters").containsKey(v.getKey()) && v.getKey().endsWith(".number")
                    ? v.getKey().substring(0, v.getKey().length() - ".number".length()) + ".id" : v.getKey();
            filters.add(new QFilter(field, many ? "in" : "=", v.getValue()));
        }
        List<Object> linked = ((kd.bos.filter.FilterContainer) getControl("filtercontainerap")).getLinkQueryPkIdCollection();
        if (!linked.isEmpty()) {
            filters.add(new QFilter(model.getDataEntityType().getPrimaryKey().getName(), "in", linked));
        }
        SetFilterEvent e = new SetFilterEvent(this, filters);
        for (AbstractListPlugin p : listPlugins()) {
            p.setFilter(e);
        }
        provider.getQueryBuilder().setFilters(e.getQFilters().toArray(new QFilter[0]));
        // Reads at most the first 10000 rows in one call, whereas the platform's list fetches its
        // rows page by page.
        shownRows = provider.getData(0, 10000);
        String entry = ((kd.bos.list.BillList) getControl("billlistap")).getEntryEntity();
        if (entry != null) {
            keepEntryRows(entry, e.getQFilters().toArray(new QFilter[0]));
        }
        for (AbstractListPlugin p : listPlugins()) {
            p.beforePackageData(new kd.bos.form.events.BeforePackageDataEvent(this, shownRows));
        }
        // The rows shown are written to the journal here, not sent to a grid on the client.
        Journal.log("list %s [%s]: %s rows", getBillFormId(), getPageId(), shownRows.size());
        for (DynamicObject row : shownRows) {
            Journal.log("  %s", row);
        }
    }

    /** A list of an entry's rows: each bill shown keeps the entry rows that meet the filters by themselves. */
    private void keepEntryRows(String entry, QFilter[] filters) {
        for (DynamicObject row : shownRows) {
            DynamicObjectCollection all = row.getDynamicObjectCollection(entry);
            DynamicObjectCollection kept = new DynamicObjectCollection(all.getDynamicObjectType(), row);
            for (DynamicObject r : all) {
                DynamicObjectCollection one = new DynamicObjectCollection(all.getDynamicObjectType(), row);
                one.add(r);
                row.set(entry, one);
                if (QFilter.test(filters, row)) {
                    kept.add(r);
                }
            }
            row.set(entry, kept);
        }
    }

    /** The user ticks rows by their bill ids (an id with "/" also names the entry row id). */
    public void select(List<Object> pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            String s = String.valueOf(pk);
            ListSelectedRow row = new ListSelectedRow(toPk(s.contains("/") ? s.substring(0, s.indexOf('/')) : s));
            if (s.contains("/")) {
                row.setEntryPrimaryKeyValue(toPk(s.substring(s.indexOf('/') + 1)));
            }
            DynamicObject picked = host.Platform.find(getBillFormId(), row.getPrimaryKeyValue());
            row.setName(picked != null && picked.containsProperty("name") ? picked.getString("name") : null);
            selectedRows.add(row);
        }
    }

    private Object toPk(String s) {
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            return s;
        }
    }

    /** The user opens a row's bill. */
    public void openRow(Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(getBillFormId());
        p.setPkId(toPk(String.valueOf(pk)));
        p.setBillStatus(BillOperationStatus.VIEW);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this, p);
        for (AbstractListPlugin p2 : listPlugins()) {
            p2.beforeShowBill(e);
        }
        if (!e.isCancel()) {
            showForm(p);
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(selectedRows.size() - 1);
    }

    @Override
    protected void afterOperationRefresh() {
        refresh();
    }
}
