// Stand-in for the host platform's class: the property holding the rows of an entry below an entry.
package kd.bos.entity.property;

public class SubEntryProp extends EntryProp {
}
