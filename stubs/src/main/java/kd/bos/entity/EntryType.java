// Stand-in for the host platform's class: the row type of an entry.
package kd.bos.entity;

public class EntryType extends EntityType {

    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }
}
