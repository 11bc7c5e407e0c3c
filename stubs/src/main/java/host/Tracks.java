// Part of the host example (a stand-in for the host platform): the track-down and track-up operations. From the
// links (host.Links) of the bill a form shows, or of the rows a list has selected, they build one link tree per
// linked row of those bills (BFRowLinkDownNode / BFRowLinkUpNode with the rows next to it) and open the tracker:
// botp_lookuptracker, or botp_lookuptracker_mob from a mobile "<bill>_mob" form, modal when the form is. Custom
// params: linknodes (the trees, Base64), lookuptype, Op_EntityNumber, sort_srcbillids, issearchentry (the entity's
// "operations": {"trackdown": {"searchEntry": true}}, likewise "trackup").
package host;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class Tracks {

    public static void open(FormView view, String opKey) {
        boolean list = view instanceof ListView;
        String form = list ? ((ListView) view).getBillFormId() : view.getFormId();
        boolean mobile = form.endsWith("_mob");
        String entity = mobile ? form.substring(0, form.length() - 4) : form;
        Set<Long> billIds = new LinkedHashSet<>();
        if (list) {
            for (ListSelectedRow row : ((ListView) view).getSelectedRows()) {
                billIds.add(toLong(row.getPrimaryKeyValue()));
            }
        } else {
            Object pk = ((BillShowParameter) view.getFormShowParameter()).getPkId();
            billIds.add(toLong(pk == null ? view.getModel().getPKValue() : pk));
        }
        JSONObject ops = Platform.section("entities").getJSONObject(entity).getJSONObject("operations");
        JSONObject settings = ops == null || ops.getJSONObject(opKey) == null ? new JSONObject() : ops.getJSONObject(opKey);
        boolean down = "trackdown".equals(opKey);
        ArrayList<Object> roots = new ArrayList<>();
        Set<BFRowId> seen = new LinkedHashSet<>();
        for (Links.Link l : Links.all()) {
            BFRowId row = end(l, down);
            if (entity.equals(Platform.table(down ? l.sTableId : l.tTableId)[0]) && billIds.contains(row.getBillId())
                    && seen.add(row)) {
                if (down) {
                    BFRowLinkDownNode node = new BFRowLinkDownNode(row);
                    next(row, true).forEach(t -> node.getTNodes().put(t, new BFRowLinkDownNode(t)));
                    roots.add(node);
                } else {
                    BFRowLinkUpNode node = new BFRowLinkUpNode(row);
                    next(row, false).forEach(t -> node.getSNodes().put(t, new BFRowLinkUpNode(t)));
                    roots.add(node);
                }
            }
        }
        FormShowParameter p = new FormShowParameter();
        p.setFormId(mobile ? "botp_lookuptracker_mob" : "botp_lookuptracker");
        p.getOpenStyle().setShowType(view.getFormShowParameter().getOpenStyle().getShowType() == ShowType.Modal
                ? ShowType.Modal : ShowType.MainNewTabPage);
        p.setCustomParam("linknodes", SerializationUtils.serializeToBase64(roots));
        p.setCustomParam("lookuptype", down ? "lookdown" : "lookup");
        p.setCustomParam("Op_EntityNumber", entity);
        p.setCustomParam("sort_srcbillids", SerializationUtils.toJsonString(billIds));
        if (settings.getBooleanValue("searchEntry")) {
            p.setCustomParam("issearchentry", true);
        }
        view.showForm(p);
    }

    /** The rows linked to a row: its targets (down) or its sources. */
    private static List<BFRowId> next(BFRowId row, boolean down) {
        List<BFRowId> rows = new ArrayList<>();
        for (Links.Link l : Links.all()) {
            if (row.equals(end(l, down))) {
                rows.add(end(l, !down));
            }
        }
        return rows;
    }

    private static BFRowId end(Links.Link l, boolean source) {
        return source ? rowId(l.sTableId, l.sBillId, l.sId) : rowId(l.tTableId, l.tBillId, l.tId);
    }

    /** A row of a link: its bill's main table, bill id, row id, and the table it lies in. */
    private static BFRowId rowId(long tableId, Object billId, Object id) {
        String entity = Platform.table(tableId)[0];
        BFRowId row = new BFRowId(ConvertMetaServiceHelper.loadMainTableDefine(entity).getTableId(), toLong(billId),
                toLong(id));
        row.setTableId(tableId);
        return row;
    }

    private static Long toLong(Object id) {
        return Long.valueOf(String.valueOf(id));
    }
}
