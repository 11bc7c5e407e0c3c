// Stand-in for the host platform's class: an entity (header or entry) with its fields and child entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /** The fields of this entity itself, by name. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> map = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            if ((!(p instanceof DynamicCollectionProperty) || p instanceof kd.bos.entity.property.MulBasedataProp)
                    && p != getPrimaryKey()) {
                map.put(p.getName(), p);
            }
        }
        return map;
    }

    /** The fields of this entity and of every entry below it, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> map = new LinkedHashMap<>();
        for (EntityType e : getAllEntities().values()) {
            map.putAll(e.getFields());
        }
        return map;
    }

    /** This entity and every entry below it, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> map = new LinkedHashMap<>();
        map.put(getName(), this);
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof DynamicCollectionProperty
                    && ((DynamicCollectionProperty) p).getItemType() instanceof EntryType) {
                map.putAll(((EntityType) ((DynamicCollectionProperty) p).getItemType()).getAllEntities());
            }
        }
        return map;
    }

    /** A field or entry of this entity or of an entry below it. */
    public IDataEntityProperty findProperty(String name) {
        if (name == null) {
            return null;
        }
        for (EntityType e : getAllEntities().values()) {
            IDataEntityProperty p = e.getProperties().get(name);
            if (p != null) {
                return p;
            }
        }
        return null;
    }
}
