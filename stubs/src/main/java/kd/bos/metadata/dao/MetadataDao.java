// Stand-in for the host platform's class: reads stored metadata: entity numbers and master ids from
// t_meta_entitydesign; a form of the run's bills (id = its number) has the attachment panels its entity
// gives ("attachmentPanels": [{"key", "name", "parentId", "index"}]).
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;

public class MetadataDao {

    /** The number of the entity metadata of an id, or null. */
    public static String getNumberById(String id) {
        return column("fnumber", id);
    }

    /** The id of the metadata an extension extends, or null. */
    public static String getMasterId(String id) {
        return column("fmasterid", id);
    }

    private static String column(String column, String id) {
        return DB.query(DBRoute.meta, "select " + column + " from t_meta_entitydesign where fid = ?",
                new Object[] { id }, rs -> rs.next() ? rs.getString(1) : null);
    }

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

    /** The deploy files of a stored conversion rule (host.RuleFiles). */
    public static java.util.List<kd.bos.metadata.deploy.DeployFile> getConvertRuleDeployFile(String id) {
        return host.RuleFiles.deployFiles(id, true);
    }

    /** The deploy files of a stored write-back rule (host.RuleFiles). */
    public static java.util.List<kd.bos.metadata.deploy.DeployFile> getWriteBackRuleDeployFile(String id) {
        return host.RuleFiles.deployFiles(id, false);
    }

    /** The deploy files of other stored metadata (balance update rules...): the run stores none. */
    public static java.util.List<kd.bos.metadata.deploy.DeployFile> getCustMetadataDeployFile(String id,
            kd.bos.dataentity.metadata.IDataEntityType designType,
            kd.bos.dataentity.metadata.IDataEntityType designLangType, String suffix) {
        return new java.util.ArrayList<>();
    }

    /** Stores the metadata of a deploy file (a given ISV or app replaces the file's); the ids stored. */
    public static java.util.List<String> deployMetadata(String xml, String isv, String bizappId) {
        return host.RuleFiles.deploy(xml, isv, bizappId);
    }
}
