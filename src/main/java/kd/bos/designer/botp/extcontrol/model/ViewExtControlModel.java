/*
 * A model shown in the ext-close panel of the conversion rule designer: the panel's title and
 * description, the caption of its row column, the designer tab it belongs to, and the items it offers
 * as global switches and as rows. Models without global switches keep the default empty list.
 */
package kd.bos.designer.botp.extcontrol.model;

import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.form.FormShowParameter;

public interface ViewExtControlModel extends IExtControlModel {

    String getTitle();

    String getTitleDesc();

    String getTableColName();

    /**
     * 父页面中对应的页签标识
     */
    String getTabKeyInParentView();

    /**
     * 全局条件列的可选项，默认没有
     */
    default ExtControlParam buildParamExtclose4GlobalConditionCol() {
        return new ExtControlParam();
    }

    /**
     * 多选行的可选项，来自固定项或父页面传入的参数
     */
    ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter);
}
