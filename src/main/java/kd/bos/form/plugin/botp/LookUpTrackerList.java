/*
 * Adjusts a linked-bill list: bills opened from it use the list's bill form, and they open modally
 * when the parent page is modal. setFilter can narrow the rows in two ways. When the public
 * parameter enable_only_linked_data is on, the primary key is limited to the ids in the
 * linked_data_billids parameter. When issearchentry is true and the list shows an entry, bills and
 * entry rows are limited to those in the lookUpBillEntry search result, and a fallback condition
 * is used if that entry's table is missing from the result.
 */
package kd.bos.form.plugin.botp;

import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.LinkEntry;
import kd.bos.entity.botp.SearchLinkBill;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

public class LookUpTrackerList extends AbstractListPlugin {
	/**
	 * Shared service used on every setFilter call to read the public parameter.
	 */
	private static SystemParamService systemParamService=ServiceFactory.getService(SystemParamService.class);
	@Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		// 父页面为模态窗口时，单据也以模态方式打开
        if (e.getParameter().getOpenStyle().getShowType().compareTo(ShowType.MainNewTabPage) == 0 && isParentModal()) {
			e.getParameter().getOpenStyle().setShowType(ShowType.Modal);
		}
		// 移动端列表不处理，只在PC端处理
		if (e.getSource() instanceof IMobileListView) {
			return;
		}
		if (e.getSource() instanceof IListView) {
			IListView listView = (IListView) e.getSource();
			String billFormId = listView.getBillFormId();
			e.getParameter().setFormId(billFormId);
		}
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		filterOnlyLinkedData(e);
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// Without issearchentry, only the linked-data filter from filterOnlyLinkedData applies.
		if(!customParams.containsKey("issearchentry")) {
			return;
		}
		
		BillList billlistap = getControl("billlistap");	
		String entryEntity = billlistap.getEntryEntity();
		boolean isSearchEntry = (boolean)this.getView().getFormShowParameter().getCustomParam("issearchentry");
		if(isSearchEntry && StringUtils.isNotEmpty(entryEntity)){
			FilterContainer filterContainer = getControl("filtercontainerap");
			if (filterContainer != null && CollectionUtils.isEmpty(filterContainer.getLinkQueryPkIdCollection())) {// 上游代表高级查询的列表，当返回集合为空时取消BOTP对单据列表的过滤条件
				return;
			}
			Object linkBillJson = this.getView().getFormShowParameter().getCustomParam("lookUpBillEntry");
			if (linkBillJson == null) {
				return;
			}
			// Round-trips the parameter through JSON to turn the loosely typed value into a
			// SearchLinkBill.
			SearchLinkBill searchLinkBill = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(linkBillJson),
					SearchLinkBill.class);
			Long entryTableId = null;
			// Looks for the table id whose entity name equals the list's entry entity; the first
			// match wins.
			for (Map.Entry<Long, String> entry : searchLinkBill.getEntryTableMap().entrySet()) {
				if (entry.getValue().equals(entryEntity)) {
					entryTableId = entry.getKey();
					break;
				}
			}
			if (entryTableId != null) {
				// Requires both a listed bill id and a listed entry id of that table, joined with
				// and.
				QFilter filterBill = new QFilter("id", "in", searchLinkBill.getBillIdList());
				QFilter filterEntry = new QFilter(entryEntity + ".id", "in",
						searchLinkBill.getLinkEntryMap().get(entryTableId).getEntryIdList());
				filterBill.and(filterEntry);
				e.getQFilters().add(filterBill);
			}else {
                // With no matching entry table, an id = 0 condition is added in place of the link
                // filter.
                QFilter filterBill = new QFilter("id", "=", 0L);
                e.getQFilters().add(filterBill);
            }
		}
	}
	
	private void filterOnlyLinkedData(SetFilterEvent e) {
//		判断是否启用只显示关联数据特性开关
		boolean enableOnlyLinkedData
			= (Boolean.TRUE== systemParamService.loadPublicParameterFromCache("enable_only_linked_data"));
		BillList billlistap = getControl("billlistap");
		if(!enableOnlyLinkedData) {
			return;
		}
//		获取onlyLinkedData自定义参数
		String billIdsJson=(String)this.getView().getFormShowParameter().getCustomParams().get("linked_data_billids");
		if(StringUtils.isNotEmpty(billIdsJson)) {
			// An empty set adds no condition, so this filter leaves the list as it is.
			HashSet<Long> billIds=(HashSet<Long>)SerializationUtils.fromJsonString(billIdsJson, HashSet.class);
			if(CollectionUtils.isEmpty(billIds)) {
				return;
			}
			// Filters on the primary key name of the list's entity type rather than on a fixed
			// field name.
			e.getQFilters().add(new QFilter(billlistap.getEntityType().getPrimaryKey().getName(),"in",billIds));
		}
	}

	/**
	 * 判断父页面是否为模态窗口
	 * 
	 * @return 	true：父页面为模态窗口<br>
	 * 			false：父页面不是模态窗口、没有父页面ID、无法获取到父页面句柄
	 */
	private boolean isParentModal() {
		String parentPageId = this.getView().getFormShowParameter().getParentPageId();

		if (StringUtils.isEmpty(parentPageId)) {
			return false;
		}

		IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
		if (parentView == null) {
			return false;
		}

		// Only the Modal show type counts; any other show type returns false.
		return parentView.getFormShowParameter().getOpenStyle().getShowType().compareTo(ShowType.Modal) == 0;
	}
}
