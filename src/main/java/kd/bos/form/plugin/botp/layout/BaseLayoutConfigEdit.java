/*
 * Drives an entry grid where each row pairs an option (such as push or draw), a bill, and sets of
 * PC and mobile layouts. When the form opens, rows are rebuilt from the configData JSON custom
 * parameter. F7 lookups for the bill and layout columns are narrowed to numbers fetched through
 * the page cache, and editing a column clears the columns that depend on it. Clicking OK checks
 * every row in order and serializes the rows as LayoutConfigItem JSON, together with a
 * semicolon-joined list of bill names. It returns that to the parent view and closes. Subclasses
 * supply the bill candidates, the condition handling, the captions and the multi-select flag
 * through the protected hooks.
 */
package kd.bos.form.plugin.botp.layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class BaseLayoutConfigEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

	protected static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";
	protected static final String KEY_ENTRYENTITY = "entryentity";
	protected static final String KEY_OPTION = "option";
	protected static final String KEY_BILL = "bill";
	protected static final String KEY_CONDITION = "condition";
	protected static final String KEY_CONDITION_NAME = "conditionname";
	protected static final String KEY_PCLAYOUT = "pclayout";
	protected static final String KEY_MOBILELAYOUT = "mobilelayout";
	protected static final String BUTTION_OK = "btnok";
	protected static final String FIELD_NUMBER = "number";
	protected static final String FIELD_MODELTYPE = "modeltype";
	protected static final String FIELD_NAME = "name";
	
	protected static final String SHOWCONTENT = "showContent";
	protected static final String CONSTANT_CONFIGDATA = "configData";
	protected static final String CONSTANT_FORMID = "formId";
	private static final String FROM_LINKQUERY_LAYOUTCONFIG = "botp_linkquerylayoutconf";
	

	// 缓存key格式 billF7:{option}:{fromFormid}
	protected static final String CACHEKEY_BILLF7 = "billF7:%s:%s";

	/**
	 * Shared by the F7 handlers, propertyChanged and the OK click to fetch layout numbers, reset
	 * mobile layouts and look up mobile layout names. It is created once per plugin instance in
	 * the constructor.
	 */
	private BotpLayoutManager botpLayoutManager;

	public BaseLayoutConfigEdit() {
		botpLayoutManager = new BotpLayoutManager();
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit billControl = this.getView().getControl(KEY_BILL);
		if (billControl != null) {
			// 源单/目标单F7
			billControl.addBeforeF7SelectListener(this);
		}
		MulBasedataEdit pclayoutControl = this.getView().getControl(KEY_PCLAYOUT);
		MulBasedataEdit mobilelayoutControl = this.getView().getControl(KEY_MOBILELAYOUT);
		if (pclayoutControl != null) {
			// pc端布局
			pclayoutControl.addBeforeF7SelectListener(this);
		}
		if (mobilelayoutControl != null) {
			// 移动端布局
			mobilelayoutControl.addBeforeF7SelectListener(this);
		}
		// 确定按钮监听点击事件
		this.addClickListeners(BUTTION_OK);
		// 链查布局映射配置需要监听条件点击
		if (FROM_LINKQUERY_LAYOUTCONFIG.equals(this.getView().getFormShowParameter().getFormId())) {
			this.addClickListeners(KEY_CONDITION_NAME);
		}
	}

	/**
	 * 表单标识
	 * 
	 * @return
	 */
	protected String getFromFormId() {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		return (String) customParams.get(CONSTANT_FORMID);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		String configData = (String) customParams.get(CONSTANT_CONFIGDATA);
		if (StringUtils.isBlank(configData)) {
			return;
		}
		List<LayoutConfigItem> layoutConfigItemList = SerializationUtils.fromJsonStringToList(configData,
				LayoutConfigItem.class);
		if (CollectionUtils.isEmpty(layoutConfigItemList)) {
			return;
		}
		IDataModel model = this.getModel();
		int rowcount = layoutConfigItemList.size();
		this.getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, rowcount);
		DynamicObjectType formMetaType = EntityMetadataCache.getDataEntityType("bos_formmeta");
		for (int i = 0; i < rowcount; i++) {
			LayoutConfigItem layoutConfigItem = layoutConfigItemList.get(i);
			// Runs before the other fields of the row are set; the base hook does nothing and only
			// overrides map the condition JSON into the row.
			setCondition(layoutConfigItem.getCondition(), i);
			// Fields go option, then bill, then layouts, the same dependency order propertyChanged
			// enforces: a change to option clears bill and layouts, and a change to bill clears
			// layouts.
			model.setValue(KEY_OPTION, layoutConfigItem.getOption(), i);
			model.setValue(KEY_BILL, layoutConfigItem.getToFormId(), i);
			model.setValue(KEY_PCLAYOUT, layoutConfigItem.getPcLayoutIds(), i);
			// Rows without mobile layout ids stop after the PC layouts, leaving the mobile column
			// empty.
			if (layoutConfigItem.getMobileLayoutIds() == null || layoutConfigItem.getMobileLayoutIds().length <= 0) {
				continue;
			}
			// Loads the form metadata objects for the stored ids. It then sets number and name on
			// each from the saved arrays, at the position of that layout's own id.
			Map<Object, DynamicObject> mobileLayoutMap = BusinessDataServiceHelper
					.loadFromCache(layoutConfigItem.getMobileLayoutIds(), formMetaType);
			DynamicObjectCollection mobileLayoutCol = new DynamicObjectCollection();
			List<String> mobileLayoutIds = Arrays.asList(layoutConfigItem.getMobileLayoutIds());
			for (Map.Entry<Object, DynamicObject> mobileLayoutEntry : mobileLayoutMap.entrySet()) {
				int index = mobileLayoutIds.indexOf(String.valueOf(mobileLayoutEntry.getKey()));
				DynamicObject mobileLayout = mobileLayoutEntry.getValue();
				mobileLayout.set(FIELD_NUMBER, layoutConfigItem.getMobileLayoutNumbers()[index]);
				mobileLayout.set(FIELD_NAME, layoutConfigItem.getMobileLayoutNames()[index]);
				mobileLayoutCol.add(mobileLayout);
			}
			model.setValue(KEY_MOBILELAYOUT, mobileLayoutCol, i);
		}
	}
	
	/**
	 * 设置条件到实体
	 * @param   conditionJson
	 * @param   rowIndex
	 */
	protected void setCondition(String conditionJson, int rowIndex) {
		
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		if (!"getLookUpList".equals(e.getSourceMethod()) && !"click".equals(e.getSourceMethod())) {
			return;
		}
		String properKey = e.getProperty().getName();
		int row = e.getRow();
		EntryGrid entryGrid = this.getView().getControl(KEY_ENTRYENTITY);
		DynamicObject[] entryDatas = entryGrid.getEntryData().getDataEntitys();
		String option = (String) this.getModel().getValue(KEY_OPTION, row);
		String fromFormId = this.getFromFormId();
		if (KEY_BILL.equals(properKey)) {
			if (!checkOptionData(e.getRow() + 1, option)) {
				e.setCancel(true);
				return;
			}
			// Candidates come from the page cache keyed by option and form id, with
			// queryBillNumberListFromDB used on a miss.
			List<String> billNumberList = this.queryBillNumberListFromCache(fromFormId, option);
			// For push and draw, bills already chosen in any row with the same option are dropped,
			// so a bill cannot be picked twice for that option. The cache was serialized before
			// this removal, so later lookups still start from the full list.
			boolean pushOrDraw = "push".equals(option) || "draw".equals(option);
			if (pushOrDraw) {
				this.removeSelectedBillNumber(option, billNumberList);
			}
			this.rebuildF7QFilter(e, billNumberList);
			e.getFormShowParameter().setCaption(getListCaption());
		} else if (KEY_PCLAYOUT.equals(properKey)) {
			DynamicObject bill = entryDatas[row].getDynamicObject(KEY_BILL);
			if (!checkBillData(e.getRow() + 1, bill)) {
				e.setCancel(true);
				return;
			}
			String billNumber = bill.getString(FIELD_NUMBER);
			// true asks for PC layouts of the row's bill number, resolved through the page cache
			// by the layout manager.
			List<String> layoutNumberList = this.botpLayoutManager.queryLayoutNumberListFromCache(billNumber,
					this.getPageCache(), true);
			this.rebuildF7QFilter(e, layoutNumberList);
			ListShowParameter paramter = (ListShowParameter) e.getFormShowParameter();
			paramter.setCaption(ResManager.loadKDString("PC端布局列表", "BaseLayoutConfigEdit_6", BOS_BOTP_FORMPLUGIN));
			paramter.setMultiSelect(ableMultiSelect());
		} else if (KEY_MOBILELAYOUT.equals(properKey)) {
			DynamicObject bill = entryDatas[row].getDynamicObject(KEY_BILL);
			if (!checkBillData(e.getRow() + 1, bill)) {
				e.setCancel(true);
				return;
			}
			String billNumber = bill.getString(FIELD_NUMBER);
			// false asks for mobile layouts; this list also gets LayoutF7ListPlugin attached, and
			// the number filter is applied last.
			List<String> layoutNumberList = this.botpLayoutManager.queryLayoutNumberListFromCache(billNumber,
					this.getPageCache(), false);
			ListShowParameter paramter = (ListShowParameter) e.getFormShowParameter();
			paramter.addCustPlugin("kd.bos.form.plugin.botp.layout.LayoutF7ListPlugin");
			paramter.setCaption(ResManager.loadKDString("移动端布局列表", "BaseLayoutConfigEdit_7", BOS_BOTP_FORMPLUGIN));
			paramter.setMultiSelect(ableMultiSelect());
			this.rebuildF7QFilter(e, layoutNumberList);
		}
	}

	/**
	 * 获取标题
	 */
	protected String getListCaption() {
		return ResManager.loadKDString("源单/目标单列表", "BaseLayoutConfigEdit_5", BOS_BOTP_FORMPLUGIN);
	}

	/**
	 * 是否多选
	 * @return			true/false
	 */
	protected boolean ableMultiSelect() {
		return true;
	}

	/**
	 * 重构列表过滤
	 */
	protected void rebuildF7QFilter(BeforeF7SelectEvent e, List<String> numberList) {
		ListShowParameter paramter = (ListShowParameter) e.getFormShowParameter();
		ListFilterParameter filterParam = paramter.getListFilterParameter();
		if (CollectionUtils.isNotEmpty(numberList)) {
			QFilter qfilter = new QFilter(FIELD_NUMBER, "in", numberList);
			filterParam.getQFilters().add(qfilter);
		} else {
			this.getView().showErrorNotification(
					ResManager.loadKDString("未找到转换路线，或已存在相同的配置项。", "BaseLayoutConfigEdit_4", BOS_BOTP_FORMPLUGIN));
			e.setCancel(true);
		}
	}

	/**
	 * 从缓存获取目标单标识列表
	 * 
	 * @param fromFormId
	 * @param option
	 * @return
	 */
	private List<String> queryBillNumberListFromCache(String fromFormId, String option) {
		String cacheKey = String.format(CACHEKEY_BILLF7, option, fromFormId);
		String billNumberListJson = this.getPageCache().get(cacheKey);
		if (StringUtils.isNotBlank(billNumberListJson)) {
			return SerializationUtils.fromJsonStringToList(billNumberListJson, String.class);
		}
		List<String> billNumberList = this.queryBillNumberListFromDB(fromFormId, option);
		this.getPageCache().put(cacheKey, SerializationUtils.toJsonString(billNumberList));
		return billNumberList;
	}

	/**
	 * 从数据表获取参数指定的目标单标识列表
	 * 
	 * @param fromFormId
	 * @param option
	 * @return
	 */
	protected List<String> queryBillNumberListFromDB(String fromFormId, String option) {
		return new ArrayList<>();
	}

	/**
	 * 通过操作获取目标表标识列表
	 * 
	 * @param opType
	 * @return
	 */
	protected List<String> queryBillNumberByOpType(ConvertOpType opType) {
		// Collects the entity number of each convert bill loaded for the current source form and
		// the given operation type, in load order.
		List<ConvertBill> convertBills = ConvertMetaServiceHelper.loadConvertBills(this.getFromFormId(), opType);
		List<String> billNumberList = new ArrayList<>(10);
		for (ConvertBill convertBill : convertBills) {
			billNumberList.add(convertBill.getEntityNumber());
		}
		return billNumberList;
	}

	/**
	 * 删除已配置过的目标单
	 * 
	 * @param option
	 * @param billNumberList
	 * @return
	 */
	private List<String> removeSelectedBillNumber(String option, List<String> billNumberList) {
		EntryGrid entryGrid = this.getControl(KEY_ENTRYENTITY);
		DynamicObject[] entryDatas = entryGrid.getEntryData().getDataEntitys();
		for (DynamicObject entryRowData : entryDatas) {
			String entryOption = entryRowData.getString(KEY_OPTION);
			if (option.equals(entryOption)) {
				DynamicObject bill = entryRowData.getDynamicObject(KEY_BILL);
				if (bill != null) {
					String number = bill.getString(FIELD_NUMBER);
					billNumberList.remove(number);
				}
			}
		}
		return billNumberList;
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyKey = e.getProperty().getName();
		ChangeData[] changeSet = e.getChangeSet();
		ChangeData changeData = changeSet[0];
		int rowIndex = changeData.getRowIndex();
		if (KEY_OPTION.equals(propertyKey)) {
			this.clearRowFieldValue(rowIndex, new String[] { KEY_BILL, KEY_PCLAYOUT, KEY_MOBILELAYOUT });
		} else if (KEY_BILL.equals(propertyKey)) {
			this.clearRowFieldValue(rowIndex, new String[] { KEY_PCLAYOUT, KEY_MOBILELAYOUT });
		} else if (KEY_MOBILELAYOUT.equals(propertyKey)) {
			// For a new mobile selection, each chosen form metadata object goes through
			// resetMobileLayout, then the row's mobile cell is refreshed so the grid shows the
			// reset objects.
			Object newValue = changeData.getNewValue();
			if (newValue instanceof MulBasedataDynamicObjectCollection) {
				MulBasedataDynamicObjectCollection curMobileLayoutCol = (MulBasedataDynamicObjectCollection) changeData
						.getNewValue();
				for (DynamicObject curMobileLayout : curMobileLayoutCol) {
					DynamicObject formMeta = curMobileLayout.getDynamicObject("fbasedataid");
					this.botpLayoutManager.resetMobileLayout(formMeta);
				}
				this.getView().updateView(KEY_MOBILELAYOUT, rowIndex);
			}
		} else if (KEY_CONDITION_NAME.equals(propertyKey)) {
			// 当转换条件取消情况下，清空运算法则实体对应字段
			Object newValue = changeData.getNewValue();
			// A blank condition name also clears the stored condition, so a cancelled condition is
			// not saved with the row.
			if (newValue instanceof String && StringUtils.isBlank(String.valueOf(newValue))) {
				this.clearRowFieldValue(rowIndex, new String[] { KEY_CONDITION });
			}
		}
	}

	@Override
	public void click(EventObject e) {
		super.click(e);
		Control control = (Control) e.getSource();
		String key = control.getKey();
		if (BUTTION_OK.equals(key)) {
			EntryGrid entryGrid = this.getControl(KEY_ENTRYENTITY);
			DynamicObject[] entryDatas = entryGrid.getEntryData().getDataEntitys();
			List<LayoutConfigItem> layoutConfigItemList = new ArrayList<>(entryDatas.length);
			StringBuilder showContent = new StringBuilder();
			int rowNumber = 0;
			for (DynamicObject entryRowData : entryDatas) {
				rowNumber++;
				String optioncombo = entryRowData.getString(KEY_OPTION);
				String condition = null;
				// Condition is read only on the link-query layout config form; elsewhere items
				// carry a null condition.
				if (FROM_LINKQUERY_LAYOUTCONFIG.equals(this.getView().getFormShowParameter().getFormId())) {
					condition = entryRowData.getString(KEY_CONDITION);
				}
				DynamicObject bill = entryRowData.getDynamicObject(KEY_BILL);
				DynamicObjectCollection pclayout = entryRowData.getDynamicObjectCollection(KEY_PCLAYOUT);
				DynamicObjectCollection mobilelayout = entryRowData.getDynamicObjectCollection(KEY_MOBILELAYOUT);
				if (!this.checkRowData(rowNumber, optioncombo, bill, pclayout, mobilelayout)) {
					return;
				}
				// 获取PC端多选基础资料id数组
				String[] pcMulBasadataIds = new String[pclayout.size()];
				String[] pcMulBasadataNames = new String[pclayout.size()];
				String[] pcMulBasadataNumbers = new String[pclayout.size()];
				for (int i = 0; i < pclayout.size(); i++) {
					// Ids come from the fbasedataid_id column, while names and numbers come from
					// the referenced fbasedataid object, so the three arrays line up by index.
					pcMulBasadataIds[i] = String.valueOf(pclayout.get(i).get("fbasedataid_id"));
					pcMulBasadataNames[i] = pclayout.get(i).getDynamicObject("fbasedataid")
							.getString(FIELD_NAME);
					pcMulBasadataNumbers[i] = pclayout.get(i).getDynamicObject("fbasedataid")
							.getString(FIELD_NUMBER);
				}
				// 获取移动端多选基础资料id数组
				String[] mobileMulBasadataIds = new String[mobilelayout.size()];
				String[] mobileMulBasadataNames = new String[mobilelayout.size()];
				String[] mobileMulBasadataNumbers = new String[mobilelayout.size()];
				for (int i = 0; i < mobilelayout.size(); i++) {
					mobileMulBasadataIds[i] = String.valueOf(mobilelayout.get(i).get("fbasedataid_id"));
					String number = mobilelayout.get(i).getDynamicObject("fbasedataid")
							.getString(FIELD_NUMBER);
					String name = mobilelayout.get(i).getDynamicObject("fbasedataid")
							.getString(FIELD_NAME);
					String modelType = mobilelayout.get(i).getDynamicObject("fbasedataid")
							.getString(FIELD_MODELTYPE);
					// If the name lookup throws, that slot keeps its id, number and current name.
					try {
						// 根据布局类型、编码查询移动端布局名称
						LocaleString mobileFormName = this.botpLayoutManager.queryMobileLayoutName(modelType, number, name);
						mobileMulBasadataNames[i] = mobileFormName.getLocaleValue();
						mobileMulBasadataNumbers[i] = number;
					} catch (Exception exception) {
						mobileMulBasadataNames[i] = name;
						mobileMulBasadataNumbers[i] = number;
					} 

				}
				LayoutConfigItem layoutConfigItem = new LayoutConfigItem(this.getFromFormId(), optioncombo,
						bill.getString(FIELD_NUMBER), pcMulBasadataIds, pcMulBasadataNumbers, pcMulBasadataNames,
						mobileMulBasadataIds, mobileMulBasadataNumbers, mobileMulBasadataNames, condition);
				layoutConfigItemList.add(layoutConfigItem);
				// Each bill name is followed by a full-width semicolon, and the trailing one is
				// cut below, so names A and B give A；B.
				showContent.append(bill.getString("name")).append("；");
			}
			String showContentString = showContent.toString();
			// With no rows, the content stays empty and an empty item list is still returned.
			if (showContent.length() >= 1) {
				showContentString = showContentString.substring(0, showContentString.length() - 1);
			}
			// The parent gets a JSON object with showContent and configData. configData is itself
			// a JSON string, the same form afterCreateNewData parses when the form is reopened
			// with it.
			Map<String, Object> returnData = new HashMap<>(2);
			returnData.put(SHOWCONTENT, showContentString);
			returnData.put(CONSTANT_CONFIGDATA, SerializationUtils.toJsonString(layoutConfigItemList));
			this.getView().returnDataToParent(SerializationUtils.toJsonString(returnData));
			this.getView().close();
		}
	}

	/**
	 * 校验行数据
	 * 
	 * @param rowNumber
	 * @param optioncombo
	 * @param bill
	 * @param pclayout
	 * @param mobilelayout
	 * @return
	 */
	private boolean checkRowData(int rowNumber, String optioncombo, DynamicObject bill,
			DynamicObjectCollection pclayout, DynamicObjectCollection mobilelayout) {
		// Runs the option, bill and layout checks with short-circuit, so only the first failing
		// check shows a notification.
		if (this.checkOptionData(rowNumber, optioncombo) && this.checkBillData(rowNumber, bill)
				&& this.checkLayoutData(rowNumber, pclayout, mobilelayout)) {
			return true;
		}
		return false;
	}

	/**
	 * 校验操作配置是否有值
	 * 
	 * @param rowNumber
	 * @param option
	 * @return
	 */
	private boolean checkOptionData(int rowNumber, String option) {
		if (StringUtils.isBlank(option)) {
			this.getView().showErrorNotification(
					String.format(ResManager.loadKDString("第%s行，“操作”未录入。", "BaseLayoutConfigEdit_1", BOS_BOTP_FORMPLUGIN), rowNumber));
			return false;
		}
		return true;
	}

	/**
	 * 校验源单/目标单字段是否有值
	 * 
	 * @param rowNumber
	 * @param bill
	 * @return
	 */
	private boolean checkBillData(int rowNumber, DynamicObject bill) {
		if (bill == null) {
			// The tip is a format pattern whose %s receives the row number, so overrides of
			// getCheckBillDataTips need that placeholder.
			String description = getCheckBillDataTips();
			this.getView().showErrorNotification(String.format(description, rowNumber));
			return false;
		}
		return true;
	}

	/**
	 * 获取提示
	 */
	protected String getCheckBillDataTips() {
		return ResManager.loadKDString("第%s行，“源单/目标单”未录入。", "BaseLayoutConfigEdit_2", BOS_BOTP_FORMPLUGIN);
	}

	/**
	 * 布局是否填写了数据
	 * 
	 * @param rowNumber
	 * @param pclayout
	 * @param mobilelayout
	 * @return
	 */
	private boolean checkLayoutData(int rowNumber, DynamicObjectCollection pclayout,
			DynamicObjectCollection mobilelayout) {
		// A row passes when either the PC or the mobile layout list has entries; it fails only
		// when both are empty.
		if (CollectionUtils.isEmpty(pclayout) && CollectionUtils.isEmpty(mobilelayout)) {
			this.getView()
					.showErrorNotification(String.format(
							ResManager.loadKDString("第%s行，“PC端布局”或“移动端布局”未录入。", "BaseLayoutConfigEdit_3", BOS_BOTP_FORMPLUGIN),
							rowNumber));
			return false;
		}
		return true;
	}

	/**
	 * 清理当前行参数字段数据
	 * 
	 * @param rowIndex
	 * @param fieldArray
	 */
	private void clearRowFieldValue(int rowIndex, String[] fieldArray) {
		// Nulls each listed field on the given row in array order.
		for (String fieldKey : fieldArray) {
			this.getModel().setValue(fieldKey, null, rowIndex);
		}
	}

}
