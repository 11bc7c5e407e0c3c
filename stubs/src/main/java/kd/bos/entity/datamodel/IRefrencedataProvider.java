// Stand-in for the host platform's interface: fills the referenced (base data) values of loaded objects.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IRefrencedataProvider {

    void fillReferenceData(Object[] dataEntitys, IDataEntityType type);
}
