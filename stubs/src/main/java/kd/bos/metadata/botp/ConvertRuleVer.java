// Stand-in for the host platform's class: keeps a version (the XML) of saved conversion rules.
package kd.bos.metadata.botp;

import java.util.List;

public class ConvertRuleVer {

    public static void saveAsVer(List<ConvertRuleMetadata> rules) {
        ConvertRuleTemplate template = new ConvertRuleTemplate();
        for (ConvertRuleMetadata rule : rules) {
            host.Rules.saveVersion(rule.getId(), template.buildDiffXml(rule, null, false));
        }
    }
}
