// Stand-in for the host platform's class: one selected list row: the bill's id (and the entry row's).
package kd.bos.entity.datamodel;

public class ListSelectedRow implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Object primaryKeyValue;
    private Object entryPrimaryKeyValue;
    private String entryEntityKey;
    private String billNo;
    private Object subEntryPrimaryKeyValue;
    private String subEntryEntityKey;

    public ListSelectedRow() {
    }

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    /** A row of a bill (the flag says its id is a long). */
    public ListSelectedRow(Object primaryKeyValue, boolean longPk) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }

    public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }

    public String getEntryEntityKey() {
        return entryEntityKey;
    }

    public void setEntryEntityKey(String entryEntityKey) {
        this.entryEntityKey = entryEntityKey;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Object getSubEntryPrimaryKeyValue() {
        return subEntryPrimaryKeyValue;
    }

    public void setSubEntryPrimaryKeyValue(Object subEntryPrimaryKeyValue) {
        this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
    }

    public String getSubEntryEntityKey() {
        return subEntryEntityKey;
    }

    public void setSubEntryEntityKey(String subEntryEntityKey) {
        this.subEntryEntityKey = subEntryEntityKey;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
