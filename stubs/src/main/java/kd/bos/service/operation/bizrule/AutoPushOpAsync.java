// Stand-in for the host platform's class: the AutoPush business rule of an operation: pushes the bills to the rule's target bill (its rule, or every enabled rule of the pair for "@all") and saves the targets; one error per bill not converted and per target not saved.
package kd.bos.service.operation.bizrule;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.bizrule.OpBizRule;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.metadata.entity.operation.PushAndSaveParameter;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class AutoPushOpAsync {
    private OpBizRule bizRule;
    private Map<String, Object> operateMeta;
    private OperateOption option;
    private MainEntityType billEntityType;
    private DynamicObject[] dataEntities;

    public void setBizRule(OpBizRule bizRule) {
        this.bizRule = bizRule;
    }

    public void setOperateMeta(Map<String, Object> operateMeta) {
        this.operateMeta = operateMeta;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void setBillEntityType(MainEntityType billEntityType) {
        this.billEntityType = billEntityType;
    }

    public void setDataEntities(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public OperationResult excuteAutoPush(DynamicObject[] bills) {
        PushAndSaveParameter parameter = SerializationUtils.fromJsonString(bizRule.getParameter(), PushAndSaveParameter.class);
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber(billEntityType.getName());
        args.setTargetEntityNumber(parameter.getTargetBill());
        if (parameter.getRuleId() == null || "@all".equals(parameter.getRuleId())) {
            for (ConvertRuleElement rule : ConvertMetaServiceHelper.loadRules(args.getSourceEntityNumber(), args.getTargetEntityNumber())) {
                args.getRuleIds().add(rule.getId());
            }
        } else {
            args.setRuleId(parameter.getRuleId());
        }
        for (DynamicObject bill : bills) {
            args.getSelectedRows().add(new ListSelectedRow(bill.getPkValue()));
        }
        ConvertOperationResult pushed = ConvertServiceHelper.push(args);
        OperationResult result = new OperationResult();
        result.setBillCount(bills.length);
        for (SourceBillReport report : pushed.getBillReports()) {
            if (!report.isFullSuccess()) {
                OperateErrorInfo error = new OperateErrorInfo("", ErrorLevel.Error, report.getBillId());
                error.setMessage(report.getMessage());
                result.addErrorInfo(error);
            }
        }
        List<DynamicObject> unsaved = pushed.loadTargetDataObjects(null,
                (BillEntityType) EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber()));
        if (!unsaved.isEmpty()) {
            result.mergeOperateResult(OperationServiceHelper.executeOperate("save", args.getTargetEntityNumber(),
                    unsaved.toArray(new DynamicObject[0]), option == null ? OperateOption.create() : option));
            result.setBillCount(bills.length);
        }
        result.setSuccess(result.getAllErrorInfo().isEmpty());
        return result;
    }
}
