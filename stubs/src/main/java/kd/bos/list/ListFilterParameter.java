// Stand-in for the host platform's class: the filters a list opens with.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private List<QFilter> qFilters = new ArrayList<>();
    private QFilter filter;
    private String selectEntity;

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilter(QFilter qFilter) {
        qFilters.clear();
        if (qFilter != null) {
            qFilters.add(qFilter);
        }
    }

    /** A filter in its serialized form (as a conversion's draw filter comes). */
    public void setQFilter(String qFilter) {
        setQFilter(qFilter == null ? null : (QFilter) kd.bos.dataentity.serialization.SerializationUtils.deSerializeFromBase64(qFilter));
    }

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public void setSelectEntity(String selectEntity) {
        this.selectEntity = selectEntity;
    }
}
