// Stand-in for the host platform's class: a write-back rule as metadata: the rule element with its developer and inheritance.
package kd.bos.metadata.botp;

import kd.bos.entity.botp.WriteBackRuleElement;

public class WriteBackRuleMetadata extends AbstractRuleMetadata {
    private WriteBackRuleElement ruleElement = new WriteBackRuleElement();

    @Override
    public WriteBackRuleElement getRuleElement() { return ruleElement; }
    public void setRuleElement(WriteBackRuleElement ruleElement) { this.ruleElement = ruleElement; }

    @Override
    public String getModelType() {
        return "WriteBackRuleModel";
    }

    public DesignWriteBackRuleMeta convertToDesignMeta(String xml) {
        DesignWriteBackRuleMeta design = new DesignWriteBackRuleMeta();
        toDesign(design, xml);
        design.setSourceEntityNumber(ruleElement.getSourceEntityNumber());
        design.setTargetEntityNumber(ruleElement.getTargetEntityNumber());
        design.setCustStatus(ruleElement.getCustStatus());
        return design;
    }

    public void convertFromDesignMeta(DesignWriteBackRuleMeta design) {
        fromDesign(design);
    }
}
