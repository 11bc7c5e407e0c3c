// Stand-in for the host platform's class: a long field, also the usual primary key.
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    public LongProp() {
        propertyType = Long.class;
    }
}
