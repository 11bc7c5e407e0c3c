// Stand-in for the host platform's class: the editor of a base data field: its F7 button opens the lookup
// list of the referred entity (listeners hear BeforeF7SelectEvent first); the rows picked there become the
// field's value.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import host.Journal;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private int lookUpRow = -1;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    /** The user presses the F7 button of the field (on a row of its entry, or -1 on the header). */
    public void f7(int row) {
        IDataEntityProperty p = view.getModel().getProperty(key);
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId(p instanceof MulBasedataProp ? ((MulBasedataProp) p).getBaseEntityId()
                : ((BasedataProp) p).getBaseEntityId());
        list.setLookUp(true);
        list.setMultiSelect(p instanceof MulBasedataProp);
        list.getOpenStyle().setShowType(ShowType.Modal);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, p, row, list, "click");
        for (BeforeF7SelectListener l : new ArrayList<>(f7Listeners)) {
            l.beforeF7Select(e);
        }
        if (e.isCancel()) {
            Journal.log("lookup of %s cancelled", key);
            return;
        }
        lookUpRow = row;
        list.setCloseCallBack(new CloseCallBack(this, key));
        Journal.log("lookup of %s: %s, filters %s", key, list.isMultiSelect() ? "multiple" : "single",
                list.getListFilterParameter().getQFilters());
        view.showForm(list);
    }

    /** The lookup list closed with the picked ids (one or a list; none when cancelled). */
    public void closedCallBack(ClosedCallBackEvent e) {
        Object picked = e.getReturnData();
        if (picked == null) {
            return;
        }
        Object value = picked;
        if (view.getModel().getProperty(key) instanceof MulBasedataProp) {
            value = (picked instanceof Collection ? (Collection<?>) picked : List.of(picked)).toArray();
        } else if (picked instanceof Collection) {
            value = ((Collection<?>) picked).isEmpty() ? null : ((Collection<?>) picked).iterator().next();
        }
        view.getModel().setValue(key, value, lookUpRow);
    }
}
