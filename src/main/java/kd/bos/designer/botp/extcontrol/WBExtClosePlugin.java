/*
 * The write-back rule's ext-close panel (botp_extclose_writeback), shown inside the designer's
 * flex_extclose container. Each write-back model has its entry: one row per formula or business rule
 * the designer passed in (number and name), its lock and no-delete boxes taken from the designer's
 * cached control elements by WBDataHelper.loadView. The designer reads the boxes back itself
 * (WBDataHelper.doReceiveXML) when it closes the panel.
 */
package kd.bos.designer.botp.extcontrol;

import java.util.EventObject;
import java.util.List;

import kd.bos.designer.botp.extcontrol.helper.WBDataHelper;
import kd.bos.designer.botp.extcontrol.model.WBViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;

public class WBExtClosePlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = getModel();
        List<WBViewExtControlModel> viewModels = ExtControlModelFactory.getWBViewModelListener();
        for (WBViewExtControlModel viewModel : viewModels) {
            ExtControlParam rows = viewModel.buildParamExtclose4MultiSelectRow(getView().getFormShowParameter());
            for (ExtControlParam.Param param : rows.getParams()) {
                int row = model.createNewEntryRow(viewModel.getEntryKey());
                model.setValue(viewModel.getTableColumn4Number(), param.getKey(), row);
                model.setValue(viewModel.getTableColumn4Name(), param.getName(), row);
            }
        }
        new WBDataHelper().loadView(this, viewModels);
    }
}
