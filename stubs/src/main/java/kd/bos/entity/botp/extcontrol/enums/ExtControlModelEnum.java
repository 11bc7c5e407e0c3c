// Stand-in for the host platform's enum: the rule parts extension control covers, by type number.
package kd.bos.entity.botp.extcontrol.enums;

public enum ExtControlModelEnum {
    BASE_INFO(1), LINK_ENTRY(2), BILLTYPE_MAPING(3), FIELD_MAPING(4), ATTACHMENT_MAPPING(5), BILL_GROUP(6),
    DATA_RANGE(7), BUSINESS_RULE(8), EXTEND_PLUGIN(9), ADVANCED_OPTION(10), ADVDATA_RANGE(11),
    BASE_INFO_WB(12), REWRITE_FORMULA_WB(13), BUSINESS_RULE_WB(14), CLOSE_SOURCE_WB(15), EXCESS_CHECK_WB(16);

    private final int type;

    ExtControlModelEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** The part of a type number, or null. */
    public static ExtControlModelEnum searchByType(int type) {
        for (ExtControlModelEnum e : values()) {
            if (e.type == type) {
                return e;
            }
        }
        return null;
    }
}
