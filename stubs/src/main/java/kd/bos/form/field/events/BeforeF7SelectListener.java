// Stand-in for the host platform's interface: hears a field's lookup list about to open.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent e);
}
