// Stand-in for the host platform's class: queries entity rows as a DataSet.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** The selected fields ("a, b.c") of the rows that meet the filters. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DynamicObject row : host.Platform.query(EntityMetadataCache.getDataEntityType(entityName), filters)) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String f : selectFields.split(",")) {
                m.put(f.trim().toLowerCase(), host.Platform.path(row, f.trim()));
            }
            maps.add(m);
        }
        return new DataSet(maps);
    }
}
