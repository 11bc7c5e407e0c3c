// Stand-in for the host platform's class: the link entry of a bill (its source row references).
package kd.bos.entity;

public class LinkEntryType extends EntryType {

    public LinkEntryType(String name) {
        super(name);
    }
}
