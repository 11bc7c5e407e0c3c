// Stand-in for the host platform's class: JSON to objects.
package kd.bos.kdtx.common.util;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    public static Object parseJson(String json, Class<?> cls) {
        return JSON.parseObject(json, cls);
    }
}
