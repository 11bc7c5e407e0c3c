// Stand-in for the host platform's class: rows read once, in order, closed after use.
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every row is read into memory when the set is built, and only one pass is possible because the
 * iterator is the set itself.
 */
public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final Iterator<Row> rows;

    public DataSet(List<Map<String, Object>> maps) {
        List<Row> list = new ArrayList<>();
        for (Map<String, Object> m : maps) {
            list.add(new MapRow(m));
        }
        this.rows = list.iterator();
    }

    /** Reads all rows of a result set, by lower-case column label. */
    public static DataSet of(ResultSet rs) throws SQLException {
        List<Map<String, Object>> maps = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                m.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
            }
            maps.add(m);
        }
        return new DataSet(maps);
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        return rows.next();
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /**
     * Nothing is released here, because the rows are already held in memory.
     */
    @Override
    public void close() {
    }

    static class MapRow implements Row {
        private final Map<String, Object> values;

        MapRow(Map<String, Object> values) {
            this.values = values;
        }

        @Override
        public Object get(String field) {
            return values.get(field.toLowerCase());
        }

        @Override
        public String getString(String field) {
            Object v = get(field);
            return v == null ? null : v.toString();
        }

        @Override
        public Long getLong(String field) {
            Object v = get(field);
            return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString());
        }

        @Override
        public Integer getInteger(String field) {
            Object v = get(field);
            return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString());
        }

        @Override
        public Boolean getBoolean(String field) {
            Object v = get(field);
            return v == null ? null : v instanceof Boolean ? (Boolean) v : "1".equals(v.toString())
                    || "true".equalsIgnoreCase(v.toString());
        }
    }
}
