// Stand-in for the host platform's class: an open list of a bill on a mobile client.
package kd.bos.mvc.list;

import host.Layout;
import kd.bos.list.IMobileListView;
import kd.bos.list.ListShowParameter;

public class MobileListView extends ListView implements IMobileListView {

    public MobileListView(ListShowParameter param, Layout layout) {
        super(param, layout);
    }
}
