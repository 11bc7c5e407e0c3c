// Stand-in for the host platform's class: writes conversion rules to the rule store.
package kd.bos.metadata.botp;

public class ConvertRuleWriter {

    public static void save(ConvertRuleMetadata meta) {
        host.Rules.saveConvert(meta);
    }

    public static void saveDefaultStatus(ConvertRuleMetadata meta) {
        host.Rules.saveConvertDefault(meta);
    }
}
