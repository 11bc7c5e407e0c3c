// Stand-in for the host platform's class: entity types of the run's data, and table definitions by table id.
package kd.bos.entity;

import kd.bos.entity.botp.runtime.TableDefine;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = host.Platform.entity(number);
        if (type == null) {
            throw new kd.bos.exception.KDBizException("entity " + number + " does not exist");
        }
        return type;
    }

    /** The type of an entity with the named fields (the example gives the whole type). */
    public static kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getSubDataEntityType(String number,
            java.util.Collection<String> properties) {
        return getDataEntityType(number);
    }

    public static TableDefine loadTableDefine(Long tableId) {
        String[] t = host.Platform.table(tableId);
        if (t == null) {
            throw new kd.bos.exception.KDBizException("table " + tableId + " does not exist");
        }
        TableDefine define = new TableDefine();
        define.setTableId(tableId);
        define.setEntityNumber(t[0]);
        define.setEntityKey(t[1]);
        return define;
    }
}
