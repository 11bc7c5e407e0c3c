// Stand-in for the host platform's class: the grid of a list: its entity and the entry whose rows it shows
// (the run's entity definition may name one: "listEntry").
package kd.bos.list;

import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Control;

public class BillList extends Control {

    public MainEntityType getEntityType() {
        return view.getModel().getDataEntityType();
    }

    public String getEntryEntity() {
        com.alibaba.fastjson.JSONObject def = host.Platform.section("entities").getJSONObject(getEntityType().getName());
        return def == null ? null : def.getString("listEntry");
    }
}
