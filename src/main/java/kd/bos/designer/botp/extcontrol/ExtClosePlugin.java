/*
 * The conversion rule's ext-close panel (botp_extclose_convertbase), shown inside the designer's
 * flex_extclose container for the designer tab named by the "tab_select" param. The tab's model gives
 * the panel its title, its global check boxes (check_global_col<key>, put into flex_global_condition)
 * and its rows (number and name, from fixed items or the rows the designer passed in); DataHelper.loadView
 * then fills the boxes from the designer's cached control elements. The designer reads the boxes back
 * itself (DataHelper.doReceiveXML) when the panel closes or follows another tab.
 */
package kd.bos.designer.botp.extcontrol;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;
import kd.bos.designer.botp.extcontrol.helper.DataHelper;
import kd.bos.designer.botp.extcontrol.model.ViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringUtils;

public class ExtClosePlugin extends AbstractFormPlugin implements ExtControlConstant {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        ViewExtControlModel viewModel = getViewModel();
        ((Label) getView().getControl(TEXT_TITLE)).setText(viewModel.getTitle());
        ((Label) getView().getControl(TEXT_DESC)).setText(viewModel.getTitleDesc());
        // 全局条件：每项一个复选框
        List<Control> checks = new ArrayList<>();
        for (ExtControlParam.Param param : viewModel.buildParamExtclose4GlobalConditionCol().getParams()) {
            checks.add(getView().getControl(CHECK_GLOBAL_COL + param.getKey()));
        }
        ((Container) getView().getControl(FLEX_GLOBAL_CONDITION)).insertControls(0, checks);
        // 多选行：编码与名称
        IDataModel model = getModel();
        for (ExtControlParam.Param param : viewModel.buildParamExtclose4MultiSelectRow(getView().getFormShowParameter()).getParams()) {
            int row = model.createNewEntryRow(FLEX_MULTI_SELECT_ENTRY);
            model.setValue(TEXT_TABLE_TITLE_NUMBER, param.getKey(), row);
            model.setValue(TEXT_TABLE_TITLE, param.getName(), row);
        }
        new DataHelper().loadView(this, viewModel);
    }

    /**
     * 父页面当前页签对应的模型，未传页签时为基本信息
     */
    private ViewExtControlModel getViewModel() {
        String tabKey = getView().getFormShowParameter().getCustomParam(PAGECACHEKEY_TAB_SELECT);
        String key = StringUtils.isBlank(tabKey) ? "tbpage_base" : tabKey;
        return ExtControlModelFactory.getViewModelListener().stream()
                .filter(model -> key.equals(model.getTabKeyInParentView())).findFirst().orElse(null);
    }
}
