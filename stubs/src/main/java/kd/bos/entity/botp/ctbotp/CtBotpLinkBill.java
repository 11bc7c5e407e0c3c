// Stand-in for the host platform's class: a bill linked across tenants: the source and target sides.
package kd.bos.entity.botp.ctbotp;

public class CtBotpLinkBill implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String sEntityKey;
    private String sEntityName;
    private String sTenantCode;
    private String sAccountId;
    private String tEntityKey;
    private String tEntityName;
    private String tTenantCode;
    private String tAccountId;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getsEntityKey() { return sEntityKey; }
    public String getsEntityName() { return sEntityName; }
    public String getsTenantCode() { return sTenantCode; }
    public String getsAccountId() { return sAccountId; }
    public String gettEntityKey() { return tEntityKey; }
    public String gettEntityName() { return tEntityName; }
    public String gettTenantCode() { return tTenantCode; }
    public String gettAccountId() { return tAccountId; }
}
