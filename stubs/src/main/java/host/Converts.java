// Part of the host example (a stand-in for the host platform): the conversion runtime around the engine
// (kd.bos.servicehelper.botp.ConvertServiceHelper): the push and draw operations that open the dialog
// botp_convertop, the unsaved targets of a push by cache page id, the source bills a draw locked, the last bill
// and rule each user chose, and the "all" buttons of the convert result page (botp_convertresult).
// A bill's push/draw operation takes its settings from the entity's "operations": {"push": {...}} (fields of
// ConvertOpParameter, e.g. "mustSelectRule": true, "defTargetBill", "defRuleId").
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.LastBillRuleRecord;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.botp.batchop.BatchCallOperation;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class Converts {
    private static final Map<String, DynamicObject> TARGETS = new HashMap<>();
    private static final Map<String, Set<String>> LOCKS = new HashMap<>();
    private static final Map<String, LastBillRuleRecord> LAST = new LinkedHashMap<>();

    public static void reset() {
        TARGETS.clear();
        LOCKS.clear();
        LAST.clear();
    }

    /** The push operation of a list (its selected rows) or a bill, or the draw operation of an open bill. */
    public static void open(FormView view, String opKey) {
        boolean list = view instanceof ListView;
        String entity = list ? ((ListView) view).getBillFormId() : view.getEntityId();
        JSONObject ops = Platform.section("entities").getJSONObject(entity).getJSONObject("operations");
        JSONObject settings = ops == null ? null : ops.getJSONObject(opKey);
        ConvertOpParameter p = settings == null ? new ConvertOpParameter() : settings.toJavaObject(ConvertOpParameter.class);
        p.setOpType("draw".equals(opKey) ? ConvertOpType.Draw : ConvertOpType.Push);
        p.setEntityNumber(entity);
        p.setAppId(Platform.entity(entity).getAppId());
        p.setBills(ConvertMetaServiceHelper.loadConvertBills(entity, p.getOpType()));
        if (list) {
            p.getSelectedRows().addAll(((ListView) view).getSelectedRows());
        } else if (p.getOpType() == ConvertOpType.Draw) {
            p.setTargetBillPageId(view.getPageId());
        } else {
            p.getSelectedRows().add(new ListSelectedRow(view.getModel().getPKValue()));
        }
        FormShowParameter show = new FormShowParameter();
        show.setFormId("botp_convertop");
        show.getOpenStyle().setShowType(ShowType.Modal);
        show.setCustomParam("opparam", SerializationUtils.toJsonString(p));
        view.showForm(show);
    }

    /** Keeps an unsaved target under a new cache page id: the page that opens it shows that bill. */
    public static String cacheTarget(DynamicObject target) {
        String pageId = Forms.newPageId();
        TARGETS.put(pageId, target);
        return pageId;
    }

    public static DynamicObject target(String pageId) {
        return TARGETS.get(pageId);
    }

    public static void lock(String entity, Collection<?> billIds) {
        for (Object id : billIds) {
            LOCKS.computeIfAbsent(entity, k -> new HashSet<>()).add(String.valueOf(id));
        }
        Journal.log("data mutex on %s %s", entity, billIds);
    }

    public static void unlock(String entity, Collection<?> billIds) {
        for (Object id : billIds) {
            LOCKS.getOrDefault(entity, new HashSet<>()).remove(String.valueOf(id));
        }
        Journal.log("data mutex released on %s %s", entity, billIds);
    }

    public static boolean isLocked(String entity, Object billId) {
        return LOCKS.getOrDefault(entity, new HashSet<>()).contains(String.valueOf(billId));
    }

    /** The record of a user's last choice in the dialog of a bill and op type (a blank one when none). */
    public static LastBillRuleRecord lastBillRule(long userId, String entity, String opType) {
        LastBillRuleRecord record = LAST.get(userId + "/" + entity + "/" + opType);
        if (record == null) {
            record = new LastBillRuleRecord();
            record.setUserId(userId);
            record.setEntityNumber(entity);
            record.setOpType(opType);
        }
        return record;
    }

    public static void keepLastBillRule(LastBillRuleRecord record) {
        LAST.put(record.getUserId() + "/" + record.getEntityNumber() + "/" + record.getOpType(), record);
    }

    /** The bill status field of a bill type (A saved, B submitted, C audited), or null. */
    public static String statusField(MainEntityType type) {
        String name = type instanceof BillEntityType ? ((BillEntityType) type).getBillStatus() : null;
        name = name == null ? "billstatus" : name;
        return type.getProperties().containsKey(name) ? name : null;
    }

    /** The main org field of a bill type: its first org field, or null. */
    public static String orgField(MainEntityType type) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof OrgProp) {
                return p.getName();
            }
        }
        return null;
    }

    /**
     * An "all" button of the convert result page: runs an operation on the page's target bills in batches
     * (BatchCallOperation): the unsaved ones as objects, the stored ones by id. Progress restarts in the page cache.
     */
    public static OperationResult batchOperate(FormView page, String opKey, int batchSize) throws Exception {
        FormShowParameter p = page.getFormShowParameter();
        String entity = p.getCustomParam("targetentitynumber");
        List<DynamicObject> unsaved = new ArrayList<>();
        List<Long> stored = new ArrayList<>();
        for (Object id : (List<?>) p.getCustomParam("targetbillids")) {
            stored.add(Long.valueOf(id.toString()));
        }
        for (Object pageId : (List<?>) p.getCustomParam("cachepageids")) {
            DynamicObject target = TARGETS.get(pageId.toString());
            if (target.getPkValue() == null) {
                unsaved.add(target);
            } else {
                stored.add(Long.valueOf(target.getPkValue().toString()));
            }
        }
        page.getPageCache().remove("progress");
        page.getPageCache().remove("current" + opKey + "Count");
        return new BatchCallOperation(page, opKey, Lists.partition(unsaved, batchSize), Lists.partition(stored, batchSize),
                (BillEntityType) Platform.entity(entity), unsaved.size() + stored.size(), false, null).call();
    }
}
