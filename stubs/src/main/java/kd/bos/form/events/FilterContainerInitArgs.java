// Stand-in for the host platform's class: arguments of filterContainerInit.
package kd.bos.form.events;

public class FilterContainerInitArgs {
    private final FilterContainerInitEvent event;

    public FilterContainerInitArgs(FilterContainerInitEvent event) {
        this.event = event;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return event;
    }
}
