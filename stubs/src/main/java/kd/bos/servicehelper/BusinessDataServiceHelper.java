// Stand-in for the host platform's class: loads stored rows of the run's data.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return host.Platform.find(entityName, pk);
    }

    /** The stored objects of the ids found, by id, as fresh copies. */
    public static java.util.Map<Object, DynamicObject> loadFromCache(Object[] pks,
            kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        java.util.Map<Object, DynamicObject> map = new java.util.LinkedHashMap<>();
        for (Object pk : pks) {
            DynamicObject found = host.Platform.find(type.getName(), pk);
            if (found != null) {
                DynamicObject copy = new DynamicObject(type);
                copy.getValues().putAll(found.getValues());
                map.put(found.getPkValue(), copy);
            }
        }
        return map;
    }

    /** The stored rows of an entity that the filters keep (none when the run has no such entity). */
    public static DynamicObject[] load(String entityName, String selectProperties, kd.bos.orm.query.QFilter[] filters) {
        if (!host.Platform.hasEntity(entityName)) {
            return new DynamicObject[0];
        }
        return host.Platform.query(host.Platform.entity(entityName), filters).toArray(new DynamicObject[0]);
    }

    /** The first stored row of an entity that the filters keep, or null. */
    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties,
            kd.bos.orm.query.QFilter[] filters) {
        DynamicObject[] rows = load(entityName, selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingleFromCache(String entityName, kd.bos.orm.query.QFilter[] filters) {
        return loadSingleFromCache(entityName, null, filters);
    }
}
