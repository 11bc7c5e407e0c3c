// Stand-in for the host platform's class: runs SQL on an in-memory H2 database per route key; each
// database is made with the stand-in's schema (stub-schema.sql) the first time a route is used.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.SqlParameter;

public class DB {
    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();
    private static final AtomicInteger RUN = new AtomicInteger();

    /** Drops every database of the last run. */
    public static synchronized void reset() {
        for (Connection c : CONNECTIONS.values()) {
            try {
                c.close();
            } catch (SQLException e) {
                // already gone
            }
        }
        CONNECTIONS.clear();
        RUN.incrementAndGet();
    }

    /** The connection of a route key, made with the schema on first use. */
    public static synchronized Connection connection(String routeKey) {
        String key = routeKey == null ? "sys" : routeKey;
        Connection c = CONNECTIONS.get(key);
        if (c == null) {
            try {
                c = DriverManager.getConnection("jdbc:h2:mem:run" + RUN.get() + "_" + key.replaceAll("\\W", "_"));
                try (InputStream in = DB.class.getResourceAsStream("/stub-schema.sql");
                        Statement st = c.createStatement()) {
                    String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
                    for (String part : schema.split(";")) {
                        if (!part.trim().isEmpty()) {
                            st.execute(part);
                        }
                    }
                }
            } catch (SQLException | IOException e) {
                throw new IllegalStateException(e);
            }
            CONNECTIONS.put(key, c);
        }
        return c;
    }

    private static Object jdbcValue(Object p) {
        Object v = p instanceof SqlParameter ? ((SqlParameter) p).getValue() : p;
        if (v instanceof Date && !(v instanceof java.sql.Timestamp)) {
            return new Timestamp(((Date) v).getTime());
        }
        return v;
    }

    private static PreparedStatement prepare(DBRoute route, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection(route.getRouteKey()).prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, jdbcValue(params[i]));
            }
        }
        return ps;
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSql(), sql.getParams(), handler);
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(route, sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, DataSet::of);
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(route, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        int[] counts = new int[paramsList.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = execute(route, sql, paramsList.get(i));
        }
        return counts;
    }

    public static long genGlobalLongId() {
        return host.Platform.newId();
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genGlobalLongId();
        }
        return ids;
    }

    /** Inserts one row of the scenario's data into a table of a route; "now-10d" strings become dates. */
    public static void insert(String routeKey, String table, JSONObject row) {
        List<String> columns = new ArrayList<>(row.keySet());
        List<Object> values = new ArrayList<>();
        for (String c : columns) {
            Object v = row.get(c);
            if (v instanceof String && ((String) v).matches("now([-+]\\d+d)?")) {
                v = host.Platform.toDate(v);
            }
            values.add(v);
        }
        String sql = "insert into " + table + " (" + String.join(", ", columns) + ") values ("
                + String.join(", ", java.util.Collections.nCopies(columns.size(), "?")) + ")";
        execute(new DBRoute(routeKey), sql, values.toArray());
    }
}
