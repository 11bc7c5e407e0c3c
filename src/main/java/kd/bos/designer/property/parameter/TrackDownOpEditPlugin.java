/*
 * Backs the designer form for the track-down operation parameter. showParameter copies a
 * TrackDownParameter into the form model and fills the target-bill combos. While the user edits,
 * propertyChanged keeps the search-whole box in step with search-entry, and returnParameter writes
 * the model back into the parameter. Every accessor first checks that the form declares its field,
 * so forms that leave some fields out still work. buildBillItems supplies the push-conversion bill
 * list for both combos; it is public and static, so it needs no form instance.
 */
package kd.bos.designer.property.parameter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.AbstractOpParameterPlugin;
import kd.bos.metadata.entity.operation.TrackDownParameter;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class TrackDownOpEditPlugin extends AbstractOpParameterPlugin<TrackDownParameter> {
	private static final String KEY_TRACKALL = "trackall";//是否追下查找所有后续
	private static final String KEY_SEARCHENTRY = "searchentry";//是否下查找明细
	private static final String KEY_SEARCHWHOLE = "searchwhole";//表头表体同时查找
	private static final String KEY_SPECTARGETBILL = "spectargetbill";//是否指定追下单据
	private static final String KEY_BILL = "targetbill";//指定追下单据
	private static final String KEY_CHECK_RIGHT_BILL = "checkRightBill";//校验权限单据编码

	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	}

	@Override
	protected TrackDownParameter createNewOpParameter() {
		return new TrackDownParameter();
	}

	protected IDataEntityType getDataEntityType() {
		return DataEntityType.getDataEntityType(TrackDownParameter.class);
	}

	/**
	 * Always returns true and never writes to message, so this plugin never blocks the parameter
	 * from being accepted.
	 */
	public boolean check(StringBuilder message) {
		return true;
	}

	@Override
	protected void showParameter(TrackDownParameter parameter) {
		setTrackAll(parameter.isTrackAll());
		setSearchEntry(parameter.isSearchEntry());
		// Search-whole only applies while search-entry is on. When search-entry is off, the box is
		// disabled and forced to false, so a saved true is not shown.
		if (parameter.isSearchEntry()) {
			getView().setEnable(true, KEY_SEARCHWHOLE);
			setSearchWhole(parameter.isSearchWhole());
		} else {
			getView().setEnable(false, KEY_SEARCHWHOLE);
			setSearchWhole(false);
		}
		// A blank stored target bill means none is specified. For example, null or "" empties the
		// combo and unchecks spectargetbill, while "X" selects X and checks it.
		if (StringUtils.isBlank(parameter.getTargetBill())) {
			getModel().setValue(KEY_BILL, "");
			setSpecTargetBill(false);
		} else {
			getModel().setValue(KEY_BILL, parameter.getTargetBill());
			setSpecTargetBill(true);
		}
		
		// checkRightBill is optional on the form, and the getProperty guard skips it when the
		// field is absent.
		if (this.getModel().getProperty(KEY_CHECK_RIGHT_BILL) != null) {
			this.getModel().setValue(KEY_CHECK_RIGHT_BILL, parameter.getCheckRightBill());
		}
		
		// Runs after the values are set; the same item list goes to both the target-bill combo and
		// the checkRightBill combo.
		fillBillCombo();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		final String key = e.getProperty().getName();
		if (KEY_SEARCHENTRY.equals(key)) {
			if ((Boolean) e.getChangeSet()[0].getNewValue()) {
				getView().setEnable(true, KEY_SEARCHWHOLE);
			} else {
				// Clearing search-whole as well as disabling it keeps returnParameter from saving
				// true for a box the user can no longer change.
				getView().setEnable(false, KEY_SEARCHWHOLE);
				setSearchWhole(false);
			}
		}
	}

	@Override
	protected void returnParameter(TrackDownParameter parameter) {
		parameter.setTrackAll(isTrackAll());
		parameter.setSearchEntry(isSearchEntry());
		parameter.setSearchWhole(isSearchWhole());
		// getSpecTargetBill returns true when the form has no spectargetbill field, so in that
		// case the combo value is always saved.
		boolean specTargetBill =  getSpecTargetBill();
		if (!specTargetBill){
			// An unchecked spectargetbill saves null even if the combo still holds a bill.
			parameter.setTargetBill(null);
		}else {
			String bill = (String) getModel().getValue(KEY_BILL);
			parameter.setTargetBill(bill);
		}
		
		if (this.getModel().getProperty(KEY_CHECK_RIGHT_BILL) != null) {
			parameter.setCheckRightBill((String)this.getModel().getValue(KEY_CHECK_RIGHT_BILL));
		}
	}

	/**
	 * 填充单据选项列表
	 */
	private void fillBillCombo() {
		final EntityMetadata entityMetadata = getEntityMetadata();
		// Without entity metadata there is no source entity to look up, so the combos keep
		// whatever items they already have.
		if (entityMetadata == null) {
			return;
		}
		final List<ComboItem> billItems = buildBillItems(entityMetadata);
		if (billItems != null) {
			final ComboEdit billEditor = getView().getControl(KEY_BILL);
			billEditor.setComboItems(billItems);
			final ComboEdit checkRightEditor = getView().getControl(KEY_CHECK_RIGHT_BILL);
			if (checkRightEditor != null) {
				checkRightEditor.setComboItems(billItems);
			}
		}
	}

	
	/**
	 * Lists the bills that the current entity can be pushed to, as combo items keyed by entity
	 * number. With two push conversions it returns three items, and the first is always the blank
	 * one.
	 */
	public static List<ComboItem> buildBillItems(EntityMetadata entityMetadata) {
		String id = entityMetadata.getRootEntity().getId();
		String masterId = MetadataDao.getMasterId(id);
		// When the entity has a master id, the master's number is used as the conversion source
		// instead of the entity's own.
		String srcEntityNumber = MetadataDao.getNumberById(StringUtils.isBlank(masterId) ? id : masterId);
		final List<ConvertBill> bills = ConvertMetaServiceHelper.loadConvertBills(srcEntityNumber, ConvertOpType.Push);
		final List<ComboItem> billItems = new ArrayList<>(10);
		// 以空白项进行显示
		ComboItem blankItem = new ComboItem();
		// The empty value matches the "" that showParameter writes when no target bill is set, so
		// that state shows as the blank item.
		blankItem.setValue("");
		blankItem.setCaption(new LocaleString());
		billItems.add(blankItem);
		// 其他单据转换
		for (ConvertBill bill : bills) {
			final ComboItem billItem = new ComboItem();
			billItem.setValue(bill.getEntityNumber());
			// The caption is registered under the default language only.
			billItem.setCaption(new LocaleString(Lang.defaultLang().toString(),bill.getEntityName()));
			billItems.add(billItem);
		}
		return billItems;
	}

	/**
	 * Unlike the other getters, a missing field reads as true here, which makes returnParameter
	 * save the combo value.
	 */
	private boolean getSpecTargetBill() {
		if (getModel().getProperty(KEY_SPECTARGETBILL) == null) {
			return true;
		}
		return (Boolean) getModel().getValue(KEY_SPECTARGETBILL);
	}
	
	private void setSpecTargetBill(boolean value) {
		if (getModel().getProperty(KEY_SPECTARGETBILL) != null) {
			getModel().setValue(KEY_SPECTARGETBILL, value);
		}
	}

	/**
	 * Each getter returns false when the form lacks its field, and each setter does nothing in
	 * that case.
	 */
	private boolean isTrackAll() {
		if (getModel().getProperty(KEY_TRACKALL) == null) {
			return false;
		}
		return (Boolean) getModel().getValue(KEY_TRACKALL);
	}

	private void setTrackAll(boolean value) {
		if (getModel().getProperty(KEY_TRACKALL) != null) {
			getModel().setValue(KEY_TRACKALL, value);
		}
	}

	private boolean isSearchEntry() {
		if (getModel().getProperty(KEY_SEARCHENTRY) == null) {
			return false;
		}
		return (Boolean) getModel().getValue(KEY_SEARCHENTRY);
	}

	private void setSearchEntry(boolean value) {
		if (getModel().getProperty(KEY_SEARCHENTRY) != null) {
			getModel().setValue(KEY_SEARCHENTRY, value);
		}
	}

	private boolean isSearchWhole() {
		if (getModel().getProperty(KEY_SEARCHWHOLE) == null) {
			return false;
		}
		return (Boolean) getModel().getValue(KEY_SEARCHWHOLE);
	}

	private void setSearchWhole(boolean value) {
		if (getModel().getProperty(KEY_SEARCHWHOLE) != null) {
			getModel().setValue(KEY_SEARCHWHOLE, value);
		}
	}
}
