// Stand-in for the host platform's class: helpers of the push and draw dialogs.
package kd.bos.entity.botp;

import kd.bos.exception.KDException;
import kd.bos.list.ListShowParameter;

public class PushAndDrawUtil {

    /** Throws the exception again unless it says an entity's metadata does not exist. */
    public static void nonMetaNotFound(KDException e) {
        if (e.getMessage() == null || !e.getMessage().contains("does not exist")) {
            throw e;
        }
    }

    /**
     * The list parameter of a source bill for a layout (form id); a layout that is not a run entity
     * falls back to the bill itself and says so in the custom param "errmsg".
     */
    public static ListShowParameter tryCreateShowListForm(String formId, String entityNumber) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(formId);
        if (!formId.equals(entityNumber) && !host.Platform.hasEntity(formId)) {
            parameter.setBillFormId(entityNumber);
            parameter.setCustomParam("errmsg", "layout " + formId + " does not exist, " + entityNumber + " is shown");
        }
        return parameter;
    }
}
