// Stand-in for the host platform's class: the keys of custom system parameters to read.
package kd.bos.entity.param;

import java.util.Set;

public class CustomParam {
    private final Set<String> keys;

    public CustomParam(Set<String> keys) {
        this.keys = keys;
    }

    public Set<String> getKeys() {
        return keys;
    }
}
