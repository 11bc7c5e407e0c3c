// Stand-in for the host platform's class: a bill's parameters as an object (a property per key of the run's "billParameters" of the bill).
package kd.bos.param;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class ParameterReader {

    public static DynamicObject getBillParameter(String formId) {
        Map<String, Object> values = SystemParamServiceHelper.loadBillParameterObjectFromCache(formId);
        MainEntityType type = new MainEntityType(formId + "_param");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            FieldProp p = e.getValue() instanceof Boolean ? new BooleanProp() : new TextProp();
            p.setName(e.getKey());
            type.registerProperty(p);
        }
        DynamicObject params = new DynamicObject(type);
        params.getValues().putAll(values);
        return params;
    }
}
