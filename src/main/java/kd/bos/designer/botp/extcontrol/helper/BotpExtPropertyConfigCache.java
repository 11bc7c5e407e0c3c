/*
 * Cache entry pairing a built element list with the time it was built, so readers can tell when it
 * is stale.
 */
package kd.bos.designer.botp.extcontrol.helper;

import java.util.List;

import kd.bos.entity.botp.extcontrol.ExtControlElement;

public class BotpExtPropertyConfigCache {
    /**
     * Package-private, unlike the other field, but read through the getter by the shown code.
     */
    List<ExtControlElement> extControlElements;
    /**
     * Set at build time and compared against TIME_OUT_MILLIS; transient, so Java serialization
     * leaves it out.
     */
    private transient long checkVersionTimeMillis;

    public List<ExtControlElement> getExtControlElements() {
        return extControlElements;
    }

    public void setExtControlElements(List<ExtControlElement> extControlElements) {
        this.extControlElements = extControlElements;
    }

    public long getCheckVersionTimeMillis() {
        return checkVersionTimeMillis;
    }

    public void setCheckVersionTimeMillis(long checkVersionTimeMillis) {
        this.checkVersionTimeMillis = checkVersionTimeMillis;
    }
}
