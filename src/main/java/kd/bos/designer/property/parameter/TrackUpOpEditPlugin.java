/*
 * Backs the designer form for the track-up operation parameter. showParameter copies a
 * TrackUpParameter's four flags into the form model, and propertyChanged enables search-whole only
 * while search-entry is checked. returnParameter reads the flags back into the parameter. Each
 * getter and setter first checks that the form declares its field; a missing field is skipped on
 * write and reads as false.
 */
package kd.bos.designer.property.parameter;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.metadata.entity.operation.AbstractOpParameterPlugin;
import kd.bos.metadata.entity.operation.TrackUpParameter;

public class TrackUpOpEditPlugin extends AbstractOpParameterPlugin<TrackUpParameter> {
	private static final String KEY_TRACKALL = "trackall";//是否追上查找所有上游
	private static final String KEY_CHECKSRCRIGHT = "checksrcright";//是否检查上游单据权限
	private static final String KEY_SEARCHENTRY = "searchentry";//是否上查找明细
	private static final String KEY_SEARCHWHOLE = "searchwhole";//表头表体同时查找

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	}

	@Override
	protected TrackUpParameter createNewOpParameter() {
		return new TrackUpParameter();
	}

	protected IDataEntityType getDataEntityType() {
		return DataEntityType.getDataEntityType(TrackUpParameter.class);
	}

	/**
	 * Always returns true and leaves message untouched, so no combination of flags is rejected
	 * here.
	 */
	public boolean check(StringBuilder message) {
		return true;
	}

	@Override
	protected void showParameter(TrackUpParameter parameter) {
		setTrackAll(parameter.isTrackAll());
		setCheckSrcRight(parameter.isCheckSrcRight());
		setSearchEntry(parameter.isSearchEntry());
		// Search-whole depends on search-entry. When search-entry is off, the box is disabled and
		// set to false, so a saved true is not shown.
		if (parameter.isSearchEntry()) {
			getView().setEnable(true, KEY_SEARCHWHOLE);
			setSearchWhole(parameter.isSearchWhole());
		} else {
			getView().setEnable(false, KEY_SEARCHWHOLE);
			setSearchWhole(false);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		final String key = e.getProperty().getName();
		if (KEY_SEARCHENTRY.equals(key)) {
			// The new value is taken from the first entry of the change set.
			if ((Boolean) e.getChangeSet()[0].getNewValue()) {
				getView().setEnable(true, KEY_SEARCHWHOLE);
			} else {
				// Clearing the value as well as disabling the box means returnParameter saves
				// false instead of a leftover true.
				getView().setEnable(false, KEY_SEARCHWHOLE);
				setSearchWhole(false);
			}
		}
	}

	@Override
	protected void returnParameter(TrackUpParameter parameter) {
		// Fields missing from the form are saved as false, because each getter returns false when
		// getProperty finds nothing.
		parameter.setTrackAll(isTrackAll());
		parameter.setCheckSrcRight(isCheckSrcRight());
		parameter.setSearchEntry(isSearchEntry());
		parameter.setSearchWhole(isSearchWhole());
	}

	/**
	 * Getter and setter pairs share one rule: they act only when the model declares the field, so
	 * setters do nothing and getters give false otherwise.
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

	private boolean isCheckSrcRight() {
		if (getModel().getProperty(KEY_CHECKSRCRIGHT) == null) {
			return false;
		}
		return (Boolean) getModel().getValue(KEY_CHECKSRCRIGHT);
	}

	private void setCheckSrcRight(boolean value) {
		if (getModel().getProperty(KEY_CHECKSRCRIGHT) != null) {
			getModel().setValue(KEY_CHECKSRCRIGHT, value);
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
