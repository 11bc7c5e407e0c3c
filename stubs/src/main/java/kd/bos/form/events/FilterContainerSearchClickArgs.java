// Stand-in for the host platform's class: the user searched with the filter panel's values.
package kd.bos.form.events;

import java.util.Map;

public class FilterContainerSearchClickArgs {
    private final Map<String, Object> filterValues;

    public FilterContainerSearchClickArgs(Map<String, Object> filterValues) {
        this.filterValues = filterValues;
    }

    public Map<String, Object> getFilterValues() {
        return filterValues;
    }
}
