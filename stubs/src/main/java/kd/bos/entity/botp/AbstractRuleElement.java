// Stand-in for the host platform's class: what conversion and write-back rules share: id, name, bill pair, enabled, extension control.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.botp.extcontrol.ExtControlElement;

public abstract class AbstractRuleElement {
    private String id;
    private LocaleString name = new LocaleString();
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private boolean enabled;
    private List<ExtControlElement> extElements = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public LocaleString getName() { return name; }
    public void setName(LocaleString name) { this.name = name; }
    public String getSourceEntityNumber() { return sourceEntityNumber; }
    public void setSourceEntityNumber(String sourceEntityNumber) { this.sourceEntityNumber = sourceEntityNumber; }
    public String getTargetEntityNumber() { return targetEntityNumber; }
    public void setTargetEntityNumber(String targetEntityNumber) { this.targetEntityNumber = targetEntityNumber; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public List<ExtControlElement> getExtElements() { return extElements; }
    public void setExtElements(List<ExtControlElement> extElements) { this.extElements = extElements; }
}
