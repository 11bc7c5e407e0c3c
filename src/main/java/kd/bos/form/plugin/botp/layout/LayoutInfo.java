/*
 * One form layout of a bill as read from the form design tables: its id, number, localized name,
 * the number of the entity it belongs to and its model type.
 */
package kd.bos.form.plugin.botp.layout;

public class LayoutInfo {

	private final String layoutId;
	private final String layoutNumber;
	private final String layoutName;
	private final String entityNumber;
	private final String modelType;

	public LayoutInfo(String layoutId, String layoutNumber, String layoutName, String entityNumber, String modelType) {
		this.layoutId = layoutId;
		this.layoutNumber = layoutNumber;
		this.layoutName = layoutName;
		this.entityNumber = entityNumber;
		this.modelType = modelType;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public String getLayoutNumber() {
		return layoutNumber;
	}

	public String getLayoutName() {
		return layoutName;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public String getModelType() {
		return modelType;
	}
}
