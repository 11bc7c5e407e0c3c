/*
 * Task of the background push job: pushes with the args it was given and saves every target bill the
 * push left unsaved. Its custom data tells whether all went well, how many target bills were saved and
 * the conversion's or the save's message.
 */
package kd.bos.form.plugin.botp.jobtask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class PushAndSaveTask extends AbstractTask {
    public static final String PARAM_PUSHARGS = "pushargs";

    @Override
    public void execute(RequestContext rc, Map<String, Object> params) throws KDException {
        // Reads back the push args that BackgroundTaskManager stored under PARAM_PUSHARGS. The
        // value must be the JSON string that SerializationUtils.toJsonString made from a PushArgs,
        // since it is cast to String and rebuilt as that class.
        PushArgs args = SerializationUtils.fromJsonString((String) params.get(PARAM_PUSHARGS), PushArgs.class);
        // Progress goes to 10 before the push, to 60 once it returns and to 100 only after the
        // custom data is sent, so the job form never shows done before the result is there.
        feedbackProgress(10);
        ConvertOperationResult result = ConvertServiceHelper.push(args);
        feedbackProgress(60);
        boolean success = result.isSuccess();
        String message = result.getMessage();
        // The count starts with the target bill ids the push itself reports. Bills the push built
        // but left unsaved are added only after the save below.
        int saved = result.getTargetBillIds().size();
        BillEntityType targetType = (BillEntityType) EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber());
        // These are the target bills the push left unsaved, loaded against the target bill type.
        // When the list is empty no save runs, and the push's own success and message stand.
        List<DynamicObject> unsaved = result.loadTargetDataObjects(null, targetType);
        if (!unsaved.isEmpty()) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("botptag_of_datasource", String.valueOf(true));
            OperationResult saveResult = OperationServiceHelper.executeOperate("save", args.getTargetEntityNumber(),
                    unsaved.toArray(new DynamicObject[0]), option);
            // The overall result holds only if both push and save succeed. For example, the push
            // reports 2 ids and leaves 3 unsaved, and the save succeeds for 2 of them: success is
            // false, the count is 4, and the message becomes the save result's text.
            success = success && saveResult.isSuccess();
            saved += saveResult.getSuccessPkIds().size();
            message = saveResult.isSuccess() ? message : saveResult.toString();
        }
        Map<String, Object> data = new HashMap<>();
        // Every value is sent as a string, the boolean and the count included.
        data.put("success", String.valueOf(success));
        data.put("targetbillcount", String.valueOf(saved));
        data.put("message", message);
        feedbackCustomdata(data);
        feedbackProgress(100);
    }
}
