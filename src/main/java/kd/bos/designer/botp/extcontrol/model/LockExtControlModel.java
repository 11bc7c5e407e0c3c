/*
 * Applies the PageLockModel list from buildLockModels to a form view, or searches that list. Type
 * 0 models disable fields through setEnable, and type 1 models lock rows of the entry grid they
 * name. Each default method calls buildLockModels again, so its result reflects the view's state
 * at the time of the call.
 */
package kd.bos.designer.botp.extcontrol.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.model.convert.DataRangeModel;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * @className: LockExtControlModel
 * @description: 自定义锁定模型
 */
public interface LockExtControlModel extends IExtControlModel
{
    /**
     * 构建锁定模型
     * @param formView
     * @return
     */
    List<PageLockModel> buildLockModels(IFormView formView);

    /**
     * 扩展字段锁定
     * @param parentFormView
     */
    default void extendLock(IFormView parentFormView) {
        // Models of any other type, and models whose field or row list is empty, are skipped.
        List<PageLockModel> pageLocks = this.buildLockModels(parentFormView);
        for (PageLockModel pageLock : pageLocks) {
            // 类型 0：字段锁定；类型 1：分录行锁定
            if (pageLock.getType() == 0
                    && pageLock.getLockFields() != null && pageLock.getLockFields().length > 0) {
                // Data range models also set a lock flag on each filter-grid row. A row is locked
                // only when the lock fields include "filtergridDetail", its ISV id is one of the
                // fixed list, and its id is not among the unlock fields. Every other row
                // is explicitly unlocked, and the edited condition is written back with SetValue.
                if(this instanceof DataRangeModel){
                    FilterGrid filterGrid = parentFormView.getControl("filtergrid");
                    FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
                    Set<String> lockFields = new HashSet<>(Arrays.asList(pageLock.getLockFields()));
                    Set<String> unLockFields = pageLock.getUnlockFields();
                    FilterCondition filterCondition = filterGridState.getFilterCondition();
                    for (SimpleFilterRow simpleFilterRow : filterCondition.getFilterRow()) {
                        if(lockFields.contains("filtergridDetail") && Arrays.asList("kingdee,kdxk".split(",")).contains(simpleFilterRow.getIsv()) && !unLockFields.contains(simpleFilterRow.getId())){
                            simpleFilterRow.setLock(true);
                        }else{
                            simpleFilterRow.setLock(false);
                        }
                    }
                    filterGrid.SetValue(filterCondition);
                }
                // This runs for data range models too, after the filter rows are updated.
                parentFormView.setEnable(false, pageLock.getLockFields());
            }else if (pageLock.getType() == 1
                    && CollectionUtils.isNotEmpty(pageLock.getLockRows())) {
                // The boxed row indexes are turned into an int array, as setRowLock requires.
                EntryGrid grid = parentFormView.getControl(pageLock.getEntryGridNumber());
                grid.setRowLock(true, ArrayUtils.toPrimitive(pageLock.getLockRowsArr()));
            }
        }
    }


    /**
     * 解锁关联体字段
     * @param parentFormView 关联体所在表单视图
     */
    default void extendUnlock(IFormView parentFormView) {
        List<PageLockModel> pageLocks = buildLockModels(parentFormView);
        for (PageLockModel pageLock : pageLocks) {
            if (pageLock.getType() == 0
                    && pageLock.getLockFields() != null && pageLock.getLockFields().length > 0) {
                // Unlike extendLock, this leaves filter-grid row lock flags untouched; it only
                // re-enables fields and unlocks rows.
                parentFormView.setEnable(true,pageLock.getLockFields());
            } else if (pageLock.getType() == 1
                    && CollectionUtils.isNotEmpty(pageLock.getLockRows())) {
                EntryGrid grid = parentFormView.getControl(pageLock.getEntryGridNumber());
                grid.setRowLock(false, ArrayUtils.toPrimitive(pageLock.getLockRowsArr()));
            }
        }
    }

    /**
     * 获取不可关联的行号，用于弹框提示客户
     * @param parentFormView
     * @return
     */
    default Optional<PageLockModel> extendNoLink(IFormView parentFormView) {
        // Returns the first row model that has both locked rows and non-linkable numbers; later
        // matches are ignored.
        List<PageLockModel> pageLocks = buildLockModels(parentFormView);
        for (PageLockModel pageLock : pageLocks) {
            if (pageLock.getType() == 1
                    && CollectionUtils.isNotEmpty(pageLock.getLockRows())
                    && CollectionUtils.isNotEmpty(pageLock.getNoLinkNums())) {
                //发现第一个不可关联的行号集合返回
                return Optional.of(pageLock);
            }
        }
        return Optional.empty();
    }

    /**
     * 获取禁用按钮下提示按钮，用于弹框提示客户
     * @param parentFormView
     * @return
     */
    default Optional<PageLockModel> extendButtonTip(IFormView parentFormView) {
        // The first row model with locked or deleted rows and a non-empty button map wins; if none
        // matches, the result is empty.
        List<PageLockModel> pageLocks = buildLockModels(parentFormView);
        for (PageLockModel pageLock : pageLocks) {
            if (pageLock.getType() == 1
                    && (CollectionUtils.isNotEmpty(pageLock.getLockRows()) || CollectionUtils.isNotEmpty(pageLock.getDelRows()))
                    && MapUtils.isNotEmpty(pageLock.getButtonForLockRows())) {
                //发现第一个存在按钮设置的锁定行定义返回
                return Optional.of(pageLock);
            }
        }
        return Optional.empty();
    }
}
