// Stand-in for the host platform's interface: sends actions to the client of a form.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object param);

    /** Drops an action not yet sent; the host example sends each at once, so none is waiting. */
    default void removeAction(String action) {
    }
}
