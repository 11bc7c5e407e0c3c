// Stand-in for the host platform's class: one attachment carried to a target bill.
package kd.bos.entity.botp.runtime;

public class AttachmentItemInfo {
    private String uid;
    private String name;
    private String url;
    private long size;
    private String type;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
