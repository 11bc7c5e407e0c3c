// Stand-in for the host platform's class: a large text field.
package kd.bos.entity.property;

public class LargeTextProp extends TextProp {
}
