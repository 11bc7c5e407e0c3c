// Part of the host example (a stand-in for the host platform): an operation run from a form's toolbar.
// Its type comes from the layout's "operations" (key -> type); "save" stores the bill, "delete" deletes
// the selected list rows, the keys push and draw open the conversion dialog (host.Converts), trackdown and trackup
// the link tracker (host.Tracks), any other key does nothing and succeeds, leaving the list unrefreshed.
package host;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.IEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class Operation implements IEntityOperate {
    private final FormView view;
    private final String operateKey;
    private final String type;
    private boolean cancelRefresh;

    public Operation(FormView view, String operateKey) {
        this.view = view;
        this.operateKey = operateKey;
        String t = view.layoutSection("operations").getString(operateKey);
        this.type = t == null ? "donothing" : t;
        this.cancelRefresh = "donothing".equals(type);
    }

    @Override
    public String getOperateKey() {
        return operateKey;
    }

    @Override
    public boolean isCancelRefresh() {
        return cancelRefresh;
    }

    @Override
    public void setCancelRefresh(boolean cancelRefresh) {
        this.cancelRefresh = cancelRefresh;
    }

    public OperationResult execute() {
        OperationResult result = new OperationResult();
        if ("save".equals(type)) {
            DynamicObject bill = view.getModel().getDataEntity();
            Platform.save(bill);
            result.getSuccessPkIds().add(bill.getPkValue());
            result.setBillCount(1);
        } else if ("push".equals(operateKey) || "draw".equals(operateKey)) {
            cancelRefresh = true;
            Converts.open(view, operateKey);
        } else if ("trackdown".equals(operateKey) || "trackup".equals(operateKey)) {
            cancelRefresh = true;
            Tracks.open(view, operateKey);
        } else if ("delete".equals(type) && view instanceof ListView) {
            String entity = ((ListView) view).getBillFormId();
            for (ListSelectedRow row : ((ListView) view).getSelectedRows()) {
                if (Platform.delete(entity, row.getPrimaryKeyValue())) {
                    result.getSuccessPkIds().add(row.getPrimaryKeyValue());
                }
            }
            result.setBillCount(result.getSuccessPkIds().size());
        }
        Journal.log("operation %s (%s) on %s: %s", operateKey, type, view.getFormId(),
                result.isSuccess() ? "done" : "failed");
        return result;
    }
}
