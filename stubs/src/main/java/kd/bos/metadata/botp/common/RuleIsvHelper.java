// Stand-in for the host platform's class: the developer (ISV) of the current user, from the run's data
// ("user": {"isv"}), and whether it is the factory developer (the data's "factoryIsv").
package kd.bos.metadata.botp.common;

public class RuleIsvHelper {

    /** The user's ISV; "" when the data gives none. */
    public static String getUserIsv() {
        String isv = host.Platform.section("user").getString("isv");
        return isv == null ? "" : isv;
    }

    public static boolean isKindeeIsv() {
        String factory = host.Platform.data().getString("factoryIsv");
        return factory != null && !factory.isEmpty() && factory.equals(getUserIsv());
    }
}
