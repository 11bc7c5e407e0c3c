// Stand-in for the host platform's class: the app group (gray release) of this process: the run's "appGroup", if any.
package kd.bos.entity.gray;

public class AppGroupUtils {

    public static String getCurrentAppGroup() {
        return host.Platform.data().getString("appGroup");
    }
}
