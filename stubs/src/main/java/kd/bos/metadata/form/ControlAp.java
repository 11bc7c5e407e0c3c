// Stand-in for the host platform's class: the design-time appearance of a control: id, key, name, size.
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp<T> {
    private String id;
    private String key;
    private LocaleString name;
    private LocaleString height;
    private LocaleString width;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    private String parentId;
    private int index;

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
