// Stand-in for the host platform's class: an operation log entry whose name and description are texts of the current language.
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo extends AppLogInfo {
    private String opKey;
    private String modifyBillNo;

    public String getOpKey() { return opKey; }
    public void setModifyBillNo(String modifyBillNo) { this.modifyBillNo = modifyBillNo; }

    public void setOpName(String opKey, MultiLangEnumBridge opName) {
        this.opKey = opKey;
        this.opName = opName.loadKDString();
    }

    /** The description: the text with its %1$s... filled from the args. */
    public void setOpDesc(MultiLangEnumBridge opDesc, String... args) {
        this.opDescription = String.format(opDesc.loadKDString(), (Object[]) args);
    }
}
