// Stand-in for the host platform's class: the current user and account, from the run's "user" data.
package kd.bos.context;

import com.alibaba.fastjson.JSONObject;

import kd.bos.lang.Lang;

/**
 * One shared instance serves every thread and reads the run's user section on each call, instead
 * of a per-request context.
 */
public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    private JSONObject user() {
        return host.Platform.section("user");
    }

    public long getCurrUserId() {
        Long id = user().getLong("id");
        return id == null ? 0L : id;
    }

    public String getUserId() {
        return String.valueOf(getCurrUserId());
    }

    public String getAccountId() {
        return user().getString("accountId");
    }

    public Lang getLang() {
        return Lang.get();
    }

    public String getClient() {
        return user().getString("client") == null ? "web" : user().getString("client");
    }

    public String getLoginIP() {
        return user().getString("loginIP");
    }
}
