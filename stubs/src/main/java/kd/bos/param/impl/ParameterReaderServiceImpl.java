// Stand-in for the host platform's class: reads parameters; custom parameters come from the run's "customParams".
package kd.bos.param.impl;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.param.CustomParam;

public class ParameterReaderServiceImpl {

    /** The asked custom parameters that are set, by key. */
    public Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        JSONObject all = host.Platform.section("customParams");
        Map<String, String> map = new HashMap<>();
        for (String key : param.getSearchKeySet()) {
            if (all.containsKey(key)) {
                map.put(key, all.getString(key));
            }
        }
        return map;
    }
}
