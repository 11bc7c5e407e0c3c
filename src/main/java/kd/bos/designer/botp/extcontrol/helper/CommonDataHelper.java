/*
 * Small view helpers for the extension-control designer: one marks a control with a fixed custom
 * style and a theme-color flag, the other colors a single cell in the multi-select entry grid.
 */
package kd.bos.designer.botp.extcontrol.helper;

import java.util.ArrayList;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class CommonDataHelper implements ExtControlConstant {
    private static String STYLE_THEME_COLOR="eyJ0eXBlIjowLCJjb250ZW50IjoiLyoqIFxuICog5qC35L6LXG4gKiDmlK";
    private static final String SEQ = "seq";


    /**
     * Applies the stored style string to the control named by the param key, then sets its "bc"
     * metadata to "themeColor" so the two changes go out together.
     */
    public static void setThemeStyle(AbstractFormPlugin formPlugin,ExtControlParam.Param extParam){
        Control control = formPlugin.getView().getControl(extParam.getKey());
        control.setCustomeStyles(STYLE_THEME_COLOR);
        HashMap<String, Object> fieldMap = new HashMap<>(1);
        fieldMap.put("bc","themeColor");
        formPlugin.getView().updateControlMetadata(extParam.getKey(), fieldMap);
    }

    public static void setColorStyle(AbstractFormPlugin formPlugin,String colorStr,DynamicObject value,String key){
    	// Always targets the grid "flex_multi_select_entry"; the cast fails if that control is not
    	// an AbstractGrid.
    	AbstractGrid grid=(AbstractGrid) formPlugin.getControl("flex_multi_select_entry");
        // 改变单元格背景颜色
        ArrayList<CellStyle> csList = new ArrayList<>(1);
        CellStyle cs = new CellStyle();
        cs.setBackColor(colorStr);
        // 设置行
        cs.setRow((Integer) value.get(SEQ) - 1);
        cs.setFieldKey(key);
        csList.add(cs);

        grid.setCellStyle(csList);
    }
}
