/*
 * Handles a business event by running automatic push on the selected bills. handleEvent builds the
 * parameters with AutoPushParamBuilder and loads the bills named by the id list, selecting only
 * the primary key and bill number fields. It then runs every AutoPush rule whose key matches the
 * event's push key on those bills. If any error messages were collected, it throws one
 * KDBizException joining them. The builder is kept in a field between these steps, so an instance
 * holds state from the event it last handled.
 */
package kd.bos.form.plugin.botp.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.operate.bizrule.OpBizRule;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.bizrule.AutoPushOpAsync;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description: 转单自动下推事件处理插件
 *
 */
public class BotpAutoPushEvtPlugin implements IEventServicePlugin {
    private static final Log log = LogFactory.getLog(BotpAutoPushEvtPlugin.class);
    private AutoPushParamBuilder autoPushParamBuilder;
    private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";

    @Override
    public Object handleEvent(KDBizEvent evt) {
        // Throws before anything is loaded when the event or its parameters are incomplete.
        autoPushParamBuilder = AutoPushParamBuilder.create().withKDBizEvent(evt);
        DynamicObject[] dynamicObjects = getDynamicObjects();
        List<OperateErrorInfo> operateErrorInfos = excuteAutoPush(dynamicObjects);
        doError(operateErrorInfos);
        // Returns null on success; failure is reported only by exception.
        return null;
    }

    private void doError(List<OperateErrorInfo> operateErrorInfos) {
        if (CollectionUtils.isNotEmpty(operateErrorInfos)) {
            StringBuilder sb = new StringBuilder();
            for (OperateErrorInfo errorInfo : operateErrorInfos) {
                // Messages are concatenated with no separator.
                sb.append(errorInfo.getMessage());
            }
            String errMsg = sb.toString();
            if (StringUtils.isNotBlank(errMsg)) {
                throw new KDBizException(errMsg);
            }
        }
    }

    private List<OperateErrorInfo> excuteAutoPush(DynamicObject[] dynamicObjects) {
        List<OperateErrorInfo> operateErrorInfos = new ArrayList<>(16);
        // Once more than 200 errors have been collected, the list is cut to the first 200 and
        // later rules' errors are dropped, but those rules still run. Example: 150 and then 120
        // errors give 270, trimmed to 200, and a third rule's errors are not added.
        boolean recordLog = true;
        for (OpBizRule rule : autoPushParamBuilder.getOpBizRuleList()) {
            // Rules with a different key are skipped; when the builder has no autoPushKey, no rule
            // matches and nothing is pushed.
            if (!rule.getKey().equals(autoPushParamBuilder.getAutoPushKey())) {
                continue;
            }
            AutoPushOpAsync autoPushOpAction = new AutoPushOpAsync();
            autoPushOpAction.setBizRule(rule);
            autoPushOpAction.setOperateMeta(autoPushParamBuilder.getOperateMetaMap());
            autoPushOpAction.setOption(autoPushParamBuilder.getOperateOption());
            autoPushOpAction.setBillEntityType(autoPushParamBuilder.getMainEntityType());
            // The same bill array is set on the action and also passed to the push call.
            autoPushOpAction.setDataEntities(dynamicObjects);
            OperationResult operationResult = autoPushOpAction.excuteAutoPush(dynamicObjects);
            if (recordLog) {
                operateErrorInfos.addAll(operationResult.getAllErrorInfo());
                if (operateErrorInfos.size() > 200) {
                    operateErrorInfos = operateErrorInfos.subList(0, 200);
                    recordLog = false;
                }
            }
        }
        return operateErrorInfos;
    }


    private DynamicObject[] getDynamicObjects() {
        if (autoPushParamBuilder == null) {
            throw new KDBizException(
                    ResManager.loadKDString("参数构建器不能为空。", "BotpAutoPushEvtPlugin_0"
                            , BOS_BOTP_FORMPLUGIN, new Object[0]));
        }

        ISimpleProperty primaryKey = autoPushParamBuilder.getMainEntityType().getPrimaryKey();
        if (primaryKey == null) {
            throw new KDBizException(
                    ResManager.loadKDString("主键属性不能为空。", "BotpAutoPushEvtPlugin_1"
                            , BOS_BOTP_FORMPLUGIN, new Object[0]));
        }

        String billIdsStr = autoPushParamBuilder.getBillIdsStr();
        if (StringUtils.isBlank(billIdsStr)) {
            throw new KDBizException(
                    ResManager.loadKDString("billIdsStr 参数不能为空。", "BotpAutoPushEvtPlugin_2"
                            , BOS_BOTP_FORMPLUGIN, new Object[0]));
        }

        List<Object> ids = new ArrayList<>();
        try {
            // For string keys the split pieces are used as written, with no trimming and empty
            // entries kept. Other key types are trimmed, blanks are removed and the rest are
            // parsed as long, so "1, 2,,3" gives 1, 2 and 3.
            if (primaryKey instanceof VarcharProp) {
                ids = Arrays.asList(billIdsStr.split(","));
            } else {
                ids = Arrays.stream(billIdsStr.split(","))
                        .map(String::trim)
                        .filter(StringUtils::isNotBlank)
                        .map(Long::parseLong)
                        .collect(Collectors.toList());
            }
        } catch (NumberFormatException e) {
            // Any piece that is not a valid long, such as "12a", aborts the whole request with a
            // localized message.
            throw new KDBizException(
                    ResManager.loadKDString("ID格式不正确，请确认传入的是合法的数值型ID。", "BotpAutoPushEvtPlugin_3"
                            , BOS_BOTP_FORMPLUGIN, new Object[0]));
        }

        // 根据实体类型获取单据编号
        String billNo = "";
        // Only bill entity types supply a bill number field; for other types only the primary key
        // is selected.
        if (autoPushParamBuilder.getMainEntityType() instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType) autoPushParamBuilder.getMainEntityType();
            billNo = billEntityType.getBillNo();
        }

        StringBuilder selectFieldsBuilder = new StringBuilder(primaryKey.getName());
        if (StringUtils.isNotBlank(billNo)) {
            selectFieldsBuilder.append(",").append(billNo);
        }

        String selectFields = selectFieldsBuilder.toString();

        // 查询数据
        QFilter[] qFilters = new QFilter[]{
                new QFilter(primaryKey.getName(), "in", ids)
        };

        // Loads only the primary key and, when present, the bill number of each matching bill.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                autoPushParamBuilder.getMainEntityType().getName(),
                selectFields,
                qFilters
        );

        // No match raises an error; when only some ids match, the push proceeds with the bills
        // that were found.
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            throw new KDBizException(
                    ResManager.loadKDString("根据id未查询到单据数据。", "BotpAutoPushEvtPlugin_4"
                            , BOS_BOTP_FORMPLUGIN, new Object[0]));
        }
        return dynamicObjects;
    }

}
