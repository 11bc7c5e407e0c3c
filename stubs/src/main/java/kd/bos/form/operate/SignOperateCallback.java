// Stand-in for the host platform's class: CA signing of an operation: opens the platform's signing form (bos_casign, waits to be closed) for the view and gives the result back unchanged.
package kd.bos.form.operate;

import kd.bos.ca.ISignOperateCallback;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ClientCallback;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.SignCallbackLisenter;

public class SignOperateCallback implements ISignOperateCallback {
    private IFormView view;
    private String status;

    @Override
    public ISignOperateCallback beforeSign(IFormView view, SignCallbackLisenter listener, OperateOption option,
            ClientCallback.SignClientType clientType, String status) {
        this.view = view;
        this.status = status;
        return this;
    }

    @Override
    public OperationResult sign(OperationResult result) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("bos_casign");
        p.getOpenStyle().setShowType(ShowType.Modal);
        p.setCustomParam("status", status);
        view.showForm(p);
        return result;
    }
}
