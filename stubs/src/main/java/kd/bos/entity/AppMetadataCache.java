// Stand-in for the host platform's class: the business apps, from the run's data ("apps": {number: {"id"}}).
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

public class AppMetadataCache {

    /** The app of a number, or null. */
    public static AppInfo getAppInfo(String appNumber) {
        JSONObject app = host.Platform.section("apps").getJSONObject(appNumber);
        if (app == null) {
            return null;
        }
        AppInfo info = new AppInfo();
        info.setId(app.getString("id"));
        info.setNumber(appNumber);
        return info;
    }
}
