// Stand-in for the host platform's class: runs a draw on a pool thread and leaves its args and result in ConvertOpProgressCache by task id.
package kd.bos.form.operate.botp;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public class DrawDataExecuter implements Runnable {
    private final DrawArgs args;

    public DrawDataExecuter(DrawArgs args) {
        this.args = args;
    }

    @Override
    public void run() {
        ConvertOpProgressCache.setConvertArgs(args.getTaskId(), SerializationUtils.toJsonString(args));
        ConvertOpProgressCache.setCacheOperateResult(args.getTaskId(), ConvertServiceHelper.draw(args));
    }
}
