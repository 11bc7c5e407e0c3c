// Part of the host example (a stand-in for the host platform): the services a view hands out by interface.
package host;

import kd.bos.mvc.form.FormView;

public class Services {

    public static Object get(FormView view, Class<?> cls) {
        Journal.log("service %s is not offered by the host example", cls.getName());
        return null;
    }
}
