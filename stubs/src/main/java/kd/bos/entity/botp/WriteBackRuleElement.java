// Stand-in for the host platform's class: a write-back rule: the bill pair, its formulas and business rules, extension control, and its check.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;

public class WriteBackRuleElement extends AbstractRuleElement {
    private boolean normual = true;
    private String custStatus = "1";
    private List<WriteBackFormula> formulas = new ArrayList<>();
    private List<WriteBackBizRule> bizRules = new ArrayList<>();

    public WriteBackRuleElement() {
        setEnabled(true);
    }

    public boolean isNormual() { return normual; }
    public void setNormual(boolean normual) { this.normual = normual; }
    public String getCustStatus() { return custStatus; }
    public void setCustStatus(String custStatus) { this.custStatus = custStatus; }
    public List<WriteBackFormula> getFormulas() { return formulas; }
    public void setFormulas(List<WriteBackFormula> formulas) { this.formulas = formulas; }
    public List<WriteBackBizRule> getBizRules() { return bizRules; }
    public void setBizRules(List<WriteBackBizRule> bizRules) { this.bizRules = bizRules; }

    /**
     * Checks the rule against the run's bills: both bills exist, every written field is a field of the
     * source bill and every formula has an expression.
     */
    public void check(CheckPoint parent, CheckResult result) {
        CheckPoint point = new CheckPoint(parent, getName() + "(" + getId() + ")");
        MainEntityType src = host.Platform.entity(getSourceEntityNumber());
        if (src == null) {
            result.addError(point, String.format("源单%s不存在。", getSourceEntityNumber()));
        }
        if (host.Platform.entity(getTargetEntityNumber()) == null) {
            result.addError(point, String.format("目标单%s不存在。", getTargetEntityNumber()));
        }
        for (WriteBackFormula formula : formulas) {
            String key = formula.getSourceFieldKey();
            if (key == null || key.isEmpty() || (src != null && src.findProperty(key) == null)) {
                result.addError(point, String.format("反写字段%s不是源单%s的字段。", key, getSourceEntityNumber()));
            }
            if (formula.getFormula() == null || formula.getFormula().getExpression() == null
                    || formula.getFormula().getExpression().trim().isEmpty()) {
                result.addError(point, String.format("反写字段%s没有设置公式。", key));
            }
        }
    }
}
