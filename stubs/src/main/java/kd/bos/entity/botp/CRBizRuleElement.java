// Stand-in for the host platform's class: one business rule of a conversion rule.
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.LocaleString;

public class CRBizRuleElement {
    private String id;
    private LocaleString description = new LocaleString();
    private String isv;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public LocaleString getDescription() { return description; }
    public void setDescription(LocaleString description) { this.description = description; }
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }
}
