// Stand-in for the host platform's class: bill parameters, from the run's "billParameters" (form id -> key -> value).
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

public class SystemParamServiceHelper {

    public static Object getBillParameter(String formId, String key) {
        return loadBillParameterObjectFromCache(formId).get(key);
    }

    public static Map<String, Object> loadBillParameterObjectFromCache(String formId) {
        Map<String, Object> params = host.Platform.section("billParameters").getJSONObject(formId);
        return params == null ? new HashMap<>() : new HashMap<>(params);
    }
}
