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
        throw new IllegalArgumentException("service " + cls.getName() + " is not offered by the host example");
    }
}
