// Stand-in for the host platform's class: what a filter builder works on: the entity, the condition and its options.
package kd.bos.entity.filter;

import java.util.List;

import kd.bos.entity.MainEntityType;

public class FilterBuilderParameter {
    private final MainEntityType mainType;
    private final FilterCondition filterCondition;
    private boolean checkInput;
    private List<String> filterFields;

    public FilterBuilderParameter(MainEntityType mainType, FilterCondition filterCondition) {
        this.mainType = mainType;
        this.filterCondition = filterCondition;
    }

    public MainEntityType getMainType() { return mainType; }
    public FilterCondition getFilterCondition() { return filterCondition; }

    public FilterBuilderParameter setCheckInput(boolean checkInput) {
        this.checkInput = checkInput;
        return this;
    }

    public FilterBuilderParameter setFilterFields(List<String> filterFields) {
        this.filterFields = filterFields;
        return this;
    }
}
