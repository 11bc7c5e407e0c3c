// Stand-in for the host platform's class: one link item of a bill: the entry whose rows keep the links.
package kd.bos.entity;

public class LinkSetItemElement {
    private String parentEntityKey;

    public String getParentEntityKey() { return parentEntityKey; }
    public void setParentEntityKey(String parentEntityKey) { this.parentEntityKey = parentEntityKey; }
}
