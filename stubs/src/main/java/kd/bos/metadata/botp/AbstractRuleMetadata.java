// Stand-in for the host platform's class: what conversion and write-back rule metadata share: developer, inheritance, app, dates.
package kd.bos.metadata.botp;

import java.util.Date;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.botp.AbstractRuleElement;

import kd.bos.metadata.DesignMeta;

public abstract class AbstractRuleMetadata {
    private String isv;
    private String bizappId;
    private String parentId;
    private String masterId;
    private String inheritPath;
    private String devType = "0";
    private Date createDate;
    private Date modifyDate;
    private String modifierId;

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
    public Date getCreateDate() { return createDate; }
    public void setCreateDate(Date createDate) { this.createDate = createDate; }
    public Date getModifyDate() { return modifyDate; }
    public void setModifyDate(Date modifyDate) { this.modifyDate = modifyDate; }
    public String getModifierId() { return modifierId; }
    public void setModifierId(String modifierId) { this.modifierId = modifierId; }

    public abstract AbstractRuleElement getRuleElement();

    /** The id and name are the element's (and in its JSON only). */
    @JSONField(serialize = false)
    public String getId() { return getRuleElement().getId(); }
    public void setId(String id) { getRuleElement().setId(id); }
    @JSONField(serialize = false)
    public LocaleString getName() { return getRuleElement().getName(); }
    public void setName(LocaleString name) { getRuleElement().setName(name); }

    public abstract String getModelType();

    /** Copies the shared values into a design meta, with the data XML. */
    protected void toDesign(DesignMeta design, String xml) {
        design.setId(getId());
        design.setName(getName());
        design.setIsv(isv);
        design.setBizappId(bizappId);
        design.setParentId(parentId);
        design.setMasterId(masterId);
        design.setInheritPath(inheritPath);
        design.setDevType(devType);
        design.setModelType(getModelType());
        design.setDataXml(xml);
    }

    /** Takes the shared values from a design meta, with its id. */
    protected void fromDesign(DesignMeta design) {
        setId(design.getId());
        isv = design.getIsv();
        bizappId = design.getBizappId();
        parentId = design.getParentId();
        masterId = design.getMasterId();
        inheritPath = design.getInheritPath();
        if (design.getDevType() != null) {
            devType = design.getDevType();
        }
    }
}
