// Stand-in for the host platform's interface: an open list on a mobile client.
package kd.bos.list;

public interface IMobileListView extends IListView {
}
