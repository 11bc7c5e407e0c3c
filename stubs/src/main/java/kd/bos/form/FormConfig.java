// Stand-in for the host platform's class: a form's configuration: its caption and its plug-ins.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;

public class FormConfig {
    private LocaleString caption = new LocaleString();
    private List<Plugin> plugins = new ArrayList<>();
    private String entityTypeId;

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }
}
