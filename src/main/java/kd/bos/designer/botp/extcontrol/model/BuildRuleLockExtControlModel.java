/*
 * A model that locks the rule-building buttons (extend, copy, inherit) of the designer.
 */
package kd.bos.designer.botp.extcontrol.model;

import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.form.IFormView;

public interface BuildRuleLockExtControlModel extends IExtControlModel {

    PageLockModel getPageLocksForBuildRule(IFormView parentFormView);
}
