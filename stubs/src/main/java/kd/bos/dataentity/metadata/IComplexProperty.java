// Stand-in for the host platform's interface: a property referring to another entity.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {

    IDataEntityType getComplexType();
}
