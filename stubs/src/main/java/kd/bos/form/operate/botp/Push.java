// Stand-in for the host platform's class: the push operation's display of its result: the target bill, a list of several (the convert result page botp_convertresult for unsaved ones or when the report is asked for), the report; and the source bill's push settings from its bill parameters (showprogress, pushentityrow).
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.botp.runtime.ConvertArgs;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class Push {

    /** A push from a bill form converts the whole bill, unless the bill pushes its selected entry rows. */
    public static void addPushByBillOption(IFormView parentView, PushArgs args) {
        if (parentView != null && !(parentView instanceof IListView) && !isPushEntityRow(args.getSourceEntityNumber())) {
            args.addCustomParam("botp_pushByBill", "true");
        }
    }

    public static boolean isPushEntityRow(String sourceEntityNumber) {
        return Boolean.TRUE.equals(SystemParamServiceHelper.getBillParameter(sourceEntityNumber, "pushentityrow"));
    }

    public static boolean isShowProgress(String sourceEntityNumber) {
        return Boolean.TRUE.equals(SystemParamServiceHelper.getBillParameter(sourceEntityNumber, "showprogress"));
    }

    public static void showTargetBill(IFormView parentView, PushArgs args, ConvertOperationResult result,
            Boolean showReport) {
        showTargetBill(parentView, args, result, showReport, null);
    }

    /** Opens the one target bill: stored by its id, unsaved on its cache page; the result page when the report is asked for. */
    public static void showTargetBill(IFormView parentView, PushArgs args, ConvertOperationResult result,
            Boolean showReport, CloseCallBack closeCallBack) {
        if (Boolean.TRUE.equals(showReport)) {
            showResult(parentView, args, result, closeCallBack);
            return;
        }
        BillShowParameter p = new BillShowParameter();
        p.setFormId(args.getTargetEntityNumber());
        if (result.getTargetBillIds().isEmpty()) {
            p.setPageId(result.getCachePageIds().get(0));
        } else {
            p.setPkId(result.getTargetBillIds().get(0));
            p.setBillStatus(BillOperationStatus.EDIT);
        }
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        p.setCloseCallBack(closeCallBack);
        parentView.showForm(p);
    }

    public static void showMultiTargetBills(IFormView parentView, PushArgs args, ConvertOperationResult result,
            Boolean showReport) {
        showMultiTargetBills(parentView, args, result, showReport, null, null);
    }

    /** Opens the stored target bills in a list of the target; unsaved ones, or all when the report is asked for, on the result page. */
    public static void showMultiTargetBills(IFormView parentView, PushArgs args, ConvertOperationResult result,
            Boolean showReport, Map<String, Object> customParams, CloseCallBack closeCallBack) {
        if (Boolean.TRUE.equals(showReport) || !result.getCachePageIds().isEmpty()) {
            showResult(parentView, args, result, closeCallBack);
            return;
        }
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(args.getTargetEntityNumber());
        p.getListFilterParameter().setFilter(new QFilter("id", "in", new ArrayList<>(result.getTargetBillIds())));
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (customParams != null) {
            p.getCustomParams().putAll(customParams);
        }
        p.setCloseCallBack(closeCallBack);
        parentView.showForm(p);
    }

    /** The report of a conversion that made nothing or failed, on the result page. */
    public static void showReport(IFormView view, ConvertArgs args, ConvertOperationResult result) {
        showResult(view, args, result, null);
    }

    private static void showResult(IFormView view, ConvertArgs args, ConvertOperationResult result,
            CloseCallBack closeCallBack) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("botp_convertresult");
        p.getOpenStyle().setShowType(ShowType.Modal);
        p.setCustomParam("targetentitynumber", args.getTargetEntityNumber());
        p.setCustomParam("targetbillids", new ArrayList<>(result.getTargetBillIds()));
        p.setCustomParam("cachepageids", new ArrayList<>(result.getCachePageIds()));
        List<String> reports = new ArrayList<>();
        for (SourceBillReport report : result.getBillReports()) {
            reports.add(report.getBillNo() + (report.isFullSuccess() ? ": 成功" : ": " + report.getMessage()));
        }
        p.setCustomParam("reports", reports);
        p.setCloseCallBack(closeCallBack);
        view.showForm(p);
    }
}
