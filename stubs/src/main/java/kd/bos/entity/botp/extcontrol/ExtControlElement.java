// Stand-in for the host platform's class: one extension control setting of a rule: its kind (global or per row), the rule part it controls, its params.
package kd.bos.entity.botp.extcontrol;

import java.util.Objects;

public class ExtControlElement {
    private int type;
    private int modelType;
    private ExtControlParam extControlParam = new ExtControlParam();

    public static ExtControlElement createNewInstanceByGlobalCondition(int modelType) {
        return create(TypeEnum.GLOBAL_CONDITION, modelType);
    }

    public static ExtControlElement createNewInstanceByMultiSelect(int modelType) {
        return create(TypeEnum.MULTISELECT_CONDITION, modelType);
    }

    private static ExtControlElement create(TypeEnum type, int modelType) {
        ExtControlElement element = new ExtControlElement();
        element.setType(type.getType());
        element.setModelType(modelType);
        return element;
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getModelType() { return modelType; }
    public void setModelType(int modelType) { this.modelType = modelType; }
    public ExtControlParam getExtControlParam() { return extControlParam; }
    public void setExtControlParam(ExtControlParam extControlParam) { this.extControlParam = extControlParam; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExtControlElement && type == ((ExtControlElement) o).type
                && modelType == ((ExtControlElement) o).modelType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, modelType);
    }

    public enum TypeEnum {
        GLOBAL_CONDITION(1), MULTISELECT_CONDITION(2);

        private final int type;

        TypeEnum(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
