/*
 * Base of the models whose controlled items are rows of an entry grid (field mappings, bill type
 * mappings, business rules, plug-ins, advanced filters...). The keys the base class works out for the
 * multi-select element are matched against one column of the grid to give the row indexes to lock,
 * or, for noDelete, the rows that may not be deleted. getReadMethodFromEntryPk names the getter of
 * the same key on the policy's items, used when the rows are carried into a new rule.
 */
package kd.bos.designer.botp.extcontrol.model;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;

public abstract class AbstractEntryExtControlModel extends AbstractFieldExtControlModel {

    /**
     * 分录行主键在规则策略项上的读取方法
     */
    public Method getReadMethodFromEntryPk() throws Exception {
        throw new RuntimeException("Unrealized interface methods");
    }

    /**
     * 找出主键列的值在控制键中的分录行
     * @param noDelete 为true时取禁止删除的键，否则取锁定的键
     */
    protected Set<Integer> matchEntryRow(IFormView formView, String entryKey, String pkCol, boolean noDelete) {
        String[] keys = noDelete ? getNoDelPkIdsFromMultiSelect(formView) : getPkIdsFromMultiSelect(formView);
        Set<String> keySet = new HashSet<>(Arrays.asList(keys));
        Set<Integer> rows = new HashSet<>();
        DynamicObjectCollection entryRows = formView.getModel().getEntryEntity(entryKey);
        for (int i = 0; i < entryRows.size(); i++) {
            Object pk = entryRows.get(i).get(pkCol);
            if (pk != null && keySet.contains(String.valueOf(pk))) {
                rows.add(i);
            }
        }
        return rows;
    }
}
