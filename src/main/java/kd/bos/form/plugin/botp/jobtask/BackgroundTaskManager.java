/*
 * Sends a push to the scheduler as a realtime background job, as the log list sends its cleanup job. The
 * job runs PushAndSaveTask with the push args as JSON. It is dispatched from the page that opened the
 * convert-operation dialog, since the dialog closes as soon as the job is sent.
 */
package kd.bos.form.plugin.botp.jobtask;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;

public class BackgroundTaskManager {
    private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";

    private final IFormView view;

    private BackgroundTaskManager(IFormView view) {
        this.view = view;
    }

    public static BackgroundTaskManager newInstance(IFormView view) {
        return new BackgroundTaskManager(view);
    }

    public void dispatchBackgroundTask(PushArgs args) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("bos");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setlName(new LocaleString("botp_pushandsave"));
        jobInfo.setId("botp_pushandsave");
        jobInfo.setTaskClassname(PushAndSaveTask.class.getName());
        Map<String, Object> params = new HashMap<>();
        params.put(PushAndSaveTask.PARAM_PUSHARGS, SerializationUtils.toJsonString(args));
        jobInfo.setParams(params);

        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCaption(ResManager.loadKDString("后台下推并保存", "BackgroundTaskManager_0", BOS_BOTP_FORMPLUGIN));
        jobFormInfo.setCanBackground(true);
        IFormView launchView = view.getParentView() == null ? view : view.getParentView();
        JobForm.dispatch(jobFormInfo, launchView);
    }
}
