// Stand-in for the host platform's class: a rule condition: a formula with a filter, the filter kept as its JSON.
package kd.bos.entity.botp;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;

public class CRCondition extends CRFormula {
    private static final long serialVersionUID = 1L;
    private String id;
    private String description;
    private boolean enabled = true;
    private String filterString;
    private String isv;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    /** The filter as read or set, kept so that changes made to it show in the filter string. */
    private transient FilterCondition filterCondition;

    public String getFilterString() {
        return filterCondition == null ? filterString : SerializationUtils.toJsonString(filterCondition);
    }

    public void setFilterString(String filterString) {
        this.filterString = filterString;
        this.filterCondition = null;
    }
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }

    @JSONField(serialize = false)
    public FilterCondition getFilterCondition() {
        if (filterCondition == null && filterString != null && !filterString.isEmpty()) {
            filterCondition = SerializationUtils.fromJsonString(filterString, FilterCondition.class);
        }
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterString = filterCondition == null ? null : SerializationUtils.toJsonString(filterCondition);
        this.filterCondition = filterCondition;
    }
}
