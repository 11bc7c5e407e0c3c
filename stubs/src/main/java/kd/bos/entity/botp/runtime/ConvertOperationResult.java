// Stand-in for the host platform's class: the result of a conversion: target bills (saved ids or unsaved objects), reports, timing.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;

public class ConvertOperationResult {
    private boolean success;
    private String message;
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private List<Object> targetBillIds = new ArrayList<>();
    private List<String> cachePageIds = new ArrayList<>();
    private List<SourceBillReport> billReports = new ArrayList<>();
    private long runSecond;
    private Set<Object> dataMutexSrcBillIds = new LinkedHashSet<>();
    private Map<Object, Map<String, List<AttachmentItemInfo>>> billAttachmentPanelInfos = new HashMap<>();
    /** The unsaved target bills (one per cached page id); not part of the bean's JSON. */
    private List<DynamicObject> targetDataObjects = new ArrayList<>();

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getSourceEntityNumber() { return sourceEntityNumber; }
    public void setSourceEntityNumber(String sourceEntityNumber) { this.sourceEntityNumber = sourceEntityNumber; }
    public String getTargetEntityNumber() { return targetEntityNumber; }
    public void setTargetEntityNumber(String targetEntityNumber) { this.targetEntityNumber = targetEntityNumber; }
    public List<Object> getTargetBillIds() { return targetBillIds; }
    public List<String> getCachePageIds() { return cachePageIds; }
    public List<SourceBillReport> getBillReports() { return billReports; }
    public long getRunSecond() { return runSecond; }
    public void setRunSecond(long runSecond) { this.runSecond = runSecond; }
    public Set<Object> getDataMutexSrcBillIds() { return dataMutexSrcBillIds; }
    public Map<Object, Map<String, List<AttachmentItemInfo>>> getBillAttachmentPanelInfos() { return billAttachmentPanelInfos; }

    public void setTargetDataObjects(List<DynamicObject> targetDataObjects) {
        this.targetDataObjects = targetDataObjects;
    }

    /** The unsaved target bills, their referenced data filled by the provider. */
    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider provider, BillEntityType type) {
        if (provider != null && !targetDataObjects.isEmpty()) {
            provider.fillReferenceData(targetDataObjects.toArray(), type);
        }
        return new ArrayList<>(targetDataObjects);
    }

    /** Lets go of the unsaved target bills and their cached pages. */
    public void release(IRefrencedataProvider provider, BillEntityType type) {
        targetDataObjects.clear();
        cachePageIds.clear();
    }
}
