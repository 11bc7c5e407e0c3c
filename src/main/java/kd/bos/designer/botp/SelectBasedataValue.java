/*
 * Opens the lookup list of a base data entity so that the user picks a constant value for a field
 * mapping; the picked rows come back to the designer through the given close callback.
 */
package kd.bos.designer.botp;

import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

class SelectBasedataValue {
    private static final SelectBasedataValue INSTANCE = new SelectBasedataValue();

    public static SelectBasedataValue get() {
        return INSTANCE;
    }

    /**
     * 打开基础资料字段所引用实体的列表
     */
    public void showF7List(BasedataProp prop, IFormView view, CloseCallBack closeCallBack) {
        showF7List(prop.getBaseEntityId(), view, closeCallBack);
    }

    /**
     * 打开指定基础资料实体的列表
     */
    public void showF7List(String baseEntityId, IFormView view, CloseCallBack closeCallBack) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(baseEntityId);
        parameter.setLookUp(true);
        parameter.setMultiSelect(false);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
