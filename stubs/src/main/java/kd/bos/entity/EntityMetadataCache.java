// Stand-in for the host platform's class: entity types of the run's data, and table definitions by table id.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.botp.runtime.TableDefine;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = host.Platform.entity(number);
        if (type == null) {
            throw new kd.bos.exception.KDBizException("entity " + number + " does not exist");
        }
        return type;
    }

    /** The type of an entity with the named fields (the example gives the whole type). */
    public static kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getSubDataEntityType(String number,
            java.util.Collection<String> properties) {
        return getDataEntityType(number);
    }

    /**
     * An operation's metadata: the entity's "operations" entry of the op key (empty when none), its business
     * rules "opbiz" each as its JSON text, as the host keeps them.
     */
    public static Map<String, Object> getDataEntityOperate(String number, String opKey) {
        JSONObject def = host.Platform.section("entities").getJSONObject(number);
        JSONObject ops = def == null ? null : def.getJSONObject("operations");
        JSONObject op = ops == null || ops.getJSONObject(opKey) == null ? new JSONObject()
                : (JSONObject) ops.getJSONObject(opKey).clone();
        if (op.get("opbiz") != null) {
            List<String> rules = new ArrayList<>();
            for (Object rule : op.getJSONArray("opbiz")) {
                rules.add(rule instanceof String ? (String) rule : JSON.toJSONString(rule));
            }
            op.put("opbiz", rules);
        }
        return op.getInnerMap();
    }

    public static TableDefine loadTableDefine(Long tableId) {
        String[] t = host.Platform.table(tableId);
        if (t == null) {
            throw new kd.bos.exception.KDBizException("table " + tableId + " does not exist");
        }
        TableDefine define = new TableDefine();
        define.setTableId(tableId);
        define.setEntityNumber(t[0]);
        define.setEntityKey(t[1]);
        return define;
    }
}
