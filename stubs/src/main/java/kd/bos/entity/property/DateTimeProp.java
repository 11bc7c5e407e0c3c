// Stand-in for the host platform's class: a date and time field.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {

    public DateTimeProp() {
        propertyType = java.util.Date.class;
    }
}
