// Stand-in for the host platform's class: names the database a statement runs on.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute main = new DBRoute("sys");
    public static final DBRoute meta = new DBRoute("meta");
    public static final DBRoute basedata = new DBRoute("sys");
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
