/*
 * One form layout of a bill as read from the form design tables: its number, the number of the
 * entity it belongs to and its model type (the id and localized name the query reads are not kept:
 * no caller asks for them).
 */
package kd.bos.form.plugin.botp.layout;

public class LayoutInfo {

	private final String layoutNumber;
	private final String entityNumber;
	private final String modelType;

	public LayoutInfo(String layoutId, String layoutNumber, String layoutName, String entityNumber, String modelType) {
		this.layoutNumber = layoutNumber;
		this.entityNumber = entityNumber;
		this.modelType = modelType;
	}

	public String getLayoutNumber() {
		return layoutNumber;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public String getModelType() {
		return modelType;
	}
}
