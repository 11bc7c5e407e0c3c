/*
 * Locks the design area of the conversion rule designer for a rule the user may not change (another
 * developer's rule, or no rule at all): every tab's content is disabled, while the enabled and default
 * switches stay open, since those are kept even for such rules. Also shows the label that says the
 * rule belongs to another developer, and enables the auto-save and bill-push options.
 */
package kd.bos.designer.botp;

import kd.bos.designer.botp.common.RuleFormConst;
import kd.bos.form.IFormView;

class LockRuleHelper implements RuleFormConst {
    /**
     * 锁定规则时禁用的控件
     */
    private static final String[] LOCK_KEYS = { FMuliLangName, FRunConditionDesc, FVisibled, FVisibledCtrl,
            FDrawVisibled, Tab_LinkEntry, Tab_BillType, Tab_AttachmentPanel, Tab_FieldMapping, Tab_BillGroup,
            Tab_DataRange, Tab_BusinessRule, Tab_ExtendPlugin, Tab_Option };
    private IFormView view;

    public LockRuleHelper(IFormView view, ConvertRuleEdit plugin) {
        this.view = view;
    }

    public void lockRule(boolean lock) {
        view.setEnable(!lock, LOCK_KEYS);
    }

    public void setLabelIsvVisible(boolean visible) {
        view.setVisible(visible, LableIsv);
    }

    public void setAutoSaveEnable(boolean enable) {
        view.setEnable(enable, FAutoSave);
    }

    public void setBillPushEnable(boolean enable) {
        view.setEnable(enable, FBillPush);
    }
}
