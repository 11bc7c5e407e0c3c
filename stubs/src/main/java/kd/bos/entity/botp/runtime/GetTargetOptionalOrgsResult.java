// Stand-in for the host platform's class: the target organisations a push may choose from.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class GetTargetOptionalOrgsResult {
    private boolean success;
    private String message;
    private boolean hasMainOrg;
    private boolean showTargetOrgCombo;
    private List<Long> orgIds = new ArrayList<>();

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public boolean isHasMainOrg() { return hasMainOrg; }
    public void setHasMainOrg(boolean hasMainOrg) { this.hasMainOrg = hasMainOrg; }
    public boolean isShowTargetOrgCombo() { return showTargetOrgCombo; }
    public void setShowTargetOrgCombo(boolean showTargetOrgCombo) { this.showTargetOrgCombo = showTargetOrgCombo; }
    public List<Long> getOrgIds() { return orgIds; }
    public void setOrgIds(List<Long> orgIds) { this.orgIds = orgIds; }
}
