// Stand-in for the host platform's class: a control holding other controls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {
    protected final List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    /** Puts controls made at run time (e.g. tab pages) at a place among the items. */
    public void insertControls(int index, List<Control> controls) {
        items.addAll(Math.min(index, items.size()), controls);
        for (Control c : controls) {
            host.Journal.log("%s: %s inserted at %s", key, c.getKey(), index);
        }
    }
}
