// Part of the host example (a stand-in for the host platform): the rule stores, seeded from the run's data.
// "convertRules" and "writeBackRules" are lists of rules, each the JSON of its rule element (ConvertRuleElement,
// WriteBackRuleElement) with, beside it, the metadata values it needs: isv, parentId, masterId, inheritPath,
// devType, bizappId. Items of the rule without an "isv" take the rule's. Loads give fresh copies.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.metadata.botp.AbstractRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleMetadata;

public class Rules {
    private static final Map<String, JSONObject> CONVERT = new LinkedHashMap<>();
    private static final Map<String, JSONObject> WRITE_BACK = new LinkedHashMap<>();
    private static final Map<String, List<String>> VERSIONS = new LinkedHashMap<>();
    private static final Map<String, List<String>> META_LOGS = new LinkedHashMap<>();

    /** Forgets the stored rules and takes the data's. */
    public static void load(JSONObject data) {
        CONVERT.clear();
        WRITE_BACK.clear();
        VERSIONS.clear();
        META_LOGS.clear();
        seed(data.getJSONArray("convertRules"), CONVERT);
        seed(data.getJSONArray("writeBackRules"), WRITE_BACK);
    }

    private static void seed(JSONArray rules, Map<String, JSONObject> store) {
        if (rules != null) {
            for (Object o : rules) {
                JSONObject rule = (JSONObject) o;
                RuleXml.fillIsv(rule, rule.getString("isv"));
                store.put(rule.getString("id"), rule);
            }
        }
    }

    // ---------------------------------------------------------------- conversion rules

    public static ConvertRuleMetadata loadConvert(String id) {
        JSONObject rule = id == null ? null : CONVERT.get(id);
        if (rule == null) {
            return null;
        }
        ConvertRuleMetadata meta = rule.toJavaObject(ConvertRuleMetadata.class);
        meta.setRuleElement(rule.toJavaObject(ConvertRuleElement.class));
        return meta;
    }

    /** The rules of a bill pair (a null number matches every bill), in the order stored. */
    public static List<ConvertRuleMetadata> convertRules(String source, String target) {
        List<ConvertRuleMetadata> list = new ArrayList<>();
        for (JSONObject rule : CONVERT.values()) {
            if ((source == null || source.equals(rule.getString("sourceEntityNumber")))
                    && (target == null || target.equals(rule.getString("targetEntityNumber")))) {
                list.add(loadConvert(rule.getString("id")));
            }
        }
        return list;
    }

    public static void saveConvert(ConvertRuleMetadata meta) {
        CONVERT.put(meta.getId(), toJson(meta, meta.getRuleElement()));
        Journal.log("rule saved " + meta.getId() + " " + meta.getName());
    }

    public static void deleteConvert(String id) {
        if (CONVERT.remove(id) != null) {
            Journal.log("rule deleted " + id);
        }
    }

    /** Stores a rule's default flag; a default rule makes the other rules of its pair not default. */
    public static void saveConvertDefault(ConvertRuleMetadata meta) {
        JSONObject rule = CONVERT.get(meta.getId());
        if (rule == null) {
            return;
        }
        boolean def = meta.getRuleElement().isDefRule();
        if (def) {
            for (JSONObject other : CONVERT.values()) {
                if (Objects.equals(other.getString("sourceEntityNumber"), rule.getString("sourceEntityNumber"))
                        && Objects.equals(other.getString("targetEntityNumber"), rule.getString("targetEntityNumber"))) {
                    other.put("defRule", false);
                }
            }
        }
        rule.put("defRule", def);
    }

    /** Keeps a version (the rule's XML) of each rule. */
    public static void saveVersion(String id, String xml) {
        VERSIONS.computeIfAbsent(id, k -> new ArrayList<>()).add(xml);
    }

    /** Keeps a metadata log entry (the rule's XML) of a rule. */
    public static void addMetaLog(String id, String xml) {
        META_LOGS.computeIfAbsent(id, k -> new ArrayList<>()).add(xml);
    }

    /** The ids among the given that have a metadata log entry. */
    public static List<String> metaLogIds(List<String> ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            if (META_LOGS.containsKey(id)) {
                list.add(id);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- write-back rules

    public static WriteBackRuleMetadata loadWriteBack(String id) {
        JSONObject rule = id == null ? null : WRITE_BACK.get(id);
        if (rule == null) {
            return null;
        }
        WriteBackRuleMetadata meta = rule.toJavaObject(WriteBackRuleMetadata.class);
        meta.setRuleElement(rule.toJavaObject(WriteBackRuleElement.class));
        return meta;
    }

    public static void saveWriteBack(WriteBackRuleMetadata meta) {
        WRITE_BACK.put(meta.getId(), toJson(meta, meta.getRuleElement()));
        Journal.log("write-back rule saved " + meta.getId() + " " + meta.getName());
    }

    /** A rule as stored: its element's JSON with the metadata values beside it. */
    private static JSONObject toJson(AbstractRuleMetadata meta, Object element) {
        JSONObject rule = RuleXml.json(element);
        JSONObject values = RuleXml.json(meta);
        values.remove("ruleElement");
        rule.putAll(values);
        RuleXml.fillIsv(rule, meta.getIsv());
        return rule;
    }
}
