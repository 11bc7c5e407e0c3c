// Stand-in for the host platform's enum: the kinds of metadata log entries (rule saved, rule's first state).
package kd.bos.metadata.dao;

public enum MetaLogType {
    BotpSave(11), BotpInit(12);

    private final int value;

    MetaLogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
