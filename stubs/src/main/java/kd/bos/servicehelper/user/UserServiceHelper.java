// Stand-in for the host platform's class: user settings; the theme colour from the run's user ("themeColor").
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

public class UserServiceHelper {

    public static Map<String, Object> getUserThemeNumAndVerNew(long userId) {
        Map<String, Object> theme = new HashMap<>();
        theme.put("color", host.Platform.section("user").getString("themeColor"));
        return theme;
    }
}
