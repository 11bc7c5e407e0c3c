// Stand-in for the host platform's class: reads and writes metadata of a model type through its binder.
package kd.bos.metadata.dao;

import kd.bos.metadata.domainmodel.DomainModelBinder;

public class MetadataSerializer {
    private final String modelType;
    private final DomainModelBinder binder = new DomainModelBinder();

    public MetadataSerializer(String modelType) {
        this.modelType = modelType;
    }

    public String getModelType() {
        return modelType;
    }

    public DomainModelBinder getBinder() {
        return binder;
    }
}
