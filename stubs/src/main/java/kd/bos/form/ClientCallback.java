// Stand-in for the host platform's class: a call back from the client; here only the kinds of signing client.
package kd.bos.form;

public class ClientCallback {

    public enum SignClientType {
        Normal, Secondry
    }
}
