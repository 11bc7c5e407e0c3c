// Stand-in for the host platform's class: a label with a text.
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        host.Journal.log("label %s: %s", key, text);
    }
}
