// Stand-in for the host platform's class: runs a bill operation on given or stored bills: save stores, submit (from A) and audit (from B) move the bill status field and store, delete removes; the data section "caSign" (entity -> op keys) names operations that want a CA signature first.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

import host.Converts;
import host.Journal;
import host.Platform;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;

/**
 * Runs an operation on bills passed in or looked up by key, logging each missing key as an error.
 * An op listed under the entity in "caSign" fails with needSign unless signCallbackFlag is "true".
 * Delete removes the bill. Submit needs status A and sets B. Audit needs B and sets C. Any other
 * op saves.
 */
public class OperationServiceHelper {

    public static OperationResult executeOperate(String opKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        return run(opKey, entityNumber, Arrays.asList(dataEntities), new ArrayList<>(), option);
    }

    public static OperationResult executeOperate(String opKey, String entityNumber, Object[] pkIds, OperateOption option) {
        List<DynamicObject> bills = new ArrayList<>();
        List<Object> missing = new ArrayList<>();
        for (Object pk : pkIds) {
            DynamicObject bill = Platform.find(entityNumber, pk);
            if (bill == null) {
                missing.add(pk);
            } else {
                bills.add(bill);
            }
        }
        return run(opKey, entityNumber, bills, missing, option);
    }

    private static OperationResult run(String opKey, String entityNumber, List<DynamicObject> bills,
            List<Object> missing, OperateOption option) {
        OperationResult result = new OperationResult();
        result.setBillCount(bills.size() + missing.size());
        JSONArray signed = Platform.section("caSign").getJSONArray(entityNumber);
        if (signed != null && signed.contains(opKey) && !"true".equals(option.getVariableValue("signCallbackFlag"))) {
            result.setSuccess(false);
            result.setNeedSign(true);
            result.setMessage("操作需要CA签名。");
            Journal.log("operation %s on %s: %s", opKey, entityNumber, result);
            return result;
        }
        for (Object pk : missing) {
            error(result, pk, "数据不存在，可能已被删除。");
        }
        String status = Converts.statusField(Platform.entity(entityNumber));
        for (DynamicObject bill : bills) {
            String current = status == null ? null : bill.getString(status);
            if ("delete".equals(opKey)) {
                Platform.delete(entityNumber, bill.getPkValue());
            } else if ("submit".equals(opKey) && status != null && !"A".equals(current)) {
                error(result, bill.getPkValue(), "只有暂存的单据才能提交。");
                continue;
            } else if ("audit".equals(opKey) && status != null && !"B".equals(current)) {
                error(result, bill.getPkValue(), "只有已提交的单据才能审核。");
                continue;
            } else {
                if (status != null) {
                    bill.set(status, "submit".equals(opKey) ? "B" : "audit".equals(opKey) ? "C" : current == null ? "A" : current);
                }
                Platform.save(bill);
            }
            result.getSuccessPkIds().add(bill.getPkValue());
        }
        result.setSuccess(result.getAllErrorInfo().isEmpty());
        Journal.log("operation %s on %s: %s", opKey, entityNumber, result);
        return result;
    }

    private static void error(OperationResult result, Object pk, String message) {
        OperateErrorInfo info = new OperateErrorInfo("", ErrorLevel.Error, pk);
        info.setMessage(message);
        result.addErrorInfo(info);
    }
}
