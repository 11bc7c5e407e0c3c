// Stand-in for the host platform's interface: asks the client to sign (CA) an operation's data and runs the operation again with the signature.
package kd.bos.ca;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ClientCallback;
import kd.bos.form.IFormView;
import kd.bos.form.SignCallbackLisenter;

public interface ISignOperateCallback {

    ISignOperateCallback beforeSign(IFormView view, SignCallbackLisenter listener, OperateOption option,
            ClientCallback.SignClientType clientType, String status);

    OperationResult sign(OperationResult result);
}
