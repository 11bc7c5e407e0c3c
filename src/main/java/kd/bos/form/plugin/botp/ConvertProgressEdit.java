/*
 * The progress form (botp_convertprogress) of a push or draw that runs on the dialog's thread pool. It
 * opens modal with the run's task id; its progress bar asks ConvertOpProgressCache for the run's result,
 * and once the result is there the form returns the task id to the dialog and closes. The dialog then
 * reads the args and result by that id.
 */
package kd.bos.form.plugin.botp;

import java.util.EventObject;
import java.util.UUID;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgressListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ConvertProgressEdit extends AbstractFormPlugin implements ProgressListener {
    public static final String FormId_ConvertProgress = "botp_convertprogress";
    private static final String KEY_PROGRESSBAR = "progressbarap";
    private static final String CUSTPARAM_TASKID = "taskid";

    public static void showConvertProgressForm(IFormView view, PushArgs args, CloseCallBack closeCallBack) {
        showConvertProgressForm(view, args.getTaskId(), closeCallBack);
    }

    /**
     * A draw has no task id of its own until its progress is shown; one is given here.
     */
    public static void showConvertProgressForm(IFormView view, DrawArgs args, CloseCallBack closeCallBack) {
        if (StringUtils.isBlank(args.getTaskId())) {
            args.setTaskId(UUID.randomUUID().toString());
        }
        showConvertProgressForm(view, args.getTaskId(), closeCallBack);
    }

    private static void showConvertProgressForm(IFormView view, String taskId, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FormId_ConvertProgress);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam(CUSTPARAM_TASKID, taskId);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ProgressBar progressBar = getControl(KEY_PROGRESSBAR);
        progressBar.addProgressListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        ProgressBar progressBar = getControl(KEY_PROGRESSBAR);
        progressBar.start();
    }

    /**
     * Until the run leaves its result the progress stays 0; then it is 100, the bar stops and the task id
     * goes back to the dialog.
     */
    @Override
    public void onProgress(ProgressEvent e) {
        String taskId = getView().getFormShowParameter().getCustomParam(CUSTPARAM_TASKID);
        if (ConvertOpProgressCache.getCacheOperateResult(taskId) == null) {
            e.setProgress(0);
            return;
        }
        e.setProgress(100);
        ProgressBar progressBar = getControl(KEY_PROGRESSBAR);
        progressBar.stop();
        getView().returnDataToParent(taskId);
        getView().close();
    }
}
