// Stand-in for the host platform's class: a text field.
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    public TextProp() {
        propertyType = String.class;
    }
}
