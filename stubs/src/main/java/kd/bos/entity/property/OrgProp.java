// Stand-in for the host platform's class: a field referring to an organisation.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
    private String orgFunc;

    public String getOrgFunc() {
        return orgFunc;
    }
}
