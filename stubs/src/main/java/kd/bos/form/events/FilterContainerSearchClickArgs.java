// Stand-in for the host platform's class: the user searched with the filter panel (its values stay on the list).
package kd.bos.form.events;

public class FilterContainerSearchClickArgs {
}
