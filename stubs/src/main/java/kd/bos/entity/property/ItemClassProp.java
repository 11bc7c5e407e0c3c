// Stand-in for the host platform's class: a field whose base data type is chosen by another field (its type field).
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {
    private String typePropName;

    public String getTypePropName() {
        return typePropName;
    }
}
