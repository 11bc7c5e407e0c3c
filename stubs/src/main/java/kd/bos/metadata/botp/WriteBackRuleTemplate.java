// Stand-in for the host platform's class: blank write-back rules, rules to and from JSON, and to and from their XML (see host.RuleXml).
package kd.bos.metadata.botp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.LocaleString;

public class WriteBackRuleTemplate {

    /** A new rule: a new id, a default name, no bills. */
    public WriteBackRuleMetadata CreateBlankRule() {
        WriteBackRuleMetadata meta = new WriteBackRuleMetadata();
        meta.setId(String.valueOf(host.Platform.newId()));
        meta.setName(new LocaleString("新反写规则"));
        return meta;
    }

    public String serializeToJSONString(WriteBackRuleMetadata meta, Object option) {
        return JSON.toJSONString(meta, SerializerFeature.DisableCircularReferenceDetect);
    }

    public WriteBackRuleMetadata deserializeFromJSONString(String json, Object option) {
        return JSON.parseObject(json, WriteBackRuleMetadata.class);
    }

    /** The rule's XML; with a parent only what differs from the parent's rule. */
    public String buildDiffXml(WriteBackRuleMetadata meta, WriteBackRuleMetadata parent, boolean withLocale) {
        return host.RuleXml.build(meta, meta == null ? null : meta.getRuleElement(),
                parent == null ? null : parent.getRuleElement());
    }

    /** The rule of an XML, put over the parent's rule when given; the ISV, when given, is the rule's. */
    public WriteBackRuleMetadata getMetadata(String xml, WriteBackRuleMetadata parent, String isv) {
        return host.RuleXml.parse(xml, parent == null ? null : parent.getRuleElement(), isv, WriteBackRuleMetadata.class);
    }
}
