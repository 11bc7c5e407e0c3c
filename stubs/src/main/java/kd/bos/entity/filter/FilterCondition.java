// Stand-in for the host platform's class: a filter as the filter grid keeps it: its rows in order.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }
}
