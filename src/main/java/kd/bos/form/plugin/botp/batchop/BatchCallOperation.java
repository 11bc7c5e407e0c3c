/*
 * Runs a bill operation over pre-split batches of bill objects or bill ids on a shared thread
 * pool, merges the per-batch results into one, and reports progress through the form's page cache.
 * call() picks the mode from the bill parameter asyncdobatchsave: one mode submits every batch
 * first and then collects the results in order, the other waits for each batch before submitting
 * the next. Each batch task runs the operation, adds its size to a running count and publishes a
 * percentage capped at 99. call() always writes 100 at the end, so the client can read 100 as
 * finished. A failing batch becomes a failed result rather than an exception.
 */
package kd.bos.form.plugin.botp.batchop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.SignCallbackEvent;
import kd.bos.form.plugin.botp.CommonDoOperation;
import kd.bos.param.ParameterReader;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

@Deprecated
public class BatchCallOperation implements Callable<OperationResult> {
    /**
     * Resource project name passed to ResManager when loading localized messages.
     */
    private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";

    private IFormView view;
    private String opKey;
    /**
     * Object batches always run before id batches, and batch numbers in error messages count
     * across both lists in that order.
     */
    private List<List<DynamicObject>> subOpObjs;
    private List<List<Long>> subOpIds;
    private BillEntityType mainType;
    /**
     * Denominator of the progress percentage; expected to equal the number of objects and ids
     * across all batches.
     */
    private Integer totalOpObjCount;
    private boolean signCallback;
    private SignCallbackEvent evt;
    // 进度缓存
    private static final String CACHEKEY_PROGRESS = "progress";
    /**
     * Static, so batches from concurrent operations share the same pool; the 2 and 12 are passed
     * through to ThreadPools as given.
     */
    protected static ThreadPool threadPool = ThreadPools.newCachedThreadPool("BotpBatchOpThreadPool", 2, 12);

    public BatchCallOperation(IFormView view, String opKey,
                              List<List<DynamicObject>> subOpObjs, List<List<Long>> subOpIds, BillEntityType mainType,
                              Integer totalOpObjCount, boolean signCallback, SignCallbackEvent evt) {
        this.view = view;
        this.opKey = opKey;
        this.subOpObjs = subOpObjs;
        this.subOpIds = subOpIds;
        this.mainType = mainType;
        this.totalOpObjCount = totalOpObjCount;
        this.signCallback = signCallback;
        this.evt = evt;
    }

    @Override
    public OperationResult call() throws Exception {
        OperationResult mergeResult = null;
        try {
            mergeResult = isAsyncBatchEnabled() ? doAsyncBatchCallOp(subOpObjs, subOpIds)
                    : doBatchCallOp(subOpObjs, subOpIds);
            if (mergeResult != null) {
                view.getPageCache().put(opKey + "allresult", SerializationUtils.toJsonString(mergeResult));
            }
        } finally {
            view.getPageCache().put(CACHEKEY_PROGRESS, String.valueOf(100));
            view.getPageCache().saveChanges();// 通知客户端获取最新进度
        }
        return mergeResult;
    }

    /**
     * 执行批量操作
     *
     * @param subOpObjs
     * @param subOpIds
     * @return
     */
    private OperationResult doBatchCallOp(List<List<DynamicObject>> subOpObjs, List<List<Long>> subOpIds) {
        // Each batch is submitted and then waited on before the next one is submitted, so batches
        // run one at a time. The batch number is the 1-based position across both lists, e.g. the
        // first id batch after three object batches is number 4.
        List<OperationResult> batchResults = new ArrayList<>(subOpObjs.size());
        // 执行传递opObjs的操作
        for (List<DynamicObject> objs : subOpObjs) {
            Future<OperationResult> opResultFuture =
                    doAsyncBatch(view, objs.toArray(new DynamicObject[0]), null, totalOpObjCount, signCallback, evt);
            OperationResult operationResult = getFutureResult(opResultFuture, batchResults.size() + 1);
            batchResults.add(operationResult);
        }
        // 执行传递opIds的操作
        for (List<Long> ids : subOpIds) {
            Future<OperationResult> opResultFuture =
                    doAsyncBatch(view, null, ids.toArray(new Long[0]), totalOpObjCount, signCallback, evt);
            OperationResult operationResult = getFutureResult(opResultFuture, batchResults.size() + 1);
            batchResults.add(operationResult);
        }
        // 合并结果
        OperationResult mergeResult = null;
        // The first result becomes the accumulator and later ones are merged into it, so the
        // returned object is the first batch's own result; it is null when both lists are empty.
        for (OperationResult result : batchResults) {
            if (mergeResult == null) {
                mergeResult = result;
            } else {
                mergeResult.mergeOperateResult(result);
            }
        }
        return mergeResult;
    }

    /**
     * 异步执行批量操作
     *
     * @param subOpObjs
     * @param subOpIds
     * @return
     */
    private OperationResult doAsyncBatchCallOp(List<List<DynamicObject>> subOpObjs, List<List<Long>> subOpIds) {
        // All batches are submitted before any is waited on, so they may run in parallel up to the
        // pool's limits; results are still read and merged in submission order.
        List<Future<OperationResult>> batchResultFutures = new ArrayList<>(subOpObjs.size());
        // 执行传递opObjs的操作
        for (List<DynamicObject> objs : subOpObjs) {
            Future<OperationResult> opResultFuture =
                    doAsyncBatch(view, objs.toArray(new DynamicObject[0]), null, totalOpObjCount, signCallback, evt);
            batchResultFutures.add(opResultFuture);
        }
        // 执行传递opIds的操作
        for (List<Long> ids : subOpIds) {
            Future<OperationResult> opResultFuture =
                    doAsyncBatch(view, null, ids.toArray(new Long[0]), totalOpObjCount, signCallback, evt);
            batchResultFutures.add(opResultFuture);
        }
        // 合并结果
        OperationResult mergeResult = null, tempResult = null;
        for (int i = 0, size = batchResultFutures.size(); i < size; i++) {
            // Submission index plus one is the batch number used in the failure message.
            tempResult = this.getFutureResult(batchResultFutures.get(i), i + 1);
            if (mergeResult == null) {
                mergeResult = tempResult;
            } else {
                mergeResult.mergeOperateResult(tempResult);
            }
        }

        return mergeResult;
    }

    /**
     * 异步执行一个批的操作
     *
     * @param view
     * @param billObjs
     * @param billIds
     * @param totalOpObjCount
     */
    private Future<OperationResult> doAsyncBatch(final IFormView view, final DynamicObject[] billObjs,
                                                 final Object[] billIds, final int totalOpObjCount, final boolean signCallback,
                                                 final SignCallbackEvent evt) {

        return threadPool.submit(new Callable<OperationResult>() {
            @Override
            public OperationResult call() throws Exception {
                // 执行操作
                CommonDoOperation commonDoOperation = new CommonDoOperation();
                // The status passed is always OpStatus.Submit, whatever opKey is.
                OperationResult opResult = commonDoOperation.batchCallOpService(view, mainType, opKey,
                        OpStatus.Submit, billObjs, billIds, signCallback, evt);
                // 更新进度
                int length = billObjs != null ? billObjs.length : billIds.length;
                // Progress is updated only after the operation returns normally; a batch that
                // throws adds nothing to the count.
                updateAsyncBatchProgress(view, totalOpObjCount, length);

                return opResult;
            }

        });
    }

    /**
     * 更新异步批量下推的进度
     *
     * @param view
     */
    private synchronized void updateAsyncBatchProgress(IFormView view, int totalOpObjCount, int currentBatchSize) {
        // The processed count is kept under "current" + opKey + "Count" and the percentage under
        // "progress". With totalOpObjCount 10 and batches of 4, 4 and 2, the counts are 4, 8 and
        // 10 and the percentages 40.0, 80.0 and 100.0; the last is written as "99" because 100 is
        // left for call() to signal completion.
        IPageCache cache = view.getPageCache();
        String oldProgressStr = cache.get(CACHEKEY_PROGRESS);
        double oldProgress = StringUtils.isBlank(oldProgressStr) ? 0 : Double.parseDouble(oldProgressStr);
        String currentOpCountKey = "current" + opKey + "Count";
        String oldOpCountStr = cache.get(currentOpCountKey);
        int oldOpCount = StringUtils.isBlank(oldOpCountStr) ? 0 : Integer.parseInt(oldOpCountStr);
        int currentOpCount = oldOpCount + currentBatchSize;
        double progress = currentOpCount * 100d / totalOpObjCount;
        // The count is stored only when the new percentage is higher than the stored one; the
        // percentage itself is written on every call.
        if (progress > oldProgress) {
            cache.put(currentOpCountKey, String.valueOf(currentOpCount));
        }
        // 进度100表示结束
        cache.put(CACHEKEY_PROGRESS, progress < 100 ? String.valueOf(progress) : "99");
        cache.saveChanges();// 通知客户端获取最新进度
    }

    /**
     * 判断是否启用异步批量下推参数
     *
     * @return
     */
    private boolean isAsyncBatchEnabled() {
        DynamicObject billParams = ParameterReader.getBillParameter(mainType.getName());
        // The property is checked on the parameter entity before it is read, so bills whose
        // parameters lack asyncdobatchsave fall back to the sequential mode.
        return billParams != null && billParams.getDataEntityType().getProperties().containsKey("asyncdobatchsave") && billParams.getBoolean("asyncdobatchsave");
    }

    /**
     * 获取异步结果，并捕获其中异常
     *
     * @param future
     * @param batchSeq
     * @return
     */
    private OperationResult getFutureResult(Future<OperationResult> future, int batchSeq) {
        try {
            // Any Throwable from get, including the task's own exception wrapped by the Future,
            // becomes a failed result, so one failing batch does not stop the others from being
            // merged.
            return future.get();
        } catch (Throwable e) {
            String submit = ResManager.loadKDString("提交", "ConvertResultFormEdit_8", BOS_BOTP_FORMPLUGIN, new Object[0]);
            String audit = ResManager.loadKDString("审核", "ConvertResultFormEdit_18", BOS_BOTP_FORMPLUGIN, new Object[0]);
            return buildExceptionResult(
                    String.format(ResManager.loadKDString("下推结果全部%1$s时，第%2$d批数据的%1$s失败：%3$s", "ConvertResultFormEdit_35",
                            BOS_BOTP_FORMPLUGIN, new Object[0]), opKey.equals("submit") ? submit : audit, batchSeq,
                            e.getMessage()),
                    e);
        }
    }

    /**
     * Only success=false and the message are set on the result; the throwable is not recorded.
     */
    private OperationResult buildExceptionResult(String msg, Throwable e) {
        OperationResult result = new OperationResult();
        result.setSuccess(false);
        result.setMessage(msg);
        return result;
    }
}
