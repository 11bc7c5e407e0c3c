/*
 * Holds one saved row of the layout configuration: source form, option, target bill number, an
 * optional condition, and id, number and name arrays for PC and mobile layouts.
 * BaseLayoutConfigEdit builds it on OK and parses it back from JSON when the form reopens. The
 * no-argument constructor and the setters let a JSON parser rebuild it field by field. The isPc
 * helpers let callers pick either platform's arrays with one flag.
 */
package kd.bos.form.plugin.botp.layout;

import java.io.Serializable;

public class LayoutConfigItem implements Serializable {

	private static final long serialVersionUID = 3001944207828386457L;
	// 源单
	private String fromFormId;
	// 操作
	private String option;
	// 目标单
	private String toFormId;
	// 条件
	private String condition;
	// PC端布局
	private String[] pcLayoutIds;
	/**
	 * Parallel to pcLayoutIds: index i of the ids, numbers and names describes the same layout.
	 */
	private String[] pcLayoutNumbers;
	private String[] pcLayoutNames;
	// 移动端布局
	private String[] mobileLayoutIds;
	/**
	 * Parallel to mobileLayoutIds as well; a slot whose name lookup failed keeps its id but has
	 * null number and name.
	 */
	private String[] mobileLayoutNumbers;
	private String[] mobileLayoutNames;

	/**
	 * Lets an instance be created empty and then filled through setters, as when rebuilding from
	 * JSON.
	 */
	public LayoutConfigItem() {
	}

	/**
	 * 全参数构造
	 * 
	 * @param fromFormId
	 * @param option
	 * @param toFormId
	 * @param pcLayoutIds
	 * @param pcLayoutNumbers
	 * @param pcLayoutNames
	 * @param mobileLayoutIds
	 * @param mobileLayoutNumbers
	 * @param mobileLayoutNames
	 */
	public LayoutConfigItem(String fromFormId, String option, String toFormId, String[] pcLayoutIds,
			String[] pcLayoutNumbers, String[] pcLayoutNames, String[] mobileLayoutIds, String[] mobileLayoutNumbers,
			String[] mobileLayoutNames) {
		// Stores the array references as given, without copying, and leaves condition null.
		this.fromFormId = fromFormId;
		this.option = option;
		this.toFormId = toFormId;
		this.pcLayoutIds = pcLayoutIds;
		this.pcLayoutNumbers = pcLayoutNumbers;
		this.pcLayoutNames = pcLayoutNames;
		this.mobileLayoutIds = mobileLayoutIds;
		this.mobileLayoutNumbers = mobileLayoutNumbers;
		this.mobileLayoutNames = mobileLayoutNames;
	}
	
	/**
	 * Adds condition on top of the nine-argument constructor; this is the form
	 * BaseLayoutConfigEdit calls.
	 */
	public LayoutConfigItem(String fromFormId, String option, String toFormId, String[] pcLayoutIds,
			String[] pcLayoutNumbers, String[] pcLayoutNames, String[] mobileLayoutIds, String[] mobileLayoutNumbers,
			String[] mobileLayoutNames, String condition) {
		this(fromFormId, option, toFormId, pcLayoutIds, pcLayoutNumbers, pcLayoutNames, mobileLayoutIds, mobileLayoutNumbers, mobileLayoutNames);
		this.condition = condition;
	}

	public String getFromFormId() {
		return fromFormId;
	}

	public void setFromFormId(String fromFormId) {
		this.fromFormId = fromFormId;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getToFormId() {
		return toFormId;
	}

	public void setToFormId(String toFormId) {
		this.toFormId = toFormId;
	}
	
	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String[] getPcLayoutIds() {
		return pcLayoutIds;
	}

	public void setPcLayoutIds(String[] pcLayoutIds) {
		this.pcLayoutIds = pcLayoutIds;
	}

	public String[] getPcLayoutNumbers() {
		return pcLayoutNumbers;
	}

	public void setPcLayoutNumbers(String[] pcLayoutNumbers) {
		this.pcLayoutNumbers = pcLayoutNumbers;
	}

	public String[] getPcLayoutNames() {
		return pcLayoutNames;
	}

	public void setPcLayoutNames(String[] pcLayoutNames) {
		this.pcLayoutNames = pcLayoutNames;
	}

	public String[] getMobileLayoutIds() {
		return mobileLayoutIds;
	}

	public void setMobileLayoutIds(String[] mobileLayoutIds) {
		this.mobileLayoutIds = mobileLayoutIds;
	}

	public String[] getMobileLayoutNumbers() {
		return mobileLayoutNumbers;
	}

	public void setMobileLayoutNumbers(String[] mobileLayoutNumbers) {
		this.mobileLayoutNumbers = mobileLayoutNumbers;
	}

	public String[] getMobileLayoutNames() {
		return mobileLayoutNames;
	}

	public void setMobileLayoutNames(String[] mobileLayoutNames) {
		this.mobileLayoutNames = mobileLayoutNames;
	}
	
	/**
	 * 获取布局标识数组
	 * @param	boolean isPc	是否PC端布局
	 * @return	布局id数组
	 */
	public String[] getLayoutIds(boolean isPc) {
		// true selects the PC array and false the mobile one; the result is null when that array
		// was never set.
		return isPc ? this.getPcLayoutIds() : this.getMobileLayoutIds();
	}
	
	/**
	 * 获取布局编码数组
	 * @param	boolean isPc	是否PC端布局
	 * @return	布局编码数组
	 */
	public String[] getLayoutNumbers(boolean isPc) {
		return isPc ? this.getPcLayoutNumbers() : this.getMobileLayoutNumbers();
	}
	
	/**
	 * 获取布局名称数组
	 * @param	boolean isPc	是否PC端布局
	 * @return	布局名称数组
	 */
	public String[]  getLayoutNames(boolean isPc) {
		return  isPc ? this.getPcLayoutNames() : this.getMobileLayoutNames();
	}

}
