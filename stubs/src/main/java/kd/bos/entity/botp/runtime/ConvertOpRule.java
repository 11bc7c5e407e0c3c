// Stand-in for the host platform's class: a rule offered in the push or draw dialog.
package kd.bos.entity.botp.runtime;

public class ConvertOpRule implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String ruleId;
    private String ruleName;
    private boolean visibled;
    private boolean visibledCtrl;
    private boolean drawVisibled;

    public String getRuleId() { return ruleId; }
    public void setRuleId(String ruleId) { this.ruleId = ruleId; }
    public String getRuleName() { return ruleName; }
    public void setRuleName(String ruleName) { this.ruleName = ruleName; }
    public boolean isVisibled() { return visibled; }
    public void setVisibled(boolean visibled) { this.visibled = visibled; }
    public boolean isVisibledCtrl() { return visibledCtrl; }
    public void setVisibledCtrl(boolean visibledCtrl) { this.visibledCtrl = visibledCtrl; }
    public boolean isDrawVisibled() { return drawVisibled; }
    public void setDrawVisibled(boolean drawVisibled) { this.drawVisibled = drawVisibled; }
}
