// Stand-in for the host platform's class: blank conversion rules, and rules to and from their XML (see host.RuleXml).
package kd.bos.metadata.botp;

import kd.bos.dataentity.entity.LocaleString;

public class ConvertRuleTemplate {

    /** A new rule: a new id, a default name, no bills, not enabled. */
    public ConvertRuleMetadata CreateBlankRule() {
        ConvertRuleMetadata meta = new ConvertRuleMetadata();
        meta.setId(String.valueOf(host.Platform.newId()));
        meta.setName(new LocaleString("新转换规则"));
        return meta;
    }

    /** The rule's XML; with a parent only what differs from the parent's rule. */
    public String buildDiffXml(ConvertRuleMetadata meta, ConvertRuleMetadata parent, boolean withLocale) {
        return host.RuleXml.build(meta, meta == null ? null : meta.getRuleElement(),
                parent == null ? null : parent.getRuleElement());
    }

    /** The rule of an XML, put over the parent's rule when given; the ISV, when given, is the rule's. */
    public ConvertRuleMetadata getMetadata(String xml, ConvertRuleMetadata parent, String isv) {
        return host.RuleXml.parse(xml, parent == null ? null : parent.getRuleElement(), isv, ConvertRuleMetadata.class);
    }
}
