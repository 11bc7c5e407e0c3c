// Stand-in for the host platform's class: a text primary key.
package kd.bos.entity.property;

public class VarcharProp extends TextProp {
}
