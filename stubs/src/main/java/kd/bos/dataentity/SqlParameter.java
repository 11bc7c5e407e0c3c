// Stand-in for the host platform's class: one typed SQL parameter; the JDBC driver infers the type.
package kd.bos.dataentity;

public class SqlParameter {
    private final String name;
    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.value = value;
    }

    public SqlParameter(int dbType, Object value) {
        this("", dbType, value);
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
