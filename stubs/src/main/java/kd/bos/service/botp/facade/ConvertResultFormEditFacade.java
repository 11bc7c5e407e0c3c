// Stand-in for the host platform's class: the convert result page's part in its operations; the example's page adds no options of its own.
package kd.bos.service.botp.facade;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IPageCache;

public class ConvertResultFormEditFacade {
    private static final ConvertResultFormEditFacade INSTANCE = new ConvertResultFormEditFacade();

    public static ConvertResultFormEditFacade getInstance() {
        return INSTANCE;
    }

    public void beforeDoOperation(IPageCache pageCache, OperateOption option) {
    }
}
