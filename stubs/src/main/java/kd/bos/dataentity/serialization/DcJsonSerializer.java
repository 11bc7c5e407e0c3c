// Stand-in for the host platform's class: serializes an object into a map in the DC form: each property
// under its name with the first letter upper case ("Items").
package kd.bos.dataentity.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class DcJsonSerializer {
    private final ListDcxmlBinder binder;

    public DcJsonSerializer(ListDcxmlBinder binder) {
        this.binder = binder;
    }

    public Map<String, Object> serializeToMap(Object obj, Object option) {
        Map<String, Object> map = new LinkedHashMap<>();
        JSONObject json = JSON.parseObject(JSON.toJSONString(obj));
        for (Map.Entry<String, Object> e : json.entrySet()) {
            map.put(Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1), e.getValue());
        }
        return map;
    }
}
