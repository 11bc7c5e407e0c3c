// Stand-in for the host platform's class: an open bill: a new bill, or the stored bill of the show parameter's id.
package kd.bos.mvc.bill;

import java.util.EventObject;

import host.Layout;
import host.Platform;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView implements IBillView {

    public BillView(FormShowParameter param, Layout layout) {
        super(param, layout, false);
    }

    @Override
    protected MainEntityType modelType() {
        if (layout == null || Platform.hasEntity(param.getFormId())) {
            return Platform.entity(param.getFormId());
        }
        return super.modelType();
    }

    @Override
    protected void loadData() {
        Object pkId = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        DynamicObject bill = pkId == null ? null : Platform.find(param.getFormId(), pkId);
        if (pkId == null) {
            bill = host.Converts.target(getPageId());
        }
        if (bill == null) {
            super.loadData();
            return;
        }
        model.setDataEntity(bill);
        if (status == OperationStatus.ADDNEW) {
            status = OperationStatus.EDIT;
        }
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin p : plugins) {
            p.afterLoadData(e);
        }
    }
}
