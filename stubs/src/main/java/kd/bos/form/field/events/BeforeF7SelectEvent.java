// Stand-in for the host platform's class: a field's lookup list is about to open: the field, the row, the
// list's show parameter; a listener may narrow the list or cancel it.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final IDataEntityProperty property;
    private final int row;
    private final FormShowParameter formShowParameter;
    private final String sourceMethod;
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, int row,
            FormShowParameter formShowParameter, String sourceMethod) {
        super(source);
        this.property = property;
        this.row = row;
        this.formShowParameter = formShowParameter;
        this.sourceMethod = sourceMethod;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public int getRow() {
        return row;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public String getSourceMethod() {
        return sourceMethod;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
