// Stand-in for the host platform's interface: hears tab page selection.
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent evt);
}
