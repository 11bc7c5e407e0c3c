// Stand-in for the host platform's class: the business rules a conversion rule runs on the target bill.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class BizRulePolicy {
    private List<CRBizRuleElement> actions = new ArrayList<>();

    public List<CRBizRuleElement> getActions() { return actions; }
    public void setActions(List<CRBizRuleElement> actions) { this.actions = actions; }
}
