// Stand-in for the host platform's interface: an open bill form.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
}
