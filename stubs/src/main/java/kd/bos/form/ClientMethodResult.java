// Stand-in for the host platform's class: what a client method gave back.
package kd.bos.form;

public class ClientMethodResult {
    private Object result;

    public Object getResult() {
        return result;
    }
}
