/*
 * Runs one operation on converted target bills given as objects, ids or both, and merges the two
 * results. The options suppress warnings and interaction and mark the data as coming from BOTP.
 * Before the call, a lazily created ConvertResultAttachment and then the facade's
 * beforeDoOperation each get to add to these options. When the result asks for a CA signature, the
 * signing callback takes over with this object as listener and null is returned. The follow-up
 * call with signCallback set passes the client's signing result back in the options.
 */
package kd.bos.form.plugin.botp;

import kd.bos.ca.ISignOperateCallback;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ClientCallback;
import kd.bos.form.ClientMethodResult;
import kd.bos.form.IFormView;
import kd.bos.form.SignCallbackEvent;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.plugin.botp.batchop.OpStatus;
import kd.bos.service.botp.facade.ConvertResultFormEditFacade;
import kd.bos.servicehelper.operation.OperationServiceHelper;

@Deprecated
public class CommonDoOperation implements SignCallbackLisenter {
    private ConvertResultFormEditFacade convertFormEditFacade = ConvertResultFormEditFacade.getInstance();
    private ConvertResultAttachment attachment;

    /**
     * Returns null when signing is needed or when billObjs and billIds are both null.
     */
    public OperationResult batchCallOpService(IFormView view, BillEntityType mainType, String opKey, OpStatus status,
            DynamicObject[] billObjs, Object[] billIds, boolean signCallback, SignCallbackEvent evt) {
        String targetEntityNumber = mainType.getName();
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("isStrict", String.valueOf(false));
        // 忽略警告，不弹交互界面
        operateOption.setVariableValue("ignorewarn", String.valueOf(true));
        operateOption.setVariableValue("ignoreinteraction", String.valueOf(true));
        operateOption.setVariableValue("botptag_of_datasource", String.valueOf(true));
        operateOption.setVariableValue("currbizappid", view.getFormShowParameter().getAppId());
        // The attachment is built once per instance from the first view passed and is reused for
        // later calls.
        this.getAttachment(view).setAttachmentOption(operateOption);
        if (signCallback) {
            // evt must be non-null when signCallback is true; its result is serialized to JSON and
            // its clear text is passed as it is.
            ClientMethodResult ret = evt.getResult();
            operateOption.setVariableValue("signCallbackFlag", String.valueOf(true));
            operateOption.setVariableValue("signFirstSave", String.valueOf(false));
            operateOption.setVariableValue("signResult", SerializationUtils.toJsonString(ret.getResult()));
            operateOption.setVariableValue("clearResult", evt.getClearText());
        }
        // Called after every option is set, so the facade also sees the signing flags.
        this.convertFormEditFacade.beforeDoOperation(view.getPageCache(), operateOption);
        OperationResult opResult = null;
        if (billObjs != null) {
            opResult = OperationServiceHelper.executeOperate(opKey, targetEntityNumber, billObjs, operateOption);
        }
        if (billIds != null) {
            OperationResult operationResult =
                    OperationServiceHelper.executeOperate(opKey, targetEntityNumber, billIds, operateOption);
            // If only ids were given, their result is used as is; if objects were also given, the
            // id result is merged into the object result; a null id result changes nothing.
            if (opResult == null && operationResult != null) {
                opResult = operationResult;
            } else if (operationResult != null) {
                opResult.mergeOperateResult(operationResult);
            }
        }
        // 需要CA签名
        if (opResult != null && !opResult.isSuccess() && opResult.isNeedSign()) {
            ISignOperateCallback signOperateCallback = TypesContainer
                    .createInstance("kd.bos.form.operate.SignOperateCallback");
            // status.toString() is passed to beforeSign. A failure that should be shown is
            // displayed on the view here, because the caller receives only null.
            opResult = signOperateCallback.beforeSign(view, this, operateOption, ClientCallback.SignClientType.Secondry, status.toString()).sign(opResult);

            if (!opResult.isSuccess() && opResult.isShowMessage()) {
                view.showOperationResult(opResult, opKey);
            }
            return null;
        }
        return opResult;
    }

    private ConvertResultAttachment getAttachment(IFormView view) {
        if (this.attachment == null) {
            this.attachment = new ConvertResultAttachment(view);
        }
        return this.attachment;
    }
}
