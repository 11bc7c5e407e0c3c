// Stand-in for the host platform's interface: hears that the client's signing came back.
package kd.bos.form;

public interface SignCallbackLisenter {
}
