// Stand-in for the host platform's class: attachment infos of converted bills as the maps an attachment panel keeps.
package kd.bos.entity.botp.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.botp.runtime.AttachmentItemInfo;

public class AttachmentPanelConvertHelper {

    /** Panel key -> its attachments as maps (uid, name, url, size, type). */
    public static Map<String, List<Map<String, Object>>> convertBillAttachmentInfosToBillAttachmentInfoMaps(
            Map<String, List<AttachmentItemInfo>> infos) {
        Map<String, List<Map<String, Object>>> maps = new LinkedHashMap<>();
        for (Map.Entry<String, List<AttachmentItemInfo>> e : infos.entrySet()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (AttachmentItemInfo info : e.getValue()) {
                list.add(JSON.parseObject(JSON.toJSONString(info)));
            }
            maps.put(e.getKey(), list);
        }
        return maps;
    }

    /** Copies of the maps, as the page's temporary attachment cache keeps them. */
    public static List<Map<String, Object>> convertAttachmentInfoMapForTempCache(List<Map<String, Object>> infos) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> info : infos) {
            Map<String, Object> copy = new LinkedHashMap<>(info);
            copy.put("status", "temp");
            list.add(copy);
        }
        return list;
    }

    /** Drops from the drawn attachments those the panel already holds (same uid). */
    public static void distinctTempAttachmentsForDraw(List<Map<String, Object>> panelAttachments,
            List<Map<String, Object>> drawn) {
        Set<Object> uids = new HashSet<>();
        if (panelAttachments != null) {
            for (Map<String, Object> a : panelAttachments) {
                uids.add(a.get("uid"));
            }
        }
        drawn.removeIf(a -> !uids.add(a.get("uid")));
    }

    /** Drops repeated attachments (same uid) from the drawn ones. */
    public static void distinctTempAttachmentsForDraw(List<Map<String, Object>> drawn) {
        distinctTempAttachmentsForDraw(null, drawn);
    }
}
