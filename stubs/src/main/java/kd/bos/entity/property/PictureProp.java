// Stand-in for the host platform's class: a field holding a picture.
package kd.bos.entity.property;

public class PictureProp extends FieldProp {
}
