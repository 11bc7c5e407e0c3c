// Stand-in for the host platform's class: makes push arguments, each with its own task id.
package kd.bos.entity.botp.runtime.args;

import kd.bos.entity.botp.runtime.PushArgs;

public class PushArgsFactory {

    public static PushArgs newInstances() {
        PushArgs args = new PushArgs();
        args.setTaskId(String.valueOf(host.Platform.newId()));
        return args;
    }
}
