// Stand-in for the host platform's class: the binder of the DC serializers: the known data entity types.
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder {
    private final boolean onlyDbProperty;
    private final List<IDataEntityType> dataEntityTypes;

    public ListDcxmlBinder(boolean onlyDbProperty, List<IDataEntityType> dataEntityTypes) {
        this.onlyDbProperty = onlyDbProperty;
        this.dataEntityTypes = dataEntityTypes;
    }

    public List<IDataEntityType> getDataEntityTypes() {
        return dataEntityTypes;
    }
}
