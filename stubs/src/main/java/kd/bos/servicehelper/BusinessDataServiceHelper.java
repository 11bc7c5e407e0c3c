// Stand-in for the host platform's class: loads stored rows of the run's data.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return host.Platform.find(entityName, pk);
    }
}
