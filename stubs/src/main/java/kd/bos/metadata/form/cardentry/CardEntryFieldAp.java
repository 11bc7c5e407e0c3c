// Stand-in for the host platform's class: the appearance of a field in a card entry, with its field.
package kd.bos.metadata.form.cardentry;

import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.form.ControlAp;

public class CardEntryFieldAp extends ControlAp<CardEntryFieldAp> {
    private boolean fireUpdEvt;
    private boolean autoWrap;
    private RadioField field;

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    public void setAutoWrap(boolean autoWrap) {
        this.autoWrap = autoWrap;
    }

    public void setField(RadioField field) {
        this.field = field;
    }
}
