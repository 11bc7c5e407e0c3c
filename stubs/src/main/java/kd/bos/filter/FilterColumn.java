// Stand-in for the host platform's class: one column of a list's filter panel.
package kd.bos.filter;

public class FilterColumn {
    private String fieldName;
    private Object defaultValue;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
