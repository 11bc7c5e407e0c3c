// Stand-in for the host platform's class: the filter columns of an entity: one per field of the chosen
// entities ({fieldName, caption, entityKey, type}); a base data field gives its number and name.
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

public class FormTreeBuilder {

    public static List<Map<String, Object>> buildFilterColumns(MainEntityType type, FilterFieldBuildOption option) {
        List<Map<String, Object>> cols = new ArrayList<>();
        for (EntityType entity : type.getAllEntities().values()) {
            if (!option.getSelectedEntity().isEmpty() && !option.getSelectedEntity().contains(entity.getName())) {
                continue;
            }
            for (IDataEntityProperty p : entity.getFields().values()) {
                // Of the option, only the selected entities and the invalid class types are read;
                // its flags to hide base data entry and flex fields are ignored here, unlike the
                // platform's builder, which leaves those fields out when they are set.
                if (invalid(p, option)) {
                    continue;
                }
                String caption = p.getDisplayName().getLocaleValue();
                if (p instanceof BasedataProp) {
                    cols.add(column(p.getName() + ".number", caption + ".编码", entity, "text"));
                    cols.add(column(p.getName() + ".name", caption + ".名称", entity, "text"));
                } else {
                    cols.add(column(p.getName(), caption, entity, p.getClass().getSimpleName()));
                }
            }
        }
        return cols;
    }

    private static boolean invalid(IDataEntityProperty p, FilterFieldBuildOption option) {
        for (Class<?> c : option.getInvalidClassTypes()) {
            if (c.isInstance(p)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> column(String fieldName, String caption, EntityType entity, String type) {
        Map<String, Object> col = new LinkedHashMap<>();
        col.put("fieldName", fieldName);
        col.put("caption", caption);
        col.put("entityKey", entity.getName());
        col.put("type", type);
        return col;
    }
}
