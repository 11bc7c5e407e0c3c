// Stand-in for the host platform's class: the design-time appearance of a tab page; makes its control.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class TabPageAp extends ControlAp<Container> {

    public Control createControl() {
        Container page = new Container();
        page.setKey(getKey());
        return page;
    }
}
