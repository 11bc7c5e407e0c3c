// Stand-in for the host platform's class: a field referring to several base data objects; each row holds
// one (fbasedataid, with its id in fbasedataid_id).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends DynamicCollectionProperty {
    private String baseEntityId;

    /** Makes the row type over the referred type. */
    public MulBasedataProp(String name, DynamicObjectType refType) {
        this.name = name;
        this.baseEntityId = refType.getName();
        DynamicObjectType row = new DynamicObjectType(name);
        BasedataProp ref = new BasedataProp();
        ref.setName("fbasedataid");
        ref.setBaseEntityId(baseEntityId);
        ref.setComplexType(refType);
        ref.setPropertyType(DynamicObject.class);
        row.registerProperty(ref);
        FieldProp id = new FieldProp();
        id.setName("fbasedataid_id");
        row.registerProperty(id);
        setItemType(row);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
