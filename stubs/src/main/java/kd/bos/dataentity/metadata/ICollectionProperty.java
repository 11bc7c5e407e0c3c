// Stand-in for the host platform's interface: a property holding rows of another entity type.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {

    IDataEntityType getItemType();
}
