/*
 * The attachments a conversion carried to the bills of a page. They are cached in the page under
 * "TampAttCache" + page id (panel key -> attachments, as the draw leaves them) and handed to an operation
 * on those bills through its option, so the operation can keep them with the bills.
 */
package kd.bos.form.plugin.botp;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;

public class ConvertResultAttachment {
    private static final String CACHEKEY_TEMPATTACHMENT = "TampAttCache";
    /**
     * Option variable that carries the cached attachments (JSON) to the operation.
     */
    public static final String OPTION_TEMPATTACHMENT = "botp_tempattachments";

    private final IFormView view;

    public ConvertResultAttachment(IFormView view) {
        this.view = view;
    }

    public void setAttachmentOption(OperateOption operateOption) {
        String attachments = view.getPageCache().get(CACHEKEY_TEMPATTACHMENT + view.getPageId());
        if (StringUtils.isNotBlank(attachments)) {
            operateOption.setVariableValue(OPTION_TEMPATTACHMENT, attachments);
        }
    }
}
