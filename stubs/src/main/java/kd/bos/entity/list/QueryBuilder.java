// Stand-in for the host platform's class: what a list queries: entity type and filters.
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class QueryBuilder {
    private MainEntityType entityType;
    private QFilter[] filters = new QFilter[0];

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public DynamicObjectType getReturnEntityType() {
        return entityType;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
