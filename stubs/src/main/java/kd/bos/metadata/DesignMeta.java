// Stand-in for the host platform's class: the stored (design) form of a metadata: its id, developer, inheritance and data XML.
package kd.bos.metadata;

import kd.bos.dataentity.entity.LocaleString;

public class DesignMeta {
    private String id;
    private LocaleString name = new LocaleString();
    private String isv;
    private String bizappId;
    private String parentId;
    private String masterId;
    private String inheritPath;
    private String devType;
    private String modelType;
    private String dataXml;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public LocaleString getName() { return name; }
    public void setName(LocaleString name) { this.name = name; }
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }
    public String getBizappId() { return bizappId; }
    public void setBizappId(String bizappId) { this.bizappId = bizappId; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getMasterId() { return masterId; }
    public void setMasterId(String masterId) { this.masterId = masterId; }
    public String getInheritPath() { return inheritPath; }
    public void setInheritPath(String inheritPath) { this.inheritPath = inheritPath; }
    public String getDevType() { return devType; }
    public void setDevType(String devType) { this.devType = devType; }
    public String getModelType() { return modelType; }
    public void setModelType(String modelType) { this.modelType = modelType; }
    public String getDataXml() { return dataXml; }
    public void setDataXml(String dataXml) { this.dataXml = dataXml; }
}
