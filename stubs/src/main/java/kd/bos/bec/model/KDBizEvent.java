// Stand-in for the host platform's class: a business event as the event service hands it to a plug-in: its source text.
package kd.bos.bec.model;

public class KDBizEvent {
    private final String source;

    public KDBizEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
