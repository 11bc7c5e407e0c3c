/*
 * Drives the condition-formula editor, adding a filter grid to the FormulaEdit base form. When the
 * form gets new data, it builds the grid's columns from the entity named by the "entitynumber"
 * custom parameter. It keeps only header fields when "onlyheadfield" is true, drops classes listed
 * in a JSON custom parameter, and then removes picture fields and columns with no field name.
 * After binding, it loads the FilterCondition of the CRCondition passed in "formula" into the
 * grid. When saving, getFormulaObj copies the grid state back into the CRCondition, and
 * tranFormula puts the filter's description before the base expression text.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.PictureProp;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.treebuilder.FilterFieldBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;

/**
 * 
 * 功能描述：条件公式编辑界面
 * 
 */

public class ConditionEdit  extends FormulaEdit {
	
	private static Log log = LogFactory.getLog(ConditionEdit.class);
	//是否通过布局配置进入表达式
	public static final String CUSTPARAMKEY_FROMLAYOUTCONFIG = "fromLayoutConfig";
	
	//对条件公式面板过滤列进行加工 
	public static final String CUSTPARAMKEY_FILTERGRID_INVALIDCLASSTYPES = "FilterGrid_InvalidClassTypes";

	@Override
	public void initialize() {	
		super.initialize();		
	}

	@Override
	public void afterCreateNewData(EventObject e) {	
		super.afterCreateNewData(e);
		//初始化FilterGird
		String entityNumber = this.getView().getFormShowParameter().getCustomParam("entitynumber");	
		String onlyHeadField = this.getView().getFormShowParameter().getCustomParam("onlyheadfield");
		
		if(StringUtils.isNotBlank(entityNumber)){
			MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
			
			//调用构建字段树；为过滤条件准备备选字段
			FilterFieldBuildOption option = new FilterFieldBuildOption();
			
			// Boolean.parseBoolean accepts "true" in any letter case; a blank or any other value
			// means all entities are offered.
			boolean isOnlyMainEntityField = !StringUtils.isBlank(onlyHeadField) && Boolean.parseBoolean(onlyHeadField);//仅取主实体字段
			
			//兼容产品模式,单据与基础资料
			option.setCompatibleProductMode(true);
			
			if(isOnlyMainEntityField) {
				// Putting the entity's own number into the selected set limits the tree to
				// main-entity fields.
				option.getSelectedEntity().add(entityNumber);
			}
			// This must run before buildFilterColumns so that the excluded classes are already in
			// the option when the columns are built.
			this.tryAddInvalidClassTypes(option);
			//移除对基础资料 引用字段属性的选择
			option.setNotShowBaseDataEntryField(true);
			//移除对基础资料扩展 引用字段属性的选择
			option.setNotShowBaseDataFlexField(true);
			
			List<Map<String, Object>> cols = FormTreeBuilder.buildFilterColumns(entityType, option);
			// The columns are filtered a second time after building, against the entity's own
			// field map.
			removeInvalidFilterColumns(entityType, cols);
			FilterGrid filterGrid = this.getView().getControl("ffiltergrid");
			filterGrid.setFilterColumns(cols);
			filterGrid.setEntityNumber(entityNumber);
			
		}
		// This runs even when no entity number is given, so the expression tab is still hidden
		// when the form is opened from layout configuration.
		this.hideAdvancedCondition();

	}
	
	private void tryAddInvalidClassTypes(FilterFieldBuildOption option) {
		//用户可以选择该实体下所有字段，但根据所填写的CustomParam，排除一些不合适的字段
		try {
			String invalidClassTypesJson = this.getView().getFormShowParameter().getCustomParam(ConditionEdit.CUSTPARAMKEY_FILTERGRID_INVALIDCLASSTYPES);
			if(StringUtils.isNotBlank(invalidClassTypesJson)) {
				List<Class<?>> invalidClassTypes = SerializationUtils.fromJsonStringToList(invalidClassTypesJson, Class.class);
				option.getInvalidClassTypes().addAll(invalidClassTypes);
			}
		}
		catch(Exception exception) {
			log.error(exception);
		}
	}
	
	private void hideAdvancedCondition() {
		//处理高级筛选隐藏
		String fromLayoutConfig = this.getView().getFormShowParameter().getCustomParam(ConditionEdit.CUSTPARAMKEY_FROMLAYOUTCONFIG);
		// Only the exact string "true" hides the tab; a missing parameter or any other value
		// leaves it shown.
		if("true".equals(fromLayoutConfig)) {
			this.getView().setVisible(false, new String[] {"tabpageap_expression"});
		}
	}

	private void removeInvalidFilterColumns(MainEntityType entityType, List<Map<String, Object>> cols){
		Map<String, IDataEntityProperty> fields = entityType.getAllFields();
		Iterator<Map<String, Object>> iterator = cols.iterator();
		while(iterator.hasNext()){
			Map<String, Object> col = iterator.next();
			// Null columns and columns without a "fieldName" entry are dropped, and the iterator's
			// remove is used so the list can shrink safely while it is being walked.
			if(col == null || col.get("fieldName") == null){
				iterator.remove();
				continue;
			}
			String fieldId = (String) col.get("fieldName");
			// A name not found in getAllFields gives null, which fails the instanceof test, so
			// such columns are kept.
			IDataEntityProperty property = fields.get(fieldId);
			//移除图片字段
			if(property instanceof PictureProp){
				iterator.remove();
				continue;
			}
		}
	}

	@Override
	public void afterBindData(EventObject e) {		
		super.afterBindData(e);
		//给filtergird 赋值
		String conditionJson = this.getView().getFormShowParameter().getCustomParam("formula");		
		// A blank "formula" parameter leaves the grid empty; a condition with no FilterCondition
		// leaves it untouched too.
		if(StringUtils.isNotBlank(conditionJson)){
			//反序列化
			CRCondition conditionObj = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
			FilterCondition filterCondition = conditionObj.getFilterCondition();
			if(filterCondition != null){
				FilterGrid filterGrid = this.getView().getControl("ffiltergrid");
				filterGrid.SetValue(filterCondition);
			}			
		}
	}

	@Override
	public void click(EventObject e) {
		
		super.click(e);
		
	}

	@Override
	public void treeNodeClick(TreeNodeEvent e) {	
		super.treeNodeClick(e);
	}

	@Override
	public void treeNodeDoubleClick(TreeNodeEvent e) {	
		super.treeNodeDoubleClick(e);
	}
	
	protected CRFormula deserialize(String json){
		CRCondition conditionObj = null;
		// A blank string gives a fresh, empty CRCondition instead of failing on deserialization.
		if(StringUtils.isBlank(json)){
			conditionObj = new CRCondition();
		}else{		
			conditionObj = SerializationUtils.fromJsonString(json, CRCondition.class);			
		}		
		return conditionObj;
	}
	
	@Override
	protected void setFormulaObj(CRFormula formulaObj){
		//基类已实现
		super.setFormulaObj(formulaObj);			
	}
	
	@Override
	protected void getFormulaObj(CRFormula formulaObj){
		// The base class fills the shared formula parts first, and then the filter condition is
		// set from the grid's current state. The cast assumes formulaObj is a CRCondition, as
		// deserialize here always produces.
		super.getFormulaObj(formulaObj);		
		CRCondition conditionObj = (CRCondition)formulaObj;
		
		FilterGrid filterGrid = this.getView().getControl("ffiltergrid");
		FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
		conditionObj.setFilterCondition(filterGridState.getFilterCondition());		
	}
	
	@Override
	protected String tranFormula(CRFormula formulaObj){
		String tranExpr = super.tranFormula(formulaObj);
		
		String entityNumber = this.getView().getFormShowParameter().getCustomParam("entitynumber");		
		if(StringUtils.isBlank(entityNumber)){
			return tranExpr;
		}
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
		
		FilterCondition filterCondition = ((CRCondition)formulaObj).getFilterCondition();
		
		// With no filter rows, the base text is returned unchanged and no filter script is built.
		if(filterCondition == null || filterCondition.getFilterRow().size() <= 0){
			return tranExpr;
		}
		
		String[] scripts = new String[] {"", ""};
		FilterBuilder filterBuilder = new FilterBuilder(mainType, filterCondition);
		// The second element of the built script is used as the readable filter description, and
		// it replaces the placeholder array.
		scripts = filterBuilder.buildFilterScript();
		
		List<String> descs = new ArrayList<>();
		if(StringUtils.isNotBlank(scripts[1])){
			descs.add(scripts[1]);
		}
		if(StringUtils.isNotBlank(tranExpr)){
			descs.add(tranExpr);
		}	
		
		// Blank parts are skipped before joining. For example, description "A" and base text "B"
		// give "A", the localized separator, then "B". With only one part present, that part is
		// returned alone with no separator, and with none present the result is empty.
		tranExpr = StringUtils.join(descs.toArray(), ResManager.loadKDString(" 且 ", "ConditionEdit_0", "bos-botp-formplugin", new Object[0]));
		
		return tranExpr;
	}
}
