/*
 * Configures link-query layout rows. The bill-number list is chosen by operation type: "trackdown"
 * maps to Push and any other option to Draw. Clicking the conditionname field opens a modal
 * botp_condition form, seeded with the current row's stored condition JSON and a field tree of the
 * source bill. When that form closes under action id "condition" with a non-blank string, the JSON
 * and its expression description are written to the current entryentity row. The row index is read
 * again at close time rather than carried from the click.
 */
package kd.bos.form.plugin.botp.layout;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;

import org.apache.commons.lang3.StringUtils;

public class LinkQueryLayoutConfigEdit extends BaseLayoutConfigEdit {

    @Override
    protected List<String> queryBillNumberListFromDB(String fromFormId, String option) {
        // Calling equals on the literal means a null option simply falls through to Draw.
        ConvertOpType opType = "trackdown".equals(option) ? ConvertOpType.Push : ConvertOpType.Draw;
        return queryBillNumberByOpType(opType);
    }

    @Override
    protected String getCheckBillDataTips() {
        return  ResManager.loadKDString("第%s行，“查询单据”未录入。", "LinkQueryLayoutConfigEdit_1", "bos-botp-formplugin", new Object[0]);
    }



    @Override
    protected String getListCaption() {
        return ResManager.loadKDString("查询单据列表", "LinkQueryLayoutConfigEdit_3", "bos-botp-formplugin", new Object[0]);
    }

    @Override
    protected boolean ableMultiSelect() {
        return false;
    }

    @Override
    protected void setCondition(String conditionJson, int rowIndex) {
        // Blank or null JSON leaves both row fields untouched; the JSON is parsed first so the
        // stored text and the shown description come from the same input.
        if (StringUtils.isNotBlank(conditionJson)) {
            CRCondition condition = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
            // The raw JSON goes to condition and its readable form to conditionname, so the two
            // columns of a row always describe the same condition.
            this.getModel().setValue("condition", conditionJson, rowIndex);
            this.getModel().setValue("conditionname", condition.getExprDesc(), rowIndex);
        }
    }

    @Override
    public void click(EventObject e) {
        // The base click handling runs first; only the conditionname field opens the condition
        // form here.
        super.click(e);
        Control control = (Control) e.getSource();
        String key = control.getKey();
        if ("conditionname".equals(key)) {
            this.showConditionForm();
        }
    }

    /**
     * 弹出条件设置界面
     */
    private void showConditionForm() {
        int currentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        String fromFormId = this.getFromFormId();
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(fromFormId);

        Object conditionJson = this.getModel().getValue("condition", currentRowIndex);

        // Only the main entity of the source bill is selected, which together with onlyheadfield
        // limits the offered fields to header fields.
        HashSet<String> selectedEntity = new HashSet<>();
        selectedEntity.add(mainType.getName());
        BillTreeBuildParameter parameter = new BillTreeBuildParameter(mainType);
        parameter.getSelectedEntity().addAll(selectedEntity);
        TreeNode billTreeNode = EntityParseHelper.buildBillTreeNodes(parameter);
        String fldNodes = SerializationUtils.toJsonString(billTreeNode);

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_condition");
        // conditionJson is null when the row has no condition yet, and is passed on as is.
        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", fromFormId);
        showParameter.getCustomParams().put("onlyheadfield", "true");
        showParameter.getCustomParams().put("treenodes", fldNodes);
        showParameter.getCustomParams().put("fromLayoutConfig", "true");
        // 设置callback,在closedcallback里面获取返回值
        showParameter.setCloseCallBack(new CloseCallBack(this, "condition"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(ResManager.loadKDString("布局条件", "LinkQueryLayoutConfigEdit_2", "bos-botp-formplugin", new Object[0]));

        // Attachment, multi-basedata and picture properties are listed as JSON so the filter grid
        // can exclude them.
        List<Class<?>> invalidClassTypes = new ArrayList<>(3);
        invalidClassTypes.add(AttachmentProp.class);
        invalidClassTypes.add(MulBasedataProp.class);
        invalidClassTypes.add(PictureProp.class);
        showParameter.getCustomParams().put("FilterGrid_InvalidClassTypes",
            SerializationUtils.toJsonString(invalidClassTypes));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        Object returnData = e.getReturnData();
        // The instanceof test also rejects null return data, so closing without a result changes
        // nothing.
        if("condition".equals(e.getActionId()) && returnData instanceof String && StringUtils.isNotBlank(String.valueOf(returnData))) {
            String conditionJson = (String) returnData;
            int rowIndex = getModel().getEntryCurrentRowIndex("entryentity");
            this.setCondition(conditionJson,rowIndex);
        }
    }
}
