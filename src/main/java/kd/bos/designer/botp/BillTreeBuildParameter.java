/*
 * Holds the options that steer how a bill's field tree is built: the main entity type, which
 * entities and property or class are already chosen, which field classes to hide or to refuse as
 * reference fields, and flags for physical-only, dynamic text and primary-key fields. Callers
 * build it with one of the constructors, adjust it through setters, then query it while walking
 * the fields. isFormDisVisitField lazily loads and caches the product-mode hidden field names for
 * the main type on its first call. isFormDisableField checks the permission-based set of fields
 * that cannot be edited.
 */
package kd.bos.designer.botp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SingleOrgContextHelper;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

public class BillTreeBuildParameter {
	
	private MainEntityType mainType = null;
	//已选择的引用字段实体
	private HashSet<String> selectedEntity = new HashSet<>();
	//已经选择的属性
	private IDataEntityProperty matchedProperty = null;
	//已经选择的属性类
	private Class<?> matchedClassType = null;
	//不可显示字段类型
	private Set<Class<?>> forbidFieldTypes = new HashSet<>();
	//不可作为引用字段的字段类型
	private Set<Class<?>> forbidRefPropFieldTypes = new HashSet<>();
	//只包含物理字段
	private boolean onlyPhysicsField = true;
	//是否动态文案
	private boolean dynamicText = false;
	//主键字段需额外显示
	private boolean includePKField = false;
	//权限相关：不可显示字段
	private Set<String> disVisitFields = null;
	//是否处理 不可见字段（需兼容产品模式）
	private boolean compatibleProductMode = true;
	//权限相关：不可编辑字段
	private Set<String> disableFields = new HashSet<>();
	
	/**
	 * 构造函数；初始化不可作为引用字段的字段类型
	 * @param mainType
	 */
	public BillTreeBuildParameter(MainEntityType mainType) {
		this.mainType = mainType;
		// Only this constructor seeds the forbidden reference-field classes with AttachmentProp;
		// the other two constructors leave that set empty.
		forbidRefPropFieldTypes.add(AttachmentProp.class);
	}
	
	public BillTreeBuildParameter(MainEntityType mainType, HashSet<String> selectedEntity,IDataEntityProperty matchedProperty) {
		this.mainType = mainType;
		// A null set is skipped, and the names are copied into this object's own set, so later
		// changes to the caller's set do not reach this parameter.
		if(selectedEntity != null) {
			this.selectedEntity.addAll(selectedEntity);
		}
		this.matchedProperty = matchedProperty;
	}
	
	public BillTreeBuildParameter(MainEntityType mainType, HashSet<String> selectedEntity,Class<?> matchedClassType) {
		this.mainType = mainType;
		if(selectedEntity != null) {
			this.selectedEntity.addAll(selectedEntity);
		}
		this.matchedClassType = matchedClassType;
	}
	
	public MainEntityType getMainType() {
		return mainType;
	}

	public void setMainType(MainEntityType mainType) {
		this.mainType = mainType;
	}

	/**
	 * Returns the live set, so callers can add entity names to it directly.
	 */
	public HashSet<String> getSelectedEntity() {
		return selectedEntity;
	}

	public IDataEntityProperty getMatchedProperty() {
		return matchedProperty;
	}

	public void setMatchedProperty(IDataEntityProperty matchedProperty) {
		this.matchedProperty = matchedProperty;
	}
	
	public Class<?> getMatchedClassType(){
		return this.matchedClassType;
	}
	
	public void setMatchedClassType(Class<?> matchedClassType){
		this.matchedClassType = matchedClassType;
	}

	public boolean isOnlyPhysicsField() {
		return onlyPhysicsField;
	}

	public void setOnlyPhysicsField(boolean onlyPhysicsField) {
		this.onlyPhysicsField = onlyPhysicsField;
	}

	public boolean isDynamicText() {
		return dynamicText;
	}

	public void setDynamicText(boolean dynamicText) {
		this.dynamicText = dynamicText;
	}

	public boolean isIncludePKField() {
		return includePKField;
	}

	public void setIncludePKField(boolean includePKField) {
		this.includePKField = includePKField;
	}

	public boolean isCompatibleProductMode() {
		return compatibleProductMode;
	}

	public void setCompatibleProductMode(boolean compatibleProductMode) {
		this.compatibleProductMode = compatibleProductMode;
	}

	/**
	 * 兼容产品模式
	 * 通过动态对象 判断该字段界面是否不可显示
	 * @param prop
	 * @return
	 */
	public boolean isFormDisVisitField(IDataEntityProperty prop) {
		// With product-mode compatibility off, no field is reported hidden, and the hidden-field
		// cache is never loaded.
		if(!this.compatibleProductMode) {
			return false;
		}
		//**上下文相关 
		if(disVisitFields == null) {
			// The cache is filled once, from the main type as it stands at the first call; calling
			// setMainType afterwards does not reload it. A missing type or a null list from the
			// service both give an empty set.
			if(mainType == null) {
				disVisitFields = new HashSet<>(0);
			}else {
				ProductSettingService pService =
						ServiceFactory.getService(ProductSettingService.class);
				List<String> list = pService.getFormDisVisitField(mainType.getName());
				if(list == null) {
					disVisitFields = new HashSet<>(0);
				}else {
					disVisitFields = new HashSet<>(list);
				}
			}
		}
		// A field counts as hidden if the product settings name it, or if the single-organization
		// helper says to hide it. The second check applies even when the name is not in the list.
		return disVisitFields.contains(prop.getName())
				|| SingleOrgContextHelper.isFieldNeedHide(prop);		//单组织|基础资料属性隐藏
	}

	public void setForbidClassType(Set<Class<?>> forbidFieldTypes) {
		// Stores the given set by reference without copying it.
		this.forbidFieldTypes = forbidFieldTypes;
	}
	public Set<Class<?>> getForbidClassTypes() {
		return this.forbidFieldTypes;
	}

	public Set<Class<?>> getForbidRefPropFieldTypes() {
		return forbidRefPropFieldTypes;
	}

	public void setForbidRefPropFieldTypes(Set<Class<?>> forbidRefPropFieldTypes) {
		this.forbidRefPropFieldTypes = forbidRefPropFieldTypes;
	}

	public Set<String> getDisableFields() {
		return disableFields;
	}

	public void setDisableFields(Set<String> disableFields) {
		this.disableFields = disableFields;
	}
	
	/**
	 * @param fieldName
	 * @return 字段名 是否不可编辑字段
	 */
	public boolean isFormDisableField(String fieldName) {
		// An exact, case-sensitive name lookup in the permission set; the set starts empty, so
		// nothing is disabled until setDisableFields supplies names.
		return this.disableFields.contains(fieldName);
	}

}
