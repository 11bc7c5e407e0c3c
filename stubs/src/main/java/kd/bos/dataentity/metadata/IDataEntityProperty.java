// Stand-in for the host platform's interface: one property of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    LocaleString getDisplayName();

    Class<?> getPropertyType();

    IDataEntityType getParent();

    String getAlias();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);
}
