// Stand-in for the host platform's class: what a running conversion task leaves by task id: its arguments (JSON) and its result.
package kd.bos.entity.botp.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConvertOpProgressCache {
    private static final Map<String, String> ARGS = new ConcurrentHashMap<>();
    private static final Map<String, ConvertOperationResult> RESULTS = new ConcurrentHashMap<>();

    public static void setConvertArgs(String taskId, String argsJson) {
        ARGS.put(taskId, argsJson);
    }

    public static String getConvertArgs(String taskId) {
        return ARGS.get(taskId);
    }

    public static void setCacheOperateResult(String taskId, ConvertOperationResult result) {
        RESULTS.put(taskId, result);
    }

    public static ConvertOperationResult getCacheOperateResult(String taskId) {
        return RESULTS.get(taskId);
    }

    public static void clearCache(String taskId) {
        ARGS.remove(taskId);
        RESULTS.remove(taskId);
    }
}
