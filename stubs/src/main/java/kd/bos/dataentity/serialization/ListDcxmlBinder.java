// Stand-in for the host platform's class: the binder of the DC serializers; the stand-in serializer
// writes beans as JSON and needs none of its settings.
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder {
    public ListDcxmlBinder(boolean onlyDbProperty, List<IDataEntityType> dataEntityTypes) {
    }
}
