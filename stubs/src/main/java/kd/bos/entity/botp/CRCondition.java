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
    public String getFilterString() { return filterString; }
    public void setFilterString(String filterString) { this.filterString = filterString; }
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }

    @JSONField(serialize = false)
    public FilterCondition getFilterCondition() {
        return filterString == null || filterString.isEmpty() ? null
                : SerializationUtils.fromJsonString(filterString, FilterCondition.class);
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterString = filterCondition == null ? null : SerializationUtils.toJsonString(filterCondition);
    }
}
