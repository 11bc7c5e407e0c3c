/*
 * Shows the write-back rule's ext-close panel inside the designer's "flex_extclose" container and
 * takes its data back. The panel shows every write-back model at once, so no tab data is passed, only
 * the rule's formula and business rule rows (key and name) it offers to control; the child page id is
 * kept in the page cache from show until the data is taken back.
 */
package kd.bos.designer.botp.extcontrol.helper;

import dm.jdbc.util.IDGenerator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.common.WBRuleFormConst;
import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;
import kd.bos.designer.botp.extcontrol.common.WBExtControlConstant;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.botp.common.RuleIsvHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the constant interfaces so their keys can be used unqualified; keeps the designer
 * plug-in it serves, and the child panel's page id lives in that plug-in's page cache, not in this
 * object, so a new helper per call still finds the same panel.
 */
public class WBShowFormHelper implements ExtControlConstant, WBExtControlConstant, WBRuleFormConst {

    /**
     * Page cache key holding the page id of the panel shown in the container.
     */
    private static final String CHILD_PAGEID = "child_pageid";
    private AbstractFormPlugin formPlugin;
    private WBDataHelper dataHelper = new WBDataHelper();

    public WBShowFormHelper(AbstractFormPlugin formPlugin) {
        this.formPlugin = formPlugin;
    }

    /**
     * 在插孔中显示扩展控制页面
     */
    public void showExtControlFlex(String formId) {
        // Marks the panel as shown; unshowExtCloseFlex sets it back to false when it closes the
        // panel.
        formPlugin.getPageCache().put(PAGECACHE_KEY_FLEX_SHOW, Boolean.TRUE.toString());
        formPlugin.getView().setVisible(true, FLEX_EXTCLOSE);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setTargetKey(FLEX_EXTCLOSE);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        // Reuses the cached page id if one exists, so a later unshowExtCloseFlex takes data back
        // from this same child page.
        parameter.setPageId(getChildPageId());
        // Formula rows give the panel their F_WB_ID as key and F_WB_SOURCEFIELDNAME as name.
        parameter.getCustomParams().put(FORMPARMETER_CUSTOMPARAM_REWRITEFORMUAL_WB,
                buildRows(ENTRY_FORMULA, F_WB_ID, F_WB_SOURCEFIELDNAME));
        parameter.getCustomParams().put(FORMPARMETER_CUSTOMPARAM_BUSINESSRULE_WB,
                buildRows(ENTRY_BIZRULE, F_WB_BR_ID, F_WB_BR_DESC));
        formPlugin.getView().showForm(parameter);
        // The down and up buttons swap while the panel is open; closing swaps them back.
        formPlugin.getView().setVisible(true, BUTTON_DOWN_EXTCLOSE);
        formPlugin.getView().setVisible(false, BUTTON_UP_EXTCLOSE);
    }

    /**
     * 取回面板数据并收起面板
     */
    public void unshowExtCloseFlex(boolean close) {
        // Must run before the cache entry is removed: once removed, getChildPageId would generate
        // a new id and the data would be read from a page that was never shown.
        dataHelper.doReceiveXML(formPlugin, getChildPageId());
        // Dropping the id means the next show opens a fresh child page.
        formPlugin.getPageCache().remove(CHILD_PAGEID);
        // With close false the data is taken back but the panel and its buttons stay as they are.
        if (close) {
            formPlugin.getPageCache().put(PAGECACHE_KEY_FLEX_SHOW, Boolean.FALSE.toString());
            formPlugin.getView().setVisible(false, FLEX_EXTCLOSE);
            formPlugin.getView().setVisible(false, BUTTON_DOWN_EXTCLOSE);
            // The up button reappears only when the RuleIsvHelper check returns true.
            formPlugin.getView().setVisible(RuleIsvHelper.isKindeeIsv(), BUTTON_UP_EXTCLOSE);
        }
    }

    /**
     * 设计器分录行转为面板的可控制项（行主键、名称）
     */
    private String buildRows(String entryKey, String keyCol, String nameCol) {
        ExtControlParam extControlParam = new ExtControlParam();
        // An empty entry yields a param list with no rows; each row becomes one key/name pair in
        // grid order.
        for (DynamicObject row : formPlugin.getView().getModel().getEntryEntity(entryKey)) {
            extControlParam.addParam(new ExtControlParam.Param(row.getString(keyCol), row.getString(nameCol)));
        }
        return SerializationUtils.toJsonString(extControlParam);
    }

    private String getChildPageId() {
        String childPageId = formPlugin.getPageCache().get(CHILD_PAGEID);
        // A missing or blank id is replaced by a newly generated one, stored before it is
        // returned.
        if (StringUtils.isBlank(childPageId)) {
            childPageId = IDGenerator.generateStrId();
            formPlugin.getPageCache().put(CHILD_PAGEID, childPageId);
        }
        return childPageId;
    }
}
