// Stand-in for the host platform's class: permission checks: a user holds the permission items the run's
// data gives ("user": {"permissions": [permission item ids]}).
package kd.bos.servicehelper.permission;

import com.alibaba.fastjson.JSONArray;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        JSONArray items = host.Platform.section("user").getJSONArray("permissions");
        return items != null && items.contains(permItemId);
    }
}
