// Stand-in for the host platform's class: entity metadata numbers and master ids, from t_meta_entitydesign.
package kd.bos.metadata.dao;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class MetadataDao {

    /** The number of the entity metadata of an id, or null. */
    public static String getNumberById(String id) {
        return column("fnumber", id);
    }

    /** The id of the metadata an extension extends, or null. */
    public static String getMasterId(String id) {
        return column("fmasterid", id);
    }

    private static String column(String column, String id) {
        return DB.query(DBRoute.meta, "select " + column + " from t_meta_entitydesign where fid = ?",
                new Object[] { id }, rs -> rs.next() ? rs.getString(1) : null);
    }
}
