/*
 * Bill plug-in that the convert-operation dialog adds by class name to a target bill that rows were drawn
 * into. The source bills the draw locked are kept in the bill's page cache (source entity number -> bill
 * ids); they are released when the bill is saved or its page is released.
 */
package kd.bos.form.plugin.botp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public class ReleaseConvertDataMutexPlugin extends AbstractFormPlugin {
    private static final String CACHEKEY_DATAMUTEX = "botp_convertdatamutex";

    /**
     * Adds locked source bills to those the bill's page already keeps.
     */
    public static void addConvertDataMutex(IFormView view, String srcEntityNumber, Collection<?> srcBillIds) {
        Map<String, List<Object>> mutexes = getConvertDataMutex(view);
        List<Object> billIds = mutexes.computeIfAbsent(srcEntityNumber, k -> new ArrayList<>());
        for (Object billId : srcBillIds) {
            if (!billIds.contains(billId)) {
                billIds.add(billId);
            }
        }
        view.getPageCache().put(CACHEKEY_DATAMUTEX, SerializationUtils.toJsonString(mutexes));
    }

    private static Map<String, List<Object>> getConvertDataMutex(IFormView view) {
        String json = view.getPageCache().get(CACHEKEY_DATAMUTEX);
        return StringUtils.isBlank(json) ? new LinkedHashMap<>()
                : JSON.parseObject(json, new TypeReference<LinkedHashMap<String, List<Object>>>() { });
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        if ("save".equals(e.getOperateKey()) && e.getOperationResult() != null && e.getOperationResult().isSuccess()) {
            releaseDataMutex();
        }
    }

    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        releaseDataMutex();
    }

    private void releaseDataMutex() {
        for (Map.Entry<String, List<Object>> mutex : getConvertDataMutex(getView()).entrySet()) {
            ConvertServiceHelper.releaseDataMutex(mutex.getKey(), mutex.getValue());
        }
        getPageCache().remove(CACHEKEY_DATAMUTEX);
    }
}
