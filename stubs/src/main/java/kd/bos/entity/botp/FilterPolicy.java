// Stand-in for the host platform's class: the data range of a conversion rule: the source filter and the advanced filter conditions.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class FilterPolicy {
    private CRCondition condition = new CRCondition();
    private List<CRCondition> conditionList = new ArrayList<>();

    public CRCondition getCondition() { return condition; }
    public void setCondition(CRCondition condition) { this.condition = condition; }
    public List<CRCondition> getConditionList() { return conditionList; }
    public void setConditionList(List<CRCondition> conditionList) { this.conditionList = conditionList; }
}
