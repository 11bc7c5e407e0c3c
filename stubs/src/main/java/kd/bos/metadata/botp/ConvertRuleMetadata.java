// Stand-in for the host platform's class: a conversion rule as metadata: the rule element with its developer and inheritance.
package kd.bos.metadata.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.entity.botp.ConvertRuleElement;

public class ConvertRuleMetadata extends AbstractRuleMetadata {
    private ConvertRuleElement ruleElement = new ConvertRuleElement();

    @Override
    public ConvertRuleElement getRuleElement() { return ruleElement; }
    public void setRuleElement(ConvertRuleElement ruleElement) { this.ruleElement = ruleElement; }

    @Override
    public String getModelType() {
        return "ConvertRuleModel";
    }

    /** The texts kept per language: the rule's name. */
    @JSONField(serialize = false)
    public List<Map<String, ILocaleValue<?>>> getLocaleItems() {
        Map<String, ILocaleValue<?>> item = new HashMap<>();
        item.put("name", ruleElement.getName());
        List<Map<String, ILocaleValue<?>>> items = new ArrayList<>();
        items.add(item);
        return items;
    }

    public DesignConvertRuleMeta convertToDesignMeta(String xml) {
        DesignConvertRuleMeta design = new DesignConvertRuleMeta();
        toDesign(design, xml);
        design.setSourceEntityNumber(ruleElement.getSourceEntityNumber());
        design.setTargetEntityNumber(ruleElement.getTargetEntityNumber());
        design.setDefRule(ruleElement.isDefRule());
        design.setEnabled(ruleElement.isEnabled());
        return design;
    }

    public void convertFromDesignMeta(DesignConvertRuleMeta design) {
        fromDesign(design);
    }
}
