// Stand-in for the host platform's class: binds metadata objects while they are read, for one developer (ISV).
package kd.bos.metadata.domainmodel;

public class DomainModelBinder {
    private String isv;

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }
}
