/*
 * Numeric status codes for a bill, with a lookup from a code back to its constant; codes 0 to 3
 * map to the four constants, and any other value falls back to UN_SAVE.
 */
package kd.bos.form.plugin.botp.batchop;

@Deprecated
public enum OpStatus {
    UN_SAVE(0),
    SAVED(1),
    Submit(2),
    AUDIT(3);


    private int value;

    private OpStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Overloads the generated valueOf(String); unknown codes such as -1 or 4 give UN_SAVE rather
     * than an error.
     */
    public static OpStatus valueOf(int value) {
        OpStatus status;
        switch (value) {
            case 0:
                status = UN_SAVE;
                break;
            case 1:
                status = SAVED;
                break;
            case 2:
                status = Submit;
                break;
            case 3:
                status = AUDIT;
                break;
            default:
                status = UN_SAVE;
        }
        return status;
    }
}
