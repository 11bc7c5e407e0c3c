// Stand-in for the host platform's class: the stored (design) form of a conversion rule: its bill pair, switches and data XML.
package kd.bos.metadata.botp;

import kd.bos.metadata.DesignMeta;

public class DesignConvertRuleMeta extends DesignMeta {
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private boolean defRule;
    private boolean enabled;

    public String getSourceEntityNumber() { return sourceEntityNumber; }
    public void setSourceEntityNumber(String sourceEntityNumber) { this.sourceEntityNumber = sourceEntityNumber; }
    public String getTargetEntityNumber() { return targetEntityNumber; }
    public void setTargetEntityNumber(String targetEntityNumber) { this.targetEntityNumber = targetEntityNumber; }
    public boolean isDefRule() { return defRule; }
    public void setDefRule(boolean defRule) { this.defRule = defRule; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
