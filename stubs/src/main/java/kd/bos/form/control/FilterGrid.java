// Stand-in for the host platform's class: a filter grid: the columns it offers and the condition the user
// entered; a row on a column it doesn't offer is refused.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import host.Journal;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;

public class FilterGrid extends Control {
    private List<Map<String, Object>> filterColumns = new ArrayList<>();
    private String entityNumber;
    private FilterCondition condition = new FilterCondition();

    public void setFilterColumns(List<Map<String, Object>> columns) {
        filterColumns = columns;
        List<String> shown = new ArrayList<>();
        for (Map<String, Object> col : columns) {
            shown.add(col.get("fieldName") + ":" + col.get("caption"));
        }
        Journal.log("filter grid %s columns %s", key, shown);
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void SetValue(FilterCondition condition) {
        this.condition = condition;
        Journal.log("filter grid %s condition %s", key, JSON.toJSONString(condition.getFilterRow()));
    }

    /** The user enters the filter rows (JSON of SimpleFilterRow); a new row gets an id and the user's ISV. */
    public void enter(String rowsJson) {
        List<SimpleFilterRow> rows = JSON.parseArray(rowsJson, SimpleFilterRow.class);
        for (SimpleFilterRow row : rows) {
            if (filterColumns.stream().noneMatch(c -> row.getFieldName().equals(c.get("fieldName")))) {
                throw new IllegalArgumentException("filter grid " + key + " offers no field " + row.getFieldName());
            }
            if (row.getIsv() == null) {
                row.setIsv(host.Platform.section("user").getString("isv"));
            }
            if (row.getId() == null) {
                row.setId(String.valueOf(host.Platform.newId()));
            }
        }
        condition = new FilterCondition();
        condition.getFilterRow().addAll(rows);
    }

    public FilterGridState getFilterGridState() {
        return new FilterGridState(condition);
    }

    /** What the grid holds. */
    public static class FilterGridState {
        private final FilterCondition filterCondition;

        public FilterGridState(FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
