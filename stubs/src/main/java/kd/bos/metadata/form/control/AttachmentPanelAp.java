// Stand-in for the host platform's class: the appearance of an attachment panel on a form.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class AttachmentPanelAp extends ControlAp<Object> {
}
