// Part of the host example (a stand-in for the host platform): what the platform holds during a run:
// entity types, business rows, parameters and the current user, loaded from the scenario's "data".
package host;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.orm.query.QFilter;

public class Platform {
    /** The scenario's data section, as read. */
    private static JSONObject data = new JSONObject();
    private static final Map<String, MainEntityType> ENTITIES = new LinkedHashMap<>();
    private static final Map<String, JSONObject> ENTITY_DEFS = new HashMap<>();
    private static final Map<Long, String[]> TABLES = new HashMap<>();
    private static final Map<String, Map<Object, DynamicObject>> ROWS = new LinkedHashMap<>();
    private static final Map<String, Map<Object, JSONObject>> RAW_ROWS = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1000000);

    /** Forgets everything and loads a scenario's data. */
    public static void load(JSONObject scenarioData) {
        data = scenarioData == null ? new JSONObject() : scenarioData;
        ENTITIES.clear();
        ENTITY_DEFS.clear();
        TABLES.clear();
        ROWS.clear();
        RAW_ROWS.clear();
        DB.reset();
        kd.bos.cache.CacheFactory.getCommonCacheFactory().clear();
        IDS.set(1000000);
        JSONObject entities = data.getJSONObject("entities");
        if (entities != null) {
            for (String number : entities.keySet()) {
                ENTITY_DEFS.put(number, entities.getJSONObject(number));
            }
            for (String number : entities.keySet()) {
                entity(number);
            }
        }
        JSONObject rows = data.getJSONObject("rows");
        if (rows != null) {
            for (String number : rows.keySet()) {
                Map<Object, JSONObject> raw = new LinkedHashMap<>();
                for (Object o : rows.getJSONArray(number)) {
                    JSONObject row = (JSONObject) o;
                    raw.put(key(entity(number), row.get("id")), row);
                }
                RAW_ROWS.put(number, raw);
            }
            for (String number : rows.keySet()) {
                rows(number);
            }
        }
        JSONObject sql = data.getJSONObject("sql");
        if (sql != null) {
            for (String route : sql.keySet()) {
                JSONObject tables = sql.getJSONObject(route);
                for (String table : tables.keySet()) {
                    for (Object row : tables.getJSONArray(table)) {
                        DB.insert(route, table, (JSONObject) row);
                    }
                }
            }
        }
        Rules.load(data);
        Links.load(data);
        Converts.reset();
    }

    public static JSONObject data() {
        return data;
    }

    /** A section of the data, never null. */
    public static JSONObject section(String name) {
        JSONObject o = data.getJSONObject(name);
        return o == null ? new JSONObject() : o;
    }

    /**
     * Each id comes from an in-memory counter that load() resets to 1000000, so the first id of
     * every run is 1000001 and separate runs hand out the same ids, unlike the platform's id
     * generator, which is not reset per run.
     */
    public static long newId() {
        return IDS.incrementAndGet();
    }

    // ---------------------------------------------------------------- entity types

    /** The entity type of a number, built from the scenario's entities; null if unknown. */
    public static MainEntityType entity(String number) {
        MainEntityType type = ENTITIES.get(number);
        if (type == null && ENTITY_DEFS.containsKey(number)) {
            type = buildEntity(number, ENTITY_DEFS.get(number));
        }
        return type;
    }

    public static boolean hasEntity(String number) {
        return ENTITIES.containsKey(number) || ENTITY_DEFS.containsKey(number);
    }

    /** The table id and entity (and entry) a table id names. */
    public static String[] table(long tableId) {
        return TABLES.get(tableId);
    }

    /** Builds an entity type from the scenario's definition and keeps it. */
    private static MainEntityType buildEntity(String number, JSONObject def) {
        return buildType(number, def, true);
    }

    /** Builds an entity type from a definition (a scenario entity, or a form layout's fields and entries). */
    public static MainEntityType buildType(String number, JSONObject def, boolean keep) {
        String kind = def.getString("type");
        MainEntityType type;
        if ("basedata".equals(kind)) {
            type = new BasedataEntityType(number);
        } else if ("form".equals(kind)) {
            type = new MainEntityType(number);
        } else {
            BillEntityType bill = new BillEntityType(number);
            if (def.containsKey("billNo")) {
                bill.setBillNo(def.getString("billNo"));
            }
            type = bill;
        }
        if (keep) {
            ENTITIES.put(number, type);
        }
        type.setDisplayName(new LocaleString(def.getString("name") == null ? number : def.getString("name")));
        type.setAppId(def.getString("app"));
        type.setBizAppNumber(def.getString("app"));
        type.setDBRouteKey(def.getString("dbRoute") == null ? "sys" : def.getString("dbRoute"));
        type.setAlias(def.getString("table"));
        fill(type, def, "form".equals(kind));
        if (def.containsKey("tableId")) {
            TABLES.put(def.getLong("tableId"), new String[] { number, number });
        }
        return type;
    }

    private static void fill(EntityType type, JSONObject def, boolean form) {
        if (!form) {
            FieldProp pk = "varchar".equals(def.getString("pk")) ? new VarcharProp() : new LongProp();
            pk.setName("id");
            pk.setAlias("fid");
            type.registerProperty(pk);
            type.setPrimaryKey(pk);
        }
        JSONObject fields = def.getJSONObject("fields");
        if (fields != null) {
            for (String name : fields.keySet()) {
                Object f = fields.get(name);
                JSONObject fdef = f instanceof JSONObject ? (JSONObject) f : new JSONObject().fluentPut("type", f);
                type.registerProperty(field(name, fdef));
            }
        }
        JSONObject entries = def.getJSONObject("entries");
        if (entries != null) {
            for (String name : entries.keySet()) {
                JSONObject edef = entries.getJSONObject(name);
                boolean sub = type instanceof EntryType;
                EntryType entry = sub ? new SubEntryType(name) : new EntryType(name);
                entry.setParent(type);
                entry.setDisplayName(new LocaleString(edef.getString("name") == null ? name : edef.getString("name")));
                entry.setDBRouteKey(type.getDBRouteKey());
                fill(entry, edef, form);
                EntryProp prop = sub ? new SubEntryProp() : new EntryProp();
                prop.setName(name);
                prop.setDisplayName(entry.getDisplayName());
                prop.setItemType(entry);
                type.registerProperty(prop);
                if (edef.containsKey("tableId")) {
                    EntityType main = type;
                    while (main.getParent() != null) {
                        main = (EntityType) main.getParent();
                    }
                    TABLES.put(edef.getLong("tableId"), new String[] { main.getName(), name });
                }
            }
        }
    }

    private static DynamicProperty field(String name, JSONObject def) {
        String t = def.getString("type");
        DynamicProperty p;
        switch (t == null ? "text" : t) {
            case "long":
                p = new LongProp();
                break;
            case "integer":
                p = new IntegerProp();
                break;
            case "decimal":
                p = new DecimalProp();
                break;
            case "date":
            case "datetime":
                p = new DateTimeProp();
                break;
            case "boolean":
                p = new BooleanProp();
                break;
            case "largetext":
                p = new LargeTextProp();
                break;
            case "combo": {
                ComboProp combo = new ComboProp();
                Object items = def.get("items");
                if (items instanceof JSONObject) {
                    for (Map.Entry<String, Object> e : ((JSONObject) items).entrySet()) {
                        combo.getComboItems().add(new ValueMapItem(null, e.getKey(),
                                new LocaleString(String.valueOf(e.getValue()))));
                    }
                }
                combo.setDefaultValue(def.get("default"));
                p = combo;
                break;
            }
            case "org":
            case "basedata": {
                BasedataProp bd = "org".equals(t) ? new OrgProp() : new BasedataProp();
                String ref = def.getString("ref") == null ? "bos_org" : def.getString("ref");
                bd.setBaseEntityId(ref);
                bd.setComplexType(hasEntity(ref) ? entity(ref) : plainType(ref));
                bd.setPropertyType(DynamicObject.class);
                p = bd;
                break;
            }
            case "mulbasedata": {
                String ref = def.getString("ref");
                p = new MulBasedataProp(name, hasEntity(ref) ? entity(ref) : plainType(ref));
                break;
            }
            case "attachment":
                p = new AttachmentProp();
                break;
            case "picture":
                p = new PictureProp();
                break;
            default:
                p = new TextProp();
        }
        p.setName(name);
        p.setDisplayName(new LocaleString(def.getString("name") == null ? name : def.getString("name")));
        p.setAlias(def.getString("column") == null ? "f" + name : def.getString("column"));
        if (p instanceof FieldProp) {
            ((FieldProp) p).setMustInput(def.getBooleanValue("mustInput"));
        }
        return p;
    }

    /** A base data type that the scenario doesn't define: id, number and name. */
    private static DynamicObjectType plainType(String number) {
        DynamicObjectType type = new BasedataEntityType(number);
        LongProp pk = new LongProp();
        pk.setName("id");
        type.registerProperty(pk);
        type.setPrimaryKey(pk);
        for (String n : new String[] { "number", "name" }) {
            TextProp p = new TextProp();
            p.setName(n);
            type.registerProperty(p);
        }
        return type;
    }

    // ---------------------------------------------------------------- business rows

    private static Object key(DynamicObjectType type, Object id) {
        if (id == null) {
            return null;
        }
        if (type != null && type.getPrimaryKey() instanceof VarcharProp) {
            return id.toString();
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        try {
            return Long.parseLong(id.toString());
        } catch (NumberFormatException e) {
            return id.toString();
        }
    }

    /** The stored row of an entity by id, or null. */
    public static DynamicObject find(String number, Object id) {
        MainEntityType type = entity(number);
        Object k = key(type, id);
        Map<Object, DynamicObject> rows = ROWS.computeIfAbsent(number, n -> new LinkedHashMap<>());
        DynamicObject row = rows.get(k);
        if (row == null && RAW_ROWS.containsKey(number) && RAW_ROWS.get(number).containsKey(k)) {
            row = toObject(type, RAW_ROWS.get(number).remove(k));
            rows.put(k, row);
        }
        return row;
    }

    /** The stored rows of an entity, in the order they came. */
    public static List<DynamicObject> rows(String number) {
        if (RAW_ROWS.containsKey(number)) {
            for (Object id : new ArrayList<>(RAW_ROWS.get(number).keySet())) {
                find(number, id);
            }
        }
        return new ArrayList<>(ROWS.computeIfAbsent(number, n -> new LinkedHashMap<>()).values());
    }

    /** Stores a row (new or changed), giving it and its entry rows ids when they have none. */
    public static void save(DynamicObject row) {
        String number = row.getDataEntityType().getName();
        giveIds(row);
        // Only the object itself goes into memory, keyed by its normalized id, so later changes to
        // that same object show up through find() without another save; the platform writes to the
        // database, and a later load there returns a new object.
        ROWS.computeIfAbsent(number, n -> new LinkedHashMap<>()).put(key(row.getDataEntityType(), row.getPkValue()), row);
        Links.stored(row);
    }

    private static void giveIds(DynamicObject row) {
        DynamicObjectType type = row.getDataEntityType();
        if (type.getPrimaryKey() != null) {
            Object pk = row.getPkValue();
            if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0) || "".equals(pk)) {
                row.set(type.getPrimaryKey().getName(),
                        type.getPrimaryKey() instanceof VarcharProp ? String.valueOf(newId()) : (Object) newId());
            }
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                for (DynamicObject r : row.getDynamicObjectCollection(p.getName())) {
                    giveIds(r);
                }
            }
        }
    }

    public static boolean delete(String number, Object id) {
        find(number, id);
        // The row is only dropped from memory, and link records already written for it stay in
        // Links.
        return ROWS.computeIfAbsent(number, n -> new LinkedHashMap<>()).remove(key(entity(number), id)) != null;
    }

    /** Builds an object of a type from a JSON row. */
    public static DynamicObject toObject(DynamicObjectType type, JSONObject json) {
        DynamicObject obj = new DynamicObject(type);
        for (String name : json.keySet()) {
            IDataEntityProperty p = type.getProperties().get(name);
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(name);
                for (Object r : json.getJSONArray(name)) {
                    DynamicObject row = toObject(((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType(),
                            (JSONObject) r);
                    row.setParent(obj);
                    rows.add(row);
                }
            } else {
                obj.set(name, convertValue(p, json.get(name)));
            }
        }
        return obj;
    }

    /** A value as a property keeps it: combo as String, base data as its object, numbers and dates typed. */
    public static Object convertValue(IDataEntityProperty p, Object value) {
        if (p instanceof MulBasedataProp) {
            return mulBasedata((MulBasedataProp) p, value);
        }
        if (value == null || p == null) {
            return value;
        }
        if (p instanceof DynamicComplexProperty) {
            if (value instanceof DynamicObject) {
                return value;
            }
            Object id = value instanceof JSONObject ? ((JSONObject) value).get("id") : value;
            if (id == null || "".equals(id) || (id instanceof Number && ((Number) id).longValue() == 0)) {
                return null;
            }
            DynamicObjectType ref = (DynamicObjectType) ((DynamicComplexProperty) p).getComplexType();
            DynamicObject found = find(ref.getName(), id);
            if (found == null) {
                found = new DynamicObject(ref);
                found.set("id", key(ref, id));
                if (value instanceof JSONObject) {
                    for (String k : ((JSONObject) value).keySet()) {
                        found.set(k, ((JSONObject) value).get(k));
                    }
                }
            }
            return found;
        }
        if (p instanceof ComboProp || p instanceof TextProp) {
            return value instanceof LocaleString ? value : value.toString();
        }
        if (p instanceof LongProp) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        }
        if (p instanceof IntegerProp) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        }
        if (p instanceof DecimalProp) {
            return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
        }
        if (p instanceof BooleanProp) {
            return value instanceof Boolean ? value : Boolean.valueOf("1".equals(value.toString())
                    || "true".equalsIgnoreCase(value.toString()));
        }
        if (p instanceof DateTimeProp) {
            return toDate(value);
        }
        return value;
    }

    /** The rows of a multi base data field from ids, objects or rows (none for null); objects found by id are copies. */
    private static DynamicObjectCollection mulBasedata(MulBasedataProp p, Object value) {
        DynamicObjectType rowType = p.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(rowType, null);
        Collection<?> items = value == null ? Arrays.asList() : value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value instanceof Collection ? (Collection<?>) value : Arrays.asList(value);
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).getDataEntityType() == rowType) {
                rows.add((DynamicObject) item);
                continue;
            }
            DynamicObject obj = (DynamicObject) convertValue(rowType.getProperty("fbasedataid"), item);
            if (obj != null && !(item instanceof DynamicObject)) {
                DynamicObject copy = new DynamicObject(obj.getDataEntityType());
                copy.getValues().putAll(obj.getValues());
                obj = copy;
            }
            if (obj != null) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", obj);
                row.set("fbasedataid_id", obj.getPkValue());
            }
        }
        return rows;
    }

    /** A date from a Date, millis, "yyyy-MM-dd[ HH:mm:ss]" or "now-10d" / "now+2d". */
    public static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String s = value.toString().trim();
        if (s.startsWith("now")) {
            long days = s.length() > 3 ? Long.parseLong(s.substring(3, s.length() - 1)) : 0;
            return new Date(System.currentTimeMillis() + days * 86400000L);
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }

    /** The value at a dotted path of an object, e.g. "org.number". */
    public static Object path(DynamicObject obj, String path) {
        Object cur = obj;
        for (String part : path.split("\\.")) {
            if (!(cur instanceof DynamicObject)) {
                return null;
            }
            DynamicObject d = (DynamicObject) cur;
            if (!d.containsProperty(part)) {
                return null;
            }
            cur = d.get(part);
        }
        return cur;
    }

    /**
     * The rows of an entity that meet the filters. An entity with a table is read from that table on
     * its database route; others come from the stored rows.
     */
    public static List<DynamicObject> query(MainEntityType type, QFilter[] filters) {
        List<DynamicObject> all = type.getAlias() != null ? readTable(type) : rows(type.getName());
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : all) {
            // Every row is loaded first, the whole table through select * when the type has a
            // table alias, and the filters are then tested in Java on each row; the platform's ORM
            // puts QFilter conditions into the SQL where clause instead.
            if (QFilter.test(filters, row)) {
                out.add(row);
            }
        }
        return out;
    }

    private static List<DynamicObject> readTable(MainEntityType type) {
        List<DynamicObject> out = new ArrayList<>();
        Connection con = DB.connection(type.getDBRouteKey());
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select * from " + type.getAlias())) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                DynamicObject row = new DynamicObject(type);
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String column = md.getColumnLabel(i);
                    for (IDataEntityProperty p : type.getProperties()) {
                        if (column.equalsIgnoreCase(p.getAlias())) {
                            row.set(p.getName(), convertValue(p, rs.getObject(i)));
                        }
                    }
                }
                out.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
