// Stand-in for the host platform's class: the conversion rule plug-ins of a bill pair's link sets, with the pair's entity types.
package kd.bos.entity.botp.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.CRPlugin;

public class ConvertRuleSetPlugInProxy {
    private final List<CRPlugin> plugins;
    private BillEntityType srcMainType;
    private BillEntityType tgtMainType;

    public ConvertRuleSetPlugInProxy(List<CRPlugin> plugins) {
        this.plugins = plugins == null ? new ArrayList<>() : plugins;
    }

    public void setContext(BillEntityType srcMainType, BillEntityType tgtMainType) {
        this.srcMainType = srcMainType;
        this.tgtMainType = tgtMainType;
    }

    public List<CRPlugin> getPlugins() { return plugins; }
    public BillEntityType getSrcMainType() { return srcMainType; }
    public BillEntityType getTgtMainType() { return tgtMainType; }
}
