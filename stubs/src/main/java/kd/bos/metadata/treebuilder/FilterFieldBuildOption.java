// Stand-in for the host platform's class: what the filter columns of an entity are built from: the entities
// chosen (none: all), the field classes left out, and whether base data entry and flex fields are shown.
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterFieldBuildOption {
    private final Set<String> selectedEntity = new HashSet<>();
    private final List<Class<?>> invalidClassTypes = new ArrayList<>();
    private boolean compatibleProductMode;
    private boolean notShowBaseDataEntryField;
    private boolean notShowBaseDataFlexField;

    public Set<String> getSelectedEntity() {
        return selectedEntity;
    }

    public List<Class<?>> getInvalidClassTypes() {
        return invalidClassTypes;
    }

    public boolean isCompatibleProductMode() {
        return compatibleProductMode;
    }

    public void setCompatibleProductMode(boolean compatibleProductMode) {
        this.compatibleProductMode = compatibleProductMode;
    }

    public void setNotShowBaseDataEntryField(boolean notShowBaseDataEntryField) {
        this.notShowBaseDataEntryField = notShowBaseDataEntryField;
    }

    public void setNotShowBaseDataFlexField(boolean notShowBaseDataFlexField) {
        this.notShowBaseDataFlexField = notShowBaseDataFlexField;
    }
}
