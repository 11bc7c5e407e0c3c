// Stand-in for the host platform's class: the conversion log table t_botp_log of each database route.
package kd.bos.botp;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BOTPLogService {

    /** Whether the route's database has the log table. */
    public boolean existBotpLogTable(String dbRouteKey) {
        return DB.query(new DBRoute(dbRouteKey),
                "select count(*) from information_schema.tables where lower(table_name) = 't_botp_log'",
                rs -> rs.next() && rs.getInt(1) > 0);
    }

    /** Deletes log rows by id. */
    public void delete(String dbRouteKey, Long[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        String sql = "delete from t_botp_log where fid in ("
                + String.join(",", Collections.nCopies(ids.length, "?")) + ")";
        int count = DB.execute(new DBRoute(dbRouteKey), sql, ids);
        host.Journal.log("t_botp_log of %s: %s rows deleted %s", dbRouteKey, count, Arrays.toString(ids));
    }

    /** Deletes the log rows of a type that started before a time. */
    public void delete(String dbRouteKey, Date before, String logType) {
        int count = DB.execute(new DBRoute(dbRouteKey),
                "delete from t_botp_log where fstarttime < ? and flogtype = ?", new Object[] { before, logType });
        host.Journal.log("t_botp_log of %s: %s rows of type %s deleted", dbRouteKey, count, logType);
    }
}
