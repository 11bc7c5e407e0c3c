// Stand-in for the host platform's class: the attachment panel mapping of a conversion rule.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class AttachmentPanelMapPolicy {
    private List<AttachmentPanelMapItem> items = new ArrayList<>();

    public List<AttachmentPanelMapItem> getItems() { return items; }
    public void setItems(List<AttachmentPanelMapItem> items) { this.items = items; }
}
