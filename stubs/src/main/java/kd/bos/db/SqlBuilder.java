// Stand-in for the host platform's class: SQL text with its parameters, built in pieces.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... parameters) {
        sql.append(text);
        if (parameters != null) {
            params.addAll(Arrays.asList(parameters));
        }
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
