// Stand-in for the host platform's class: one attachment panel mapping: a source panel to a target panel.
package kd.bos.entity.botp;

public class AttachmentPanelMapItem {
    private String sourceAttachmentPanel;
    private String targetAttachmentPanel;
    private String isv;

    public String getSourceAttachmentPanel() { return sourceAttachmentPanel; }
    public void setSourceAttachmentPanel(String sourceAttachmentPanel) { this.sourceAttachmentPanel = sourceAttachmentPanel; }
    public String getTargetAttachmentPanel() { return targetAttachmentPanel; }
    public void setTargetAttachmentPanel(String targetAttachmentPanel) { this.targetAttachmentPanel = targetAttachmentPanel; }
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }
}
