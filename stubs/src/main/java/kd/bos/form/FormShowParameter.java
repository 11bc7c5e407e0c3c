// Stand-in for the host platform's class: what to open, with its custom params, style and close callback.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.plugin.Plugin;

public class FormShowParameter {
    private String formId;
    private String caption;
    private String pageId;
    private String parentPageId;
    private String parentFormId;
    private String appId;
    private Map<String, Object> customParams = new HashMap<>();
    private OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private OperationStatus status = OperationStatus.ADDNEW;
    private boolean hasRight;
    private boolean showTitle = true;
    private boolean showFullScreen;
    private List<Plugin> custPlugins = new ArrayList<>();
    private FormConfig formConfig;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPageId() {
        if (pageId == null) {
            pageId = host.Forms.newPageId();
        }
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setShowFullScreen(boolean showFullScreen) {
        this.showFullScreen = showFullScreen;
    }

    public List<Plugin> getCustPlugins() {
        return custPlugins;
    }

    public void addCustPlugin(Plugin plugin) {
        custPlugins.add(plugin);
    }

    public void addCustPlugin(String className) {
        custPlugins.add(new Plugin(className));
    }

    public FormConfig getFormConfig() {
        if (formConfig == null) {
            formConfig = FormMetadataCache.getFormConfig(formId);
        }
        return formConfig;
    }

    private String checkRightAppId;

    /** The app whose permissions the form checks: the one set, else its own app. */
    public String getCheckRightAppId() {
        return checkRightAppId == null ? appId : checkRightAppId;
    }
}
