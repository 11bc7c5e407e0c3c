// Stand-in for the host platform's class: dispatches a job from a form: the scheduler takes it and its progress form opens.
package kd.bos.schedule.form;

import kd.bos.form.IFormView;

public class JobForm {

    public static void dispatch(JobFormInfo jobFormInfo, IFormView view) {
        host.Scheduler.dispatch(jobFormInfo, (kd.bos.mvc.form.FormView) view);
    }
}
