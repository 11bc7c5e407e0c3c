// Stand-in for the host platform's class: the editor of a multi base data field (its lookup list is multi-select).
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
