// Stand-in for the host platform's class: a rule condition: a formula with a filter condition.
package kd.bos.entity.botp;

import kd.bos.entity.filter.FilterCondition;

public class CRCondition extends CRFormula {
    private static final long serialVersionUID = 1L;
    private FilterCondition filterCondition;

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }
}
