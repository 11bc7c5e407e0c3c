// Part of the host example (a stand-in for the host platform): the conversion links, as the platform's link
// tables keep them: one record per target row made from a source row by a push or a draw.
// A record (Links.Link, and its JSON): {"sTableId", "sBillId", "sId", "tTableId", "tBillId", "tId", "ruleId"}:
// the source table id (the "tableId" of the source entry the row came from, or of the bill when the rule maps
// headers only), the source bill id and row id (the entry row's id, or the bill id for a header link), then the
// same for the target. A conversion leaves the records pending on the target it made; they are written when
// that target bill is stored (Platform.save), with the ids it has then. Seed records from the data section
// "links": a list of records in this shape.
package host;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public class Links {
    private static final List<Link> RECORDS = new ArrayList<>();
    private static final Map<DynamicObject, List<Object[]>> PENDING = new IdentityHashMap<>();

    public static class Link {
        public long sTableId;
        public Object sBillId;
        public Object sId;
        public long tTableId;
        public Object tBillId;
        public Object tId;
        public String ruleId;

        @Override
        public String toString() {
            return sTableId + ":" + sBillId + "/" + sId + " -> " + tTableId + ":" + tBillId + "/" + tId;
        }
    }

    /** Forgets the records and takes the data's "links". */
    public static void load(JSONObject data) {
        RECORDS.clear();
        PENDING.clear();
        JSONArray seed = data.getJSONArray("links");
        if (seed != null) {
            RECORDS.addAll(seed.toJavaList(Link.class));
        }
    }

    /** Every record written, in the order written. */
    public static List<Link> all() {
        return new ArrayList<>(RECORDS);
    }

    /** A link waiting for its target bill to be stored; the target row is the bill itself for a header link. */
    public static void pending(DynamicObject targetBill, DynamicObject targetRow, Link link) {
        PENDING.computeIfAbsent(targetBill, k -> new ArrayList<>()).add(new Object[] { targetRow, link });
    }

    /** A bill was stored: its pending links are written with its ids. */
    static void stored(DynamicObject bill) {
        List<Object[]> waiting = PENDING.remove(bill);
        if (waiting == null) {
            return;
        }
        for (Object[] w : waiting) {
            Link link = (Link) w[1];
            link.tBillId = bill.getPkValue();
            link.tId = ((DynamicObject) w[0]).getPkValue();
            RECORDS.add(link);
            Journal.log("link %s", link);
        }
    }
}
