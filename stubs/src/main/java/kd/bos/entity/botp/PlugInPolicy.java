// Stand-in for the host platform's class: the plug-ins of a conversion rule.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class PlugInPolicy {
    private List<CRPlugin> plugins = new ArrayList<>();

    public List<CRPlugin> getPlugins() { return plugins; }
    public void setPlugins(List<CRPlugin> plugins) { this.plugins = plugins; }
}
