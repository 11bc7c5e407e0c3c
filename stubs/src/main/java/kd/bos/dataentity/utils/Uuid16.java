// Stand-in for the host platform's class: a new short unique id (here from the run's id sequence).
package kd.bos.dataentity.utils;

public class Uuid16 {
    private final String value;

    private Uuid16(String value) {
        this.value = value;
    }

    public static Uuid16 create() {
        return new Uuid16(Long.toString(host.Platform.newId(), 36));
    }

    @Override
    public String toString() {
        return value;
    }
}
