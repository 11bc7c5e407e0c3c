// Stand-in for the host platform's class: one attachment carried to a target bill.
package kd.bos.entity.botp.runtime;

public class AttachmentItemInfo {
    private String uid;
    private String name;
    private String url;
    private long size;
    private String type;

    public String getUid() { return uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public long getSize() { return size; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
