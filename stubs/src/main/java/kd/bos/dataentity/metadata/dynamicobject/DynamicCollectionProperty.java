// Stand-in for the host platform's class: a property holding rows of another type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
    protected DynamicObjectType itemType;

    public DynamicCollectionProperty() {
        propertyType = DynamicObjectCollection.class;
    }

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        this();
        this.name = name;
        this.itemType = itemType;
    }

    @Override
    public IDataEntityType getItemType() {
        return itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }
}
