// Stand-in for the host platform's class: in single-organization mode (the run's "singleOrg": true) the
// organization fields are hidden.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.OrgProp;

public class SingleOrgContextHelper {

    public static boolean isFieldNeedHide(IDataEntityProperty prop) {
        return host.Platform.data().getBooleanValue("singleOrg") && prop instanceof OrgProp;
    }
}
