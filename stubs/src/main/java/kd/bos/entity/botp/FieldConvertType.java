// Stand-in for the host platform's enum: how a target field gets its value in a conversion.
package kd.bos.entity.botp;

public enum FieldConvertType {
    SourceField(0), Formula(1), ByCondition(2), CONSTANT(3);

    private final int value;

    FieldConvertType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
