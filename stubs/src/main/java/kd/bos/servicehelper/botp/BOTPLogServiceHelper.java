// Stand-in for the host platform's class: retries unfinished write-backs of the log: a log row of the
// route with no finish row (type F) pointing at it is finished now by adding that row.
package kd.bos.servicehelper.botp;

import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;

public class BOTPLogServiceHelper {

    public static OperationResult retryWriteBack(String dbRouteKey, Long[] wbLogIds, OperateOption option) {
        OperationResult result = new OperationResult();
        DBRoute route = new DBRoute(dbRouteKey);
        for (Long id : wbLogIds) {
            Long ttableId = DB.query(route, "select fttableid from t_botp_log where fid = ?", new Object[] { id },
                    rs -> rs.next() ? rs.getLong(1) : null);
            String error = null;
            if (ttableId == null) {
                error = "反写日志不存在。";
            } else if (DB.query(route, "select count(*) from t_botp_log where fparentid = ? and flogtype = 'F'",
                    new Object[] { id }, rs -> rs.next() && rs.getInt(1) > 0)) {
                error = "反写已经完成，无需修复。";
            }
            if (error == null) {
                DB.execute(route, "insert into t_botp_log (fid, fstarttime, flogtype, fttableid, fparentid) "
                        + "values (?, ?, 'F', ?, ?)", new Object[] { DB.genGlobalLongId(), new Date(), ttableId, id });
                result.getSuccessPkIds().add(id);
            } else {
                OperateErrorInfo info = new OperateErrorInfo("retrywb", ErrorLevel.Error, id);
                info.setMessage(error);
                result.addErrorInfo(info);
            }
        }
        result.setBillCount(wbLogIds.length);
        result.setSuccess(result.getAllErrorInfo().isEmpty());
        return result;
    }
}
