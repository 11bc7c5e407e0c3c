// Stand-in for the host platform's class: reads a list's rows (from the entity's table or stored rows) by its query, as fresh copies.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.QueryBuilder;

public class ListDataProvider {
    private QueryBuilder queryBuilder = new QueryBuilder();
    private MainEntityType entityType;

    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    private List<DynamicObject> rows() {
        // Rows come from host.Platform.query over the run's stored rows, not from a database query
        // as in the platform's provider.
        return host.Platform.query(queryBuilder.getEntityType(), queryBuilder.getFilters());
    }

    public DynamicObjectCollection getData(int start, int end) {
        DynamicObjectCollection out = new DynamicObjectCollection(queryBuilder.getReturnEntityType(), null);
        List<DynamicObject> rows = rows();
        for (int i = start; i < Math.min(end, rows.size()); i++) {
            DynamicObject copy = new DynamicObject(rows.get(i).getDataEntityType());
            copy.getValues().putAll(rows.get(i).getValues());
            out.add(copy);
        }
        return out;
    }

    public int getRealCount() {
        return rows().size();
    }

    public int getMaxCount() {
        return getRealCount();
    }
}
