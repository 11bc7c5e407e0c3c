// Stand-in for the host platform's class: whether a data object meets a filter condition, its rows taken
// left to right with their and/or logic.
package kd.bos.svc.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;

public class SvcConditionMatcher {

    public static boolean isMatchFilterConditions(FilterCondition condition, DynamicObject data) {
        Boolean result = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            String op = row.getCompareType();
            Object value = "in".equals(op) ? row.getValue() : row.getValue().isEmpty() ? null : row.getValue().get(0);
            boolean holds = new QFilter(row.getFieldName(), op, value).test(data);
            result = result == null ? holds : "1".equals(row.getLogic()) ? result || holds : result && holds;
        }
        return result == null || result;
    }
}
