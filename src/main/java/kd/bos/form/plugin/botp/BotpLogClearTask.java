/*
 * Scheduled task that deletes old bill-conversion and writeback log rows from every database
 * listed in botp_logdb that still has a log table. execute loads the route keys and the two
 * retention parameters first. It then runs the type-by-type log cleanup for each database, and
 * only after all of them the tracking-record cleanup. Every purge selects ids with a capped query,
 * deletes them in chunks of 1000 through BOTPLogService, and repeats at most twice, so a large
 * backlog is cleared over several runs. Progress is kept as a percentage in the shared progress
 * field and reported after each step.
 */
package kd.bos.form.plugin.botp;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.botp.BOTPLogService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.log.BOTPLog;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 单据转换和反写日志的清理任务
 *
 */
public class BotpLogClearTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(BotpLogClearTask.class);
    /**
     * Form id under which the two retention-day bill parameters are read.
     */
    private static final String FORMID_BOTP_LOG = "botp_log";
    private static final String KEY_NORMAL_KEEP_DAYS = "normallogkeepdays";
    private static final String KEY_ERR_KEEP_DAYS = "errlogkeepdays";
    /**
     * Resource project name passed to ResManager for the localized progress text.
     */
    private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";
    // 任务进度
    private static final int PROCESS_100 = 1000000, PROCESS_80 = 800000, PROCESS_20 = 200000,
                             PROCESS_1 = 10000, MS_ONE_DAY = 86400000, BATCH_SIZE = 100000, MAX_BATCH = 2;
    /**
     * Start time taken when the task object is built; execute subtracts it from the end time to
     * log the elapsed time.
     */
    private Date currTime = TimeServiceHelper.now();
    /**
     * progress holds the last reported percentage; dbCount is fixed before any cleanup and divides
     * every progress step; dbFinished counts databases whose ordinary logs are fully processed.
     */
    private int progress = 0, dbCount = 0, dbFinished = 0;
    private Set<String> dbRouteKeys = new HashSet<>(0);
    // 系统参数
    private int normalKeepDays = 10, errKeepDays = 60;
    
    /**
     * Tracker cleanup runs in a second loop, after every database has had its ordinary logs
     * cleared. With dbCount 2, progress goes 10, 20, 30, then 40 after the first database, then
     * 50, 60, 70, 80, and the two tracker steps add 10 each to reach 100.
     */
    @Override
    public void execute(RequestContext rc, Map<String, Object> params) throws KDException {
        LOG.info("清理单据转换和反写日志：开始");
        // 获取有日志的数据库route
        dbRouteKeys = this.loadDBRouteKeys();
        // With no eligible database nothing is deleted, but success is still reported.
        if (!dbRouteKeys.isEmpty()) {
            dbCount = dbRouteKeys.size();
            // 获取系统参数
            this.loadSysParameters();
            // 清理日志
            for (String dbRouteKey : dbRouteKeys) {
                this.clearLogs(dbRouteKey);
            }
            // 清理跟单记录
            for (String dbRouteKey : dbRouteKeys) {
                this.clearTrackerLogs(dbRouteKey);
                // 进度反馈
                progress += PROCESS_20 / dbCount / PROCESS_1;
                feedbackProgress(progress);
            }
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("success", "true");
        feedbackCustomdata(result);
        Date endTime = TimeServiceHelper.now();
        // Dividing by 1000 makes the logged value whole seconds, not milliseconds.
        long seconds = (endTime.getTime() - currTime.getTime()) / 1000L;
        LOG.info(String.format("清理单据转换和反写日志：结束，耗时%1$s秒，正常日志保留%2$s天，异常日志保留%3$s天",
                seconds, normalKeepDays, errKeepDays));
    }

    /**
     * 获取拥有转换日志的数据库Key列表
     * @return 数据库Key列表
     */
    private Set<String> loadDBRouteKeys() {
        Set<String> numbers = new HashSet<>();
        BOTPLogService service = new BOTPLogService();
        // Reads every number from botp_logdb; try-with-resources closes the DataSet even if the
        // existence check throws.
        try (DataSet ds = ORM.create().queryDataSet(getClass().getSimpleName()
                + "#loadDBRouteKeys", "botp_logdb", "number", null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                String dbRouteKey = row.getString("number");
                // 检查日志表是否存在
                if (service.existBotpLogTable(dbRouteKey)) {
                    numbers.add(dbRouteKey);
                }
            }
        }
        return numbers;
    }

    /**
     * 加载系统参数：正常日志和异常日志保存天数
     */
    private void loadSysParameters() {
        // Any failure, such as a value that is not a numeric String, is logged and the defaults of
        // 10 and 60 days stay; a failure on the second value leaves the first one already applied.
        try {
            Object day1 = SystemParamServiceHelper.getBillParameter(FORMID_BOTP_LOG,
                    KEY_NORMAL_KEEP_DAYS);
            if (day1 != null) {
                normalKeepDays = Integer.parseInt((String) day1);
            }
            Object day2 = SystemParamServiceHelper.getBillParameter(FORMID_BOTP_LOG,
                    KEY_ERR_KEEP_DAYS);
            if (day2 != null) {
                errKeepDays = Integer.parseInt((String) day2);
            }
        } catch (Throwable exp) {
            // 错误日志记录，但是不处理
            LOG.error(exp);
        }
    }

    /**
     * 清理日志
     * @param dbRouteKey 数据库Key
     */
    private void clearLogs(String dbRouteKey) {
        // 进度反馈
        feedbackProgress(progress, String.format(ResManager.loadKDString("正在清理数据库【%1$s, %2$s/%3$s】的日志",
                "BotpLogClearTask_5", BOS_BOTP_FORMPLUGIN), dbRouteKey, dbFinished + 1, dbCount), null);
        // 清理超过异常日志保留天数的全部日志
        this.clearLogs(errKeepDays, dbRouteKey, null);
        // 进度反馈
        progress += PROCESS_20 / dbCount / PROCESS_1;
        // By this point every row older than errKeepDays is gone whatever its type. The P, V and F
        // passes below use normalKeepDays, so rows of any other type are kept until errKeepDays.
        feedbackProgress(progress);
        // 清理推日志
        this.clearLogs(normalKeepDays, dbRouteKey, "P");
        // 进度反馈
        progress += PROCESS_20 / dbCount / PROCESS_1;
        feedbackProgress(progress);
        // 清理写值日志
        this.clearLogs(normalKeepDays, dbRouteKey, "V");
        // 进度反馈
        progress += PROCESS_20 / dbCount / PROCESS_1;
        feedbackProgress(progress);
        // 清理反写日志，同步删除反写明细表数据
        this.clearWriteFinishLogs(dbRouteKey);
        // 进度反馈（按数据库个数）
        dbFinished++;
        // The three step increments are provisional: progress is reset to an absolute share of 80
        // percent per finished database, e.g. 80 * 1 / 2 = 40 after the first of two.
        progress = PROCESS_80 * dbFinished / dbCount / PROCESS_1;
        feedbackProgress(progress);
    }

    /**
     * 清理日志，日志个数大于BATCH_SIZE时，只清理MAX_BATCH批次
     * @param keepDays 保留天数
     * @param dbRouteKey 数据库Key
     * @param logType 日志类型
     */
    private void clearLogs(int keepDays, String dbRouteKey, String logType) {
        // The cutoff is keepDays before now, and rows whose fstarttime is earlier are eligible;
        // e.g. keepDays 60 selects everything started more than 60 days ago.
        Date lastTime =  this.calcBeforeTime(keepDays);
        // 单据转换或者反写日志
        SqlBuilder sqlBuilder = new SqlBuilder();
        SqlParameter paramStartTime = new SqlParameter("", Types.DATE, lastTime);
        // A null or empty logType omits the type filter, so the pass covers every log type.
        if (StringUtils.isEmpty(logType)) {
            sqlBuilder.append("select fid from t_botp_log where fstarttime < ?"
                    , new Object[] { paramStartTime });
        } else {
            SqlParameter paramLogType = new SqlParameter("", Types.CHAR, logType);
            sqlBuilder.append("select fid from t_botp_log where fstarttime < ? and flogtype = ?"
                    , new Object[] { paramStartTime, paramLogType });
        }
        // Stops reading after BATCH_SIZE rows, so one query yields at most 100000 ids.
        ResultSetHandler<List<Long>> action = new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet rs) throws SQLException {
                List<Long> logList = new ArrayList<>(10);
                int size = 0;
                while (rs.next()) {
                    logList.add(rs.getLong("fid"));
                    if (++size >= BATCH_SIZE) {
                        break;
                    }
                }
                return logList;
            }
        };
        DBRoute dbRoute = new DBRoute(dbRouteKey);
        // The same query is re-run on each pass, and because the previous batch was deleted it
        // returns the next rows. At most MAX_BATCH passes run, so one call removes up to 200000
        // rows and anything older waits for the next scheduled run.
        for (int count = 0; count < MAX_BATCH; ) {
            count++;
            List<Long> logs = DB.query(dbRoute, sqlBuilder, action);
            // An empty result means nothing older than the cutoff remains, so the loop ends early.
            if (CollectionUtils.isEmpty(logs)) {
                break;
            }
            this.deleteLog(dbRouteKey, new HashSet<>(logs));
        }
    }

    /**
     * 清理推日志
     * @param dbRouteKey 数据库key
     */
    private void clearPushLogs(String dbRouteKey) {
        // Uses the same cutoff as the typed P pass, but leaves the whole deletion by time and type
        // to BOTPLogService.delete, with no batch cap here.
        Date lastTime =  this.calcBeforeTime(normalKeepDays);
        // 删除推日志
        BOTPLogService service = new BOTPLogService();
        service.delete(dbRouteKey, lastTime, "P");
    }

    /**
     * 清理写值日志
     * @param dbRouteKey 数据库key
     */
    private void clearWriteValueLogs(String dbRouteKey) {
        // Counterpart of clearPushLogs for type V logs.
        Date lastTime =  this.calcBeforeTime(normalKeepDays);
        // 删除写值日志
        BOTPLogService service = new BOTPLogService();
        service.delete(dbRouteKey, lastTime, "V");
    }

    /**
     * 清理反写完成日志和反写明细日志
     * @param dbRouteKey 数据库key
     */
    private void clearWriteFinishLogs(String dbRouteKey) {
        // F rows are read with fttableid and fparentid because their parent ids are deleted in the
        // database route of the target entity named by fttableid, which may differ from
        // dbRouteKey.
        Date lastTime =  this.calcBeforeTime(normalKeepDays);
        // 反写完成日志
        SqlParameter paramStartTime = new SqlParameter("", Types.DATE, lastTime);
        SqlParameter paramLogType = new SqlParameter("", Types.CHAR, "F");
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid, fttableid, fparentid from t_botp_log where fstarttime < ? and flogtype = ?"
                , new Object[] { paramStartTime, paramLogType });
        ResultSetHandler<List<BOTPLog>> action = new ResultSetHandler<List<BOTPLog>>() {
            @Override
            public List<BOTPLog> handle(ResultSet rs) throws SQLException {
                List<BOTPLog> logList = new ArrayList<>(10);
                int size = 0;
                while (rs.next()) {
                    BOTPLog log = new BOTPLog();
                    log.setId(rs.getLong("fid"));
                    log.setTTableId(rs.getLong("fttableid"));
                    log.setParentId(rs.getLong("fparentid"));
                    logList.add(log);
                    if (++size >= BATCH_SIZE) {
                        break;
                    }
                }
                return logList;
            }
        };
        DBRoute dbRoute = new DBRoute(dbRouteKey);
        // Batching mirrors clearLogs: at most two passes of up to 100000 rows each.
        for (int count = 0; count < MAX_BATCH;) {
            count++;
            List<BOTPLog> logs = DB.query(dbRoute, sqlBuilder, action);
            if (logs.isEmpty()) {
                break;
            }
            // 按照被写值的目标单实体，找出所属的目标单数据库
            Map<Long, List<BOTPLog>> logsByTT = new HashMap<>();
            for (BOTPLog log : logs) {
                // Groups the batch by target table id, so each target's metadata is loaded once
                // per pass.
                logsByTT.computeIfAbsent(log.getTTableId(), s -> new ArrayList<>()).add(log);
            }
            // 循环按照被写值的单据实体来删除
            for (Map.Entry<Long , List<BOTPLog>> entry : logsByTT.entrySet()) {
                // The try wraps one target table at a time: a metadata failure for one group is
                // logged and skips only that group, whose F rows stay and are selected again on
                // the next pass or run.
                try {
                // 得到反写完成日志Id，和反写明细日志Id集合
                Set<Long> wfLogIds = new HashSet<>(logs.size());
                Set<Long> wbLogIds = new HashSet<>(logs.size());
                for (BOTPLog log : entry.getValue()) {
                    wfLogIds.add(log.getId());
                    // Parent ids go into a Set, so F rows that share a parent lead to a single
                    // delete for it.
                    wbLogIds.add(log.getParentId());
                }
                // 获取被写值的单据信息（数据库Key）
                Long ttableId = entry.getKey();
                // TableDefine gives the entity number, and that entity's main type supplies the
                // target database route key.
                TableDefine tableDefine = EntityMetadataCache.loadTableDefine(ttableId);
                // Parent rows are deleted in the target database first and the F rows in
                // dbRouteKey afterwards.
                MainEntityType mainType = EntityMetadataCache.getDataEntityType(tableDefine.getEntityNumber());
                // 删除同单据的反写明细日志
                this.deleteLog(mainType.getDBRouteKey(), wbLogIds);
                // 最后删除反写完成日志
                this.deleteLog(dbRouteKey, wfLogIds);
                } catch (Throwable exp) {
                    LOG.error(exp);
                }
            }
        }
    }

    /**
     * 删除指定ids的日志
     * @param dbRouteKey 数据库Key
     * @param ids 日志Id列表
     */
    private void deleteLog(String dbRouteKey, Set<Long> ids) {
        // Null or empty input returns at once, so callers may pass empty sets.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        // 1000个分一批删除
        List<List<Long>> batchList = ListUtils.partition(new ArrayList<>(ids), 1000);
        BOTPLogService service = new BOTPLogService();
        for (List<Long> idList : batchList) {
            // Each chunk is deleted on its own; a failed chunk is logged and the rest still run,
            // so a call may delete only part of the ids.
            try {
                service.delete(dbRouteKey, idList.toArray(new Long[0]));
            } catch (Throwable e) {
                LOG.error(e);
            }
        }
    }

    /**
     * 清理跟单记录
     * @param dbRouteKey 数据库Key
     */
    private void clearTrackerLogs(String dbRouteKey) {
        // Tracking records (type T) use the normal retention days.
        Date lastTime =  this.calcBeforeTime(normalKeepDays);
        SqlParameter paramStartTime = new SqlParameter("", Types.DATE, lastTime);
        SqlParameter paramLogType = new SqlParameter("", Types.CHAR, "T");
        // 查找跟单记录的Id
        SqlBuilder sqlBuilder = new SqlBuilder();
        // This is a left join and the WHERE clause tests only t1, so every t1 row of type T older
        // than the cutoff is returned. A t1 row repeats when several t2 rows match, and the Set
        // collapses the repeats.
        sqlBuilder.append("select t1.fid from t_botp_log t1 left join t_botp_log t2 on (t1.fid = t2.fparentid"
                + " and t2.fid = 0) where t1.fstarttime < ? and t1.flogtype = ?"
                , new Object[] { paramStartTime, paramLogType });
        // 删除找到的跟单记录日志
        ResultSetHandler<Set<Long>> action = new ResultSetHandler<Set<Long>>() {
            @Override
            public Set<Long> handle(ResultSet rs) throws SQLException {
                Set<Long> idSet = new HashSet<>(16);
                // size counts rows, not distinct ids, so repeated rows can leave a batch with
                // fewer than BATCH_SIZE ids.
                int size = 0;
                while (rs.next()) {
                    idSet.add(rs.getLong("fid"));
                    if (++size >= BATCH_SIZE) {
                        break;
                    }
                }
                return idSet;
            }
        };
        DBRoute dbRoute = new DBRoute(dbRouteKey);
        // Same two-pass cap as clearLogs; each pass queries again after the previous batch was
        // deleted.
        for (int count = 0; count < MAX_BATCH;) {
            count++;
            Set<Long> tcLogIds = DB.query(dbRoute, sqlBuilder, action);
            if (tcLogIds.isEmpty()) {
                break;
            }
            // 删除跟单记录
            this.deleteLog(dbRouteKey, tcLogIds);
        }
    }

    /**
     * 计算beforeDays前的日子
     * @param beforeDays 计算多少天前的日期
     * @return beforeDays前的日子
     */
    private Date calcBeforeTime(int beforeDays) {
        // Reads the clock on each call rather than using currTime, so each pass's cutoff follows
        // the moment the pass starts; e.g. beforeDays 10 gives the instant exactly 10 days
        // earlier.
        return DateUtils.addDays(new Date(), -beforeDays);
    }
}
