// Stand-in for the host platform's interface: an entity type with its properties.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    LocaleString getDisplayName();

    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();

    IDataEntityType getParent();

    String getAlias();

    String getDBRouteKey();
}
