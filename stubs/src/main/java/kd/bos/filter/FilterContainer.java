// Stand-in for the host platform's class: a list's filter panel; holds the ids of a link query (from the list's
// show parameter) until the user searches with the panel.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;

public class FilterContainer extends Control {
    private List<Object> linkQueryPkIds;

    public List<Object> getLinkQueryPkIdCollection() {
        if (linkQueryPkIds == null) {
            linkQueryPkIds = new ArrayList<>(((ListShowParameter) view.getFormShowParameter()).getLinkQueryPkIds());
        }
        return linkQueryPkIds;
    }
}
