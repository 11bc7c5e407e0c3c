// Stand-in for the host platform's class: the data entity type of a Java class (named by the class).
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class OrmUtils {

    public static IDataEntityType getDataEntityType(Class<?> cls) {
        return new DataEntityType(cls.getSimpleName());
    }
}
