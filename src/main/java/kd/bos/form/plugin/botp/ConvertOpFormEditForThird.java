/*
 * Bills of a third-party system offered in the convert-operation dialog beside the platform's own. Such a
 * bill (ConvertBill with a third system) gets the combo value "<entity number>#third#<system>", so the same
 * entity can be listed once for the platform and once per system. The marker holds no "&", which separates
 * a bill from its layout in the combo. Pushes and org lookups for such a bill carry the system in the custom
 * param botp_thirdsystem.
 */
package kd.bos.form.plugin.botp;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.field.ComboItem;

public class ConvertOpFormEditForThird {
    private static final String THIRD_MARKER = "#third#";
    private static final String CUSTPARAM_THIRDSYSTEM = "botp_thirdsystem";

    public ConvertOpFormEditForThird(ConvertOpFormEdit formEdit) {
    }

    public static boolean isThirdConvertBill(String comboValue) {
        return comboValue != null && comboValue.contains(THIRD_MARKER);
    }

    /**
     * The entity number of a combo value: the part before the marker for a third-party bill.
     */
    public static String getRealTargetEntityNumber(String comboValue) {
        return isThirdConvertBill(comboValue) ? comboValue.substring(0, comboValue.indexOf(THIRD_MARKER)) : comboValue;
    }

    public static void setComboItemValue(ConvertBill bill, ComboItem item) {
        if (StringUtils.isNotBlank(bill.getThirdSystem())) {
            item.setValue(bill.getEntityNumber() + THIRD_MARKER + bill.getThirdSystem());
        }
    }

    /**
     * The caption suffix naming the system of a third-party bill; blank for the platform's bills.
     */
    public static String getThirdCaption(List<ConvertBill> bills, ConvertBill bill) {
        return StringUtils.isBlank(bill.getThirdSystem()) ? "" : " - " + bill.getThirdSystem();
    }

    public static boolean isCurrConvertBill(String comboValue, ConvertBill bill) {
        return isThirdConvertBill(comboValue) && StringUtils.isNotBlank(bill.getThirdSystem())
                && comboValue.equals(bill.getEntityNumber() + THIRD_MARKER + bill.getThirdSystem());
    }

    /**
     * Adds the system of a third-party target to the push args; args are null when no push is made.
     */
    public void overWriteArgsByThirdPushArgs(PushArgs args, String comboValue, String ruleId, String defOrgId) {
        if (args != null && isThirdConvertBill(comboValue)) {
            args.addCustomParam(CUSTPARAM_THIRDSYSTEM, comboValue.substring(comboValue.indexOf(THIRD_MARKER) + THIRD_MARKER.length()));
        }
    }

    public void setThirdPushOrgsArgs(GetTargetOptionalOrgsArgs args, ConvertBill bill) {
        if (StringUtils.isNotBlank(bill.getThirdSystem())) {
            args.addCustomParam(CUSTPARAM_THIRDSYSTEM, bill.getThirdSystem());
        }
    }
}
