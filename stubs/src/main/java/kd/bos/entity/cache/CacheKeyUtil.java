// Stand-in for the host platform's class: the parts of cache keys; the account is the current user's.
package kd.bos.entity.cache;

public class CacheKeyUtil {

    public static String getAcctId() {
        return kd.bos.context.RequestContext.get().getAccountId();
    }
}
