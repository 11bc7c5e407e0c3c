// Stand-in for the host platform's class: the licence's model type (the run's "licenseModelType", 0 when not given).
package kd.bos.service;

public class CoreLicenseService {

    public static int getModelType() {
        return host.Platform.data().getIntValue("licenseModelType");
    }
}
