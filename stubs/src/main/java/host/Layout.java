// Part of the host example (a stand-in for the host platform): a form's layout, read from a resource
// forms/<formId>.json (or forms/list/<billFormId>.json for a list): its plug-ins, fields, entries and controls.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.MainEntityType;

public class Layout {
    private final String formId;
    private final JSONObject json;

    private Layout(String formId, JSONObject json) {
        this.formId = formId;
        this.json = json;
    }

    /** The layout of one of the project's forms, or null when the project has none. */
    public static Layout of(String formId) {
        return read(formId, "forms/" + formId + ".json");
    }

    /** The list layout of a bill, or null. */
    public static Layout ofList(String billFormId) {
        return read(billFormId, "forms/list/" + billFormId + ".json");
    }

    private static Layout read(String formId, String resource) {
        if (formId == null) {
            return null;
        }
        try (InputStream in = Layout.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            return new Layout(formId, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getFormId() {
        return formId;
    }

    public String getCaption() {
        return json.getString("caption") == null ? formId : json.getString("caption");
    }

    public List<String> getPlugins() {
        List<String> list = new ArrayList<>();
        if (json.getJSONArray("plugins") != null) {
            list.addAll(json.getJSONArray("plugins").toJavaList(String.class));
        }
        return list;
    }

    /** The model's type, from the layout's fields and entries; a bill entity of the run when the layout names one. */
    public MainEntityType buildType() {
        String entity = json.getString("entity");
        if (entity != null && Platform.hasEntity(entity)) {
            return Platform.entity(entity);
        }
        JSONObject def = new JSONObject();
        def.put("type", "form");
        def.put("name", getCaption());
        def.put("fields", json.getJSONObject("fields"));
        def.put("entries", json.getJSONObject("entries"));
        return Platform.buildType(formId, def, false);
    }

    /** The control type named for a key (a simple class name such as "Button"), or null. */
    public String controlType(String key) {
        JSONObject controls = json.getJSONObject("controls");
        return controls == null ? null : controls.getString(key);
    }

    /** Whether the form's plug-ins are made anew for each request (each user action). */
    public boolean isNewPluginsPerRequest() {
        return json.getBooleanValue("newPluginsPerRequest");
    }

    /** A section of the layout, never null. */
    public JSONObject section(String name) {
        JSONObject o = json.getJSONObject(name);
        return o == null ? new JSONObject() : o;
    }
}
