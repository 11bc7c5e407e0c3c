// Stand-in for the host platform's class: one business rule a write-back rule runs on the source bill (the values of a conversion rule's).
package kd.bos.entity.botp;

public class WriteBackBizRule extends CRBizRuleElement {
}
