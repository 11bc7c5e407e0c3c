// Stand-in for the host platform's class: a conversion rule plug-in: its class, description and developer.
package kd.bos.entity.botp;

import kd.bos.entity.plugin.Plugin;

public class CRPlugin extends Plugin {
    private String description;
    private String isv;

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }
}
