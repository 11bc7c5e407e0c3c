// Stand-in for the host platform's class: marks a show parameter so the opened form skips the app check.
package kd.bos.util.botp;

import kd.bos.form.FormShowParameter;

public class AddIgnoreCheckAppKeyUtil {

    public static void addListShowParameter(FormShowParameter showParameter) {
        showParameter.setCustomParam("isIgnoreCheckApp", true);
    }

    public static void addBillShowParameter(FormShowParameter showParameter) {
        showParameter.setCustomParam("isIgnoreCheckApp", true);
    }
}
