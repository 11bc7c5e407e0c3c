/*
 * A model that locks rows of the field mapping grid; the lock domain unites the rows of all such models.
 */
package kd.bos.designer.botp.extcontrol.model;

import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.form.IFormView;

public interface FieldMappingLockExtControlModel extends IExtControlModel {

    PageLockModel getPageLocksFromField(IFormView parentFormView);
}
