// Stand-in for the host platform's class: opens the list of a bill, with its filters.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean lookUp;
    private boolean multiSelect = true;
    private boolean isolationOrg = true;
    private Long useOrgId;

    public ListShowParameter() {
        setFormId("bos_list");
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setIsolationOrg(boolean isolationOrg) {
        this.isolationOrg = isolationOrg;
    }

    /** The user's list options; rows merge per bill unless the custom param "ismergerows" is false. */
    public ListUserOption getListUserOption() {
        return new ListUserOption(!Boolean.FALSE.equals(getCustomParam("ismergerows")));
    }

    private final java.util.List<Object> linkQueryPkIds = new java.util.ArrayList<>();

    /** A bill the list shows as the result of a link query. */
    public void addLinkQueryPkId(Object pkId) {
        linkQueryPkIds.add(pkId);
    }

    public java.util.List<Object> getLinkQueryPkIds() {
        return linkQueryPkIds;
    }

    public void setUseOrgId(Long useOrgId) {
        this.useOrgId = useOrgId;
    }
}
