// Stand-in for the host platform's class: a push of many rows that saves its targets, on a pool thread; result in ConvertOpProgressCache.
package kd.bos.form.operate.botp;

import kd.bos.entity.botp.runtime.PushArgs;

public class PushBigDataExecuter extends PushDataExecuter {

    public PushBigDataExecuter(PushArgs args) {
        super(args);
        args.setAutoSave(true);
    }
}
