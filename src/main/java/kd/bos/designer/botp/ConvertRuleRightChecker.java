/*
 * Checks the current user's permission on conversion rules: whether the user holds a permission item
 * (new, copy, save, delete...) on the rule list of the given app.
 */
package kd.bos.designer.botp;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class ConvertRuleRightChecker {
    /**
     * 转换规则列表的实体标识
     */
    private static final String BOTP_CRLIST = "botp_crlist";

    public static boolean hasRight(String appId, String permItemId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, BOTP_CRLIST,
                permItemId);
    }
}
