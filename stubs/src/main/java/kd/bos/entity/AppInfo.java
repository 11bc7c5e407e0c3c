// Stand-in for the host platform's class: a business app: its id and number.
package kd.bos.entity;

public class AppInfo {
    private String id;
    private String number;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setNumber(String number) { this.number = number; }
}
