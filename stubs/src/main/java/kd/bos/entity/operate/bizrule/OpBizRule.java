// Stand-in for the host platform's class: a business rule of an operation: its key, type and parameter JSON.
package kd.bos.entity.operate.bizrule;

public class OpBizRule {
    private String key;
    private String ruleType;
    private String parameter;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
