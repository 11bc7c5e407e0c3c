// Stand-in for the host platform's class: a data object whose values are kept by property name.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private transient DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private transient Object parent;

    public DynamicObject() {
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        if (type != null) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (p instanceof DynamicProperty && ((DynamicProperty) p).getDefaultValue() != null) {
                    values.put(p.getName(), ((DynamicProperty) p).getDefaultValue());
                }
            }
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    private String key(String name) {
        if (type != null) {
            IDataEntityProperty p = type.getProperties().get(name);
            if (p != null) {
                return p.getName();
            }
        }
        return name;
    }

    public Object get(String name) {
        String k = key(name);
        Object v = values.get(k);
        if (v == null && type != null) {
            IDataEntityProperty p = type.getProperties().get(name);
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = new DynamicObjectCollection(
                        ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType(), this);
                values.put(k, rows);
                return rows;
            }
        }
        return v;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public void set(String name, Object value) {
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(key(name), value);
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public boolean containsProperty(String name) {
        return (type != null && type.getProperties().containsKey(name)) || values.containsKey(name);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public int getInt(String name) {
        Object v = get(name);
        if (v == null || "".equals(v)) {
            return 0;
        }
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleValue<String> getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new LocaleString(v == null ? null : v.toString());
    }

    public Object getPkValue() {
        ISimpleProperty pk = type == null ? null : type.getPrimaryKey();
        return pk == null ? values.get("id") : values.get(pk.getName());
    }

    /** The values by property name, as they are kept. */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                DynamicObject d = (DynamicObject) v;
                Object number = d.values.get("number");
                v = number != null ? number : d.getPkValue();
            } else if (v instanceof Date) {
                v = host.Journal.format((Date) v);
            }
            sb.append(e.getKey()).append('=').append(v);
        }
        return sb.append('}').toString();
    }
}
