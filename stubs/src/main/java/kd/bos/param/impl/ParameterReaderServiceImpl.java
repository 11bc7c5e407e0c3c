// Stand-in for the host platform's class: reads custom system parameters, from the run's "customParameters" (key -> value).
package kd.bos.param.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;

public class ParameterReaderServiceImpl {

    public Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        Map<String, String> values = new HashMap<>();
        for (String key : param.getKeys()) {
            Object v = host.Platform.section("customParameters").get(key);
            if (v != null) {
                values.put(key, v.toString());
            }
        }
        return values;
    }
}
