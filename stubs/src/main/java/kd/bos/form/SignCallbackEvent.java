// Stand-in for the host platform's class: the client's signing came back: its result and the signed clear text.
package kd.bos.form;

public class SignCallbackEvent {
    private final ClientMethodResult result;
    private final String clearText;

    public SignCallbackEvent(ClientMethodResult result, String clearText) {
        this.result = result;
        this.clearText = clearText;
    }

    public ClientMethodResult getResult() {
        return result;
    }

    public String getClearText() {
        return clearText;
    }
}
