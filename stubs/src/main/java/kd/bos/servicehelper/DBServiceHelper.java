// Stand-in for the host platform's class: database helpers for business code: new global ids.
package kd.bos.servicehelper;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return kd.bos.db.DB.genGlobalLongId();
    }
}
