/*
 * Decides which target-bill attachment panels in a conversion rule's attachment panel mapping may
 * be changed in the extension-control designer. Selectable rows come from the attachment panels in
 * the runtime form metadata of the bill named by the TargetBill custom parameter; each row is
 * keyed by panel key and labeled with the panel's localized name. For locking, rows of the
 * attachmentpanelmappolicy entry are matched by targetattachmentpanel, and the same target panel
 * is the key read from each AttachmentPanelMapItem. The key-list override merges the base class
 * ids, the saved multi-select element of this model and the rule cached in the page.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.helper.ExtensibleHelper;
import kd.bos.designer.botp.extcontrol.model.AbstractEntryExtControlModel;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.AttachmentPanelMapItem;
import kd.bos.entity.botp.AttachmentPanelMapPolicy;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * description: 下推附件面板映射可修改配置
 */
public class AttachmentMappingModel extends AbstractEntryExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.ATTACHMENT_MAPPING;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("附件面板映射可修改配置", "AttachmentMappingModel_0", "bos-botp-formplugin");
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("目标单附件面板", "AttachmentMappingModel_1", "bos-botp-formplugin");
    }

    @Override
    public String getTabKeyInParentView() {
        return "tabpageap";
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // With no target bill, or none found in the entity metadata cache, the empty param is
        // returned unchanged.
        ExtControlParam extControlParam = new ExtControlParam();
        Optional<MainEntityType> mainType = this.getTgtMainType(formShowParameter);
        if (!mainType.isPresent()) {
            return extControlParam;
        }
        List<ControlAp<?>> attachmentPanels = this.getAttachmentPanels(mainType.get().getName());
        for (ControlAp<?> attachmentPanel : attachmentPanels) {
            extControlParam.addParam(new ExtControlParam.Param(attachmentPanel.getKey(), attachmentPanel.getName().getLocaleValue()));
        }
        return extControlParam;
    }


    /**
     * A null, empty or blank TargetBill yields empty without touching the cache. ofNullable also
     * turns a null result from the metadata cache into empty.
     */
    private Optional<MainEntityType> getTgtMainType(FormShowParameter formShowParameter) {
        String tgtEntityNumber = formShowParameter.getCustomParam("TargetBill");
        if (StringUtils.isBlank(tgtEntityNumber)) {
            return Optional.empty();
        }
        return Optional.ofNullable(EntityMetadataCache.getDataEntityType(tgtEntityNumber));
    }

    /**
     * Reads the runtime Form metadata by looking up the id for the form number and keeps only
     * AttachmentPanelAp items. Items are ordered so the row list is stable: those with no parent
     * id come first, then they are ordered by parent id via compareTo, then by index within the
     * same parent.
     */
    private List<ControlAp<?>> getAttachmentPanels(String formId) {
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
        return formMetadata.getItems().stream()
                .filter(item -> item instanceof AttachmentPanelAp)
                .sorted((o1, o2) -> {
                    int compareValue = 0;
                    // Example: (parent null, index 2), (parent p1, index 0) and (parent null,
                    // index 1) sort to (null, 1), (null, 2), (p1, 0).
                    if ((o1.getParentId() == null) && (o2.getParentId() == null)) {
                        compareValue = 0;
                    } else if ((o1.getParentId() == null) && (o2.getParentId() != null)) {
                        compareValue = -1;
                    } else if ((o1.getParentId() != null) && (o2.getParentId() == null)) {
                        compareValue = 1;
                    } else {
                        compareValue = o1.getParentId().compareTo(o2.getParentId());
                    }
                    if (compareValue != 0) {
                        return compareValue;
                    }
                    return Integer.compare(o1.getIndex(), o2.getIndex());
                }).collect(Collectors.toList());
    }

    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        // Only the row set matched with flag false is used. The two-argument createInstanceByRows
        // is called, with no delete-row set or button keys as the data-range model passes.
        Set<Integer> rows = this.matchEntryRow(parentFormView, "attachmentpanelmappolicy", "targetattachmentpanel", false);
        return PageLockModel.createInstanceByRows("attachmentpanelmappolicy", rows);
    }

    @Override
    public Method getReadMethodFromEntryPk() throws Exception {
        // The entry key is the targetAttachmentPanel property, read through a getter found by
        // commons-beanutils introspection on a fresh AttachmentPanelMapItem.
        PropertyDescriptor searchPropertyDesc = PropertyUtils.getPropertyDescriptor(new AttachmentPanelMapItem(), "targetAttachmentPanel");
        return searchPropertyDesc.getReadMethod();
    }

    @Override
    public Class getCarryType() {
        return AttachmentPanelMapPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getAttachmentPanelMapPolicy();
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        // Keeps only the keys of enabled params, so a disabled panel produces no name.
        return multiSelectExtElement.getExtControlParam().getParams().stream().filter(ExtControlParam.Param::isEnable).map(ExtControlParam.Param::getKey).collect(Collectors.toSet());
    }
    
    /**
     * Decides which target panels count as selected. If the base class returns no ids, the result
     * is the enabled keys of the saved element. If the config switch is off, the base ids are
     * returned. Otherwise the result is rebuilt from the attachment panel map items of the cached
     * rule.
     */
    @Override
    protected String[] getPkIdsFromMultiSelect(IFormView formView) {
        String[] parentPkids = super.getPkIdsFromMultiSelect(formView);
        List<ExtControlElement> extControlElements = getDataHelper().getExtControlElements(formView);
        // Only the first element with type MULTISELECT_CONDITION and this model's type is used. If
        // none exists, a new ExtControlElement is used in its place.
        Optional<ExtControlElement> muliSelect = extControlElements.stream().filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()).filter(extControlElement -> extControlElement.getModelType() == getModelEnum().getType()).findFirst();
        if (parentPkids.length == 0) {
            return muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream().filter(ExtControlParam.Param::isEnable).map(ExtControlParam.Param::getKey).toArray(String[]::new);
        }
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            return parentPkids;
        }
        // Keys of disabled params are excluded. Example: with panel P2 disabled, items targeting
        // P1, P2 and P3 that pass the isv test give [P1, P3].
        String[] pkids = muliSelect.orElseGet(ExtControlElement::new).getExtControlParam().getParams().stream().filter(param -> !param.isEnable()).map(ExtControlParam.Param::getKey).toArray(String[]::new);
        Set<String> pkidSet = new HashSet<>(Arrays.asList(pkids));
        List<String> newPkids = new ArrayList<>(16);
        // Needs the rule JSON under current_ConvertRule_For_ExtControl in the page cache. The
        // result follows the order of the policy's items, and it collects target panel keys, not
        // item ids.
        String ruleJson = formView.getPageCache().get("current_ConvertRule_For_ExtControl");
        ConvertRuleElement rule = SerializationUtils.fromJsonString(ruleJson, ConvertRuleElement.class);
        AttachmentPanelMapPolicy policy = rule.getAttachmentPanelMapPolicy();
        for (AttachmentPanelMapItem item : policy.getItems()) {
            // The isv must equal one entry of the comma-separated literal, the same as
            // in the data-range model.
            if (Arrays.asList("kingdee,kdxk".split(",")).contains(item.getIsv()) && !pkidSet.contains(item.getTargetAttachmentPanel()))
                newPkids.add(item.getTargetAttachmentPanel()); 
        } 
        return newPkids.toArray(new String[0]);
    }
}
