/*
 * Holds a scheduled task whose execute only writes two log lines and returns. Its private helpers
 * find write-back rules that have no row in the status sync table yet and insert each missing
 * rule's fid and fcuststatus there in one batch, both on the meta database route.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

public class WriteBackRuleStatusAsyncTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(WriteBackRuleStatusAsyncTask.class);
    private static String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";
    /**
     * Selects base-table rows for which no sync row with the same fid exists, so running the
     * insert again adds nothing for rows that were already copied.
     */
    private static final String QUERY_MISSING_DATA_SQL =
            "SELECT t1.fid, t1.fcuststatus " +
                    "FROM T_BOTP_WriteBackRule t1 " +
                    "WHERE NOT EXISTS (" +
                    "SELECT 1 FROM T_BOTP_WriteBackRule_S t2 WHERE t2.fid = t1.fid" +
                    ")";

    private static final String INSERT_SYNC_DATA_SQL =
            "INSERT INTO T_BOTP_WriteBackRule_S(fid, fcuststatus) VALUES (?, ?)";

    /**
     * Neither query nor insert runs from here; the params map and the request context are not
     * read.
     */
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        logger.info("begin execute WriteBackRuleStatusAsyncTask");
        logger.info("WriteBackRuleStatusAsyncTask temporarily disabled, skip execution");
    }

    /**
     * 查询基础表存在但同步表缺失的数据
     */
    private List<WriteBackRuleData> queryMissingData() {
        List<WriteBackRuleData> missingDataList = new ArrayList<>(16);

        // Try-with-resources closes the DataSet even if reading a row throws.
        try (DataSet dataset = DB.queryDataSet("algo-WriteBackRuleStatusAsyncTask", DBRoute.meta, QUERY_MISSING_DATA_SQL)) {
            Iterator<Row> iterator = dataset.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                String fid = row.getString("fid");
                String fcuststatus = row.getString("fcuststatus");
                missingDataList.add(new WriteBackRuleData(fid, fcuststatus));
            }
        }

        return missingDataList;
    }

    /**
     * 同步缺失的数据到同步表
     */
    private void syncMissingData(List<WriteBackRuleData> missingDataList) {
        // Each parameter array follows the column order of INSERT_SYNC_DATA_SQL: fid first, then
        // fcuststatus.
        List<Object[]> batchParams = new ArrayList<>(missingDataList.size());

        for (WriteBackRuleData data : missingDataList) {
            batchParams.add(new Object[]{data.getFid(), data.getFcuststatus()});
        }

        // An empty list skips the database call entirely.
        if (!batchParams.isEmpty()) {
            DB.executeBatch(DBRoute.meta, INSERT_SYNC_DATA_SQL, batchParams);
        }
    }

    /**
     * 写回规则数据内部类
     */
    private static class WriteBackRuleData {
        /**
         * Both values are copied as strings from the query row and written back unchanged.
         */
        private final String fid;
        private final String fcuststatus;

        public WriteBackRuleData(String fid, String fcuststatus) {
            this.fid = fid;
            this.fcuststatus = fcuststatus;
        }

        public String getFid() {
            return fid;
        }

        public String getFcuststatus() {
            return fcuststatus;
        }
    }
}
