// Stand-in for the host platform's class: the platform's custom parameters, from the run's "customParams".
package kd.bos.util.botp;

public class CustomParamsUtil {

    /** A custom parameter as a boolean; false when unset. */
    public static boolean getBooleanCusParams(String key) {
        return host.Platform.section("customParams").getBooleanValue(key);
    }
}
