// Stand-in for the host platform's interface: an open form: its model, controls, page cache and child forms.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    String getEntityId();

    String getFormId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    IFormView getParentView();

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    Object getReturnData();

    void close();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setStatus(kd.bos.bill.OperationStatus status);

    kd.bos.bill.OperationStatus getStatus();

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showMessage(String message);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showOperationResult(OperationResult result);

    void showOperationResult(OperationResult result, String operateName);

    void sendFormAction(IFormView view);

    void cacheFormShowParameter();

    void invokeOperation(String operateKey);

    <T> T getService(Class<T> cls);

    void activate();
}
