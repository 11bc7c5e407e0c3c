// Stand-in for the host platform's class: reads write-back rules from the rule store.
package kd.bos.metadata.botp;

import java.util.ArrayList;
import java.util.List;

public class WriteBackRuleReader {

    /** The rule of an id, or null. */
    public WriteBackRuleMetadata loadMeta(String ruleId, boolean withParent) {
        return host.Rules.loadWriteBack(ruleId);
    }

    /** The rules of the ids the store has, in the order given. */
    public List<WriteBackRuleMetadata> loadMetas(List<String> ruleIds, boolean withParent, boolean onlyEnabled) {
        List<WriteBackRuleMetadata> list = new ArrayList<>();
        for (String id : ruleIds) {
            WriteBackRuleMetadata meta = host.Rules.loadWriteBack(id);
            if (meta != null && (!onlyEnabled || meta.getRuleElement().isEnabled())) {
                list.add(meta);
            }
        }
        return list;
    }
}
