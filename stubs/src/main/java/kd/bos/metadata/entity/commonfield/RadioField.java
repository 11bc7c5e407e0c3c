// Stand-in for the host platform's class: the design-time metadata of a radio field: items and group.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

public class RadioField {
    private String id;
    private String key;
    private LocaleString name;
    private String items;
    private String group;

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
