// Stand-in for the host platform's class: hands out platform services by interface; the product settings
// read the fields each form hides from the run's "hiddenFields" (form id -> field names).
package kd.bos.service;

import kd.bos.product.ProductSettingService;

public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> cls) {
        if (cls == ProductSettingService.class) {
            ProductSettingService s = formId -> {
                com.alibaba.fastjson.JSONArray a = host.Platform.section("hiddenFields").getJSONArray(formId);
                return a == null ? null : a.toJavaList(String.class);
            };
            return (T) s;
        }
        if (cls == kd.bos.mservice.sysparam.SystemParamService.class) {
            kd.bos.mservice.sysparam.SystemParamService s = key -> host.Platform.section("publicParameters").get(key);
            return (T) s;
        }
        if (cls == kd.bos.log.api.ILogService.class) {
            kd.bos.log.api.ILogService s = logs -> {
                for (kd.bos.log.api.AppLogInfo log : logs) {
                    host.Journal.log("operation log %s %s: %s", log.getBizObjID(), log.getOpName(), log.getOpDescription());
                }
            };
            return (T) s;
        }
        if (cls == kd.bos.service.metadata.MetadataLogService.class) {
            return (T) new kd.bos.service.metadata.MetadataLogService() {
                public java.util.List<String> queryMetaIds(java.util.List<String> metaIds) {
                    return host.Rules.metaLogIds(metaIds);
                }

                public void addBotpMetaLog(String metaId, String metaNumber, String xml, int logType, long logId,
                        String bizappId, String remark) {
                    host.Rules.addMetaLog(metaId, xml);
                    host.Journal.log("metadata log %s %s type %s: %s", metaNumber, metaId, logType, remark);
                }
            };
        }
        throw new IllegalArgumentException("service " + cls.getName() + " is not offered by the host example");
    }
}
