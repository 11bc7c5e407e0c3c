// Part of the host example (a stand-in for the host platform): the services a view hands out by interface.
package host;

import kd.bos.mvc.form.FormView;

public class Services {

    public static Object get(FormView view, Class<?> cls) {
        if (cls == kd.bos.form.IClientViewProxy.class) {
            return (kd.bos.form.IClientViewProxy) (action, param) -> clientAction(view, action, param);
        }
        Journal.log("service %s is not offered by the host example", cls.getName());
        return null;
    }

    /** An action sent to the client: "setEnable" ({enable, keys}) enables or disables the controls. */
    @SuppressWarnings("unchecked")
    private static void clientAction(FormView view, String action, Object param) {
        Journal.log("client action %s %s", action, Forms.json(param));
        if ("setEnable".equals(action)) {
            java.util.Map<String, Object> map = (java.util.Map<String, Object>) param;
            view.setEnable((Boolean) map.get("enable"), (String[]) map.get("keys"));
        }
    }
}
