// Stand-in for the host platform's class: writes write-back rules to the rule store.
package kd.bos.metadata.botp;

import java.util.HashMap;
import java.util.Map;

public class WriteBackRuleWriter {

    /** Saves the rule; the result says success and a message (blank when all went well). */
    public static Map<String, Object> save(WriteBackRuleMetadata meta) {
        host.Rules.saveWriteBack(meta);
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("message", "");
        return result;
    }
}
