// Stand-in for the host platform's class: a bill's link settings: its link items and its conversion rule plug-ins.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.CRPlugin;

public class LinkSetElement {
    private List<LinkSetItemElement> items = new ArrayList<>();
    private List<CRPlugin> convRulePlugIns = new ArrayList<>();

    public List<LinkSetItemElement> getItems() { return items; }
    public void setItems(List<LinkSetItemElement> items) { this.items = items; }
    public List<CRPlugin> getConvRulePlugIns() { return convRulePlugIns; }
    public void setConvRulePlugIns(List<CRPlugin> convRulePlugIns) { this.convRulePlugIns = convRulePlugIns; }
}
