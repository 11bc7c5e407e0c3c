// Stand-in for the host platform's class: a toolbar whose items are clicked.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    /**
     * The user clicks an item: before-item-click first, and the click itself unless cancelled; an item bound to a
     * grid operation runs it (when given) before the click is heard.
     */
    public void itemClick(String itemKey, Runnable operation) {
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey);
        for (ItemClickListener l : new ArrayList<>(itemClickListeners)) {
            l.beforeItemClick(before);
        }
        if (before.isCancel()) {
            host.Journal.log("item click %s cancelled", itemKey);
            return;
        }
        if (operation != null) {
            operation.run();
        }
        ItemClickEvent evt = new ItemClickEvent(this, itemKey);
        for (ItemClickListener l : new ArrayList<>(itemClickListeners)) {
            l.itemClick(evt);
        }
    }
}
