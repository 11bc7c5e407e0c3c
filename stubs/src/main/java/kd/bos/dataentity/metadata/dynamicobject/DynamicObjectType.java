// Stand-in for the host platform's class: the type of a DynamicObject.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class DynamicObjectType extends DataEntityType {

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        super(name);
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public void registerProperty(IDataEntityProperty property) {
        if (property instanceof DynamicProperty) {
            ((DynamicProperty) property).setParent(this);
        }
        properties.add(property);
    }
}
