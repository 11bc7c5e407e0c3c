// Stand-in for the host platform's class: the field mapping of a conversion rule: one item per target field.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class FieldMapPolicy {
    private List<FieldMapItem> fieldMaps = new ArrayList<>();

    public List<FieldMapItem> getFieldMaps() { return fieldMaps; }
    public void setFieldMaps(List<FieldMapItem> fieldMaps) { this.fieldMaps = fieldMaps; }
}
