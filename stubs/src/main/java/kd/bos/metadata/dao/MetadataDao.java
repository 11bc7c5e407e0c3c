// Stand-in for the host platform's class: reads stored metadata. A form of the run's bills (id = its number)
// has the attachment panels its entity gives ("attachmentPanels": [{"key", "name", "parentId", "index"}]).
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;

public class MetadataDao {

    public static String getIdByNumber(String number, MetaCategory category) {
        return host.Platform.hasEntity(number) ? number : null;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        FormMetadata form = new FormMetadata();
        JSONObject def = id == null ? null : host.Platform.section("entities").getJSONObject(id);
        JSONArray panels = def == null ? null : def.getJSONArray("attachmentPanels");
        for (int i = 0; panels != null && i < panels.size(); i++) {
            JSONObject panel = panels.getJSONObject(i);
            AttachmentPanelAp ap = new AttachmentPanelAp();
            ap.setKey(panel.getString("key"));
            ap.setName(new LocaleString(panel.getString("name")));
            ap.setParentId(panel.getString("parentId"));
            ap.setIndex(panel.getIntValue("index"));
            form.getItems().add(ap);
        }
        return form;
    }
}
