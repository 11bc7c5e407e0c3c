// Stand-in for the host platform's class: an attachment panel of a bill: the attachments it shows (as maps).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachmentData = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }
}
