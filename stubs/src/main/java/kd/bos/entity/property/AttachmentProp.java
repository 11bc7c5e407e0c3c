// Stand-in for the host platform's class: a field holding attachments.
package kd.bos.entity.property;

public class AttachmentProp extends FieldProp {
}
