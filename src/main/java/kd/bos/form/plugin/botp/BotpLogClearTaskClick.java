/*
 * Handles clicks on the log-cleanup task in the scheduler UI: click checks the task state and the
 * launching page, then opens a modal progress form tied to the task. A finished task is flagged
 * for clearing and only a message is shown. A closed launching page also stops with a message,
 * since the progress form would be opened on that page.
 */
package kd.bos.form.plugin.botp;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.event.ItemClickEventArgs;

/**
 * 单据转换和反写日志清理任务点击
 */
public class BotpLogClearTaskClick  extends AbstractTaskClick {

    private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";

    @Override
    public void click(ClickEventArgs e) {
        TaskInfo taskInfo = queryTask();
        IFormView parentView = getParentView();
        if (taskInfo.isTaskEnd()){
            e.setClearTask(true);
            this.getMainView().showMessage(ResManager.loadKDString("任务已经结束",
                    "BotpLogClearTaskClick_0", BOS_BOTP_FORMPLUGIN));
        } else if (parentView == null){
            this.getMainView().showMessage(ResManager.loadKDString("启动任务的页面已经关闭，不能再打开进度界面",
                    "BotpLogClearTaskClick_1", BOS_BOTP_FORMPLUGIN));
        } else {
            showProgressForm(parentView);
        }
    }

    @Override
    public void itemClick(ItemClickEventArgs e) {

    }

    @Override
    public boolean release() {
        return true;
    }

    /**
     * Opens at most one progress form and returns if one already exists. The form gets the app id,
     * the serialized job form info and the task id as custom params, and its page id is stored
     * afterwards.
     */
    private void showProgressForm(IFormView view){
        if (isExistProgressForm()) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("sch_taskprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (!StringUtils.isBlank(getJobFormInfo().getCaption())) {
            showParameter.setCaption(getJobFormInfo().getCaption());
        }
        showParameter.getCustomParams().put("ServiceAppId",getJobFormInfo().getJobInfo().getAppId());
        String jobInfoStr = SerializationUtils.toJsonString(getJobFormInfo());
        showParameter.getCustomParams().put("sch_clientjobinfo",jobInfoStr);
        showParameter.getCustomParams().put("sch_taskid",getTaskId());
        showParameter.setCloseCallBack(getJobFormInfo().getCloseCallBack());
        view.showForm(showParameter);
        // Sends the parent view's form action through the main view that handles this click,
        // before the new page id is recorded.
        this.getMainView().sendFormAction(view);
        this.setProgressPageId(showParameter.getPageId());
    }
}
