/*
 * One form layout of a bill as read from the form design tables: its number and its model type (the
 * id, localized name and entity number the query reads are not kept: no caller asks for them).
 */
package kd.bos.form.plugin.botp.layout;

public class LayoutInfo {

	private final String layoutNumber;
	private final String modelType;

	public LayoutInfo(String layoutId, String layoutNumber, String layoutName, String entityNumber, String modelType) {
		this.layoutNumber = layoutNumber;
		this.modelType = modelType;
	}

	public String getLayoutNumber() {
		return layoutNumber;
	}

	public String getModelType() {
		return modelType;
	}
}
