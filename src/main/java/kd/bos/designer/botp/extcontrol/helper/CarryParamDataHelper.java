/*
 * Reads the factory control settings of a conversion route (the botp_control_settings data the
 * factory developer keeps per source and target bill): whether other developers may create new rules
 * on the route, whether a new rule carries the controlled parts of a factory rule, and the must-input
 * extension-control elements (as JSON) every rule of the route is checked against when saved.
 */
package kd.bos.designer.botp.extcontrol.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CarryParamDataHelper {

    /**
     * 出厂控制设置的实体标识
     */
    public static final String ENTITY_CONTROL_SETTINGS = "botp_control_settings";

    /**
     * 转换路线的出厂控制设置，没有时为null
     */
    public DynamicObject loadData(String sourceBill, String targetBill) {
        QFilter[] filters = new QFilter[] { new QFilter("fsourcebill", "=", sourceBill),
                new QFilter("ftargetbill", "=", targetBill) };
        return BusinessDataServiceHelper.loadSingleFromCache(ENTITY_CONTROL_SETTINGS, "fsourcebill,ftargetbill,"
                + "fenablenew,fenablecarry,fmustinputjson", filters);
    }

    /**
     * 必录控制元素的JSON
     */
    public String getMustInputJson(DynamicObject data) {
        return data.getString("fmustinputjson");
    }
}
