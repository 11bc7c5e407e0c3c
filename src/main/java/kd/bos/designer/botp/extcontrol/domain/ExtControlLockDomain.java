/*
 * Decides whether factory-rule locking applies to the current conversion rule. When it does, it
 * disables page controls and vetoes hyperlink and toolbar actions on locked entry rows. The lock
 * work is delegated to three model lists that are taken from ExtControlModelFactory when the
 * object is built; each model reports its locks as a PageLockModel, which this class only reads.
 * Tree-node switches drive the lifecycle: before a switch, controls are released and the edit
 * panel held by extControlEditDomain is closed, and after the switch they are locked again. The
 * rule ISV is read through the supplier at each check, so every decision sees the rule that is
 * current at that moment.
 */
package kd.bos.designer.botp.extcontrol.domain;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.model.BuildRuleLockExtControlModel;
import kd.bos.designer.botp.extcontrol.model.FieldMappingLockExtControlModel;
import kd.bos.designer.botp.extcontrol.model.LockExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.botp.common.RuleIsvHelper;

import org.apache.commons.collections4.CollectionUtils;

public class ExtControlLockDomain extends ExtControlDomain{
    /**
     * 锁定模型
     */
    private List<LockExtControlModel> extControlModelListenter;

    /**
     * Models asked only by getLockRowsFromFieldMapping, for the entry rows locked by field
     * mappings.
     */
    private List<FieldMappingLockExtControlModel> fieldMappingLockExtControlModels;

    /**
     * Models asked only by lockControlsForExtBtn; the fields each one returns are enabled or
     * disabled as one group.
     */
    private List<BuildRuleLockExtControlModel> buildRuleLockExtControlModels;

    /**
     * 编辑配置领域
     */
    private ExtControlEditDomain extControlEditDomain;

    /**
     * 获取当前转换规则的ISV
     */
    private Supplier<String> getRuleIsvFunc;

    public ExtControlLockDomain(Supplier<String> getRuleIsvFunc, Supplier<Boolean> isRootNodeFunc) {
        this.getRuleIsvFunc = getRuleIsvFunc;
        // The edit domain receives the same suppliers, so its checks see the same rule ISV and
        // root-node state as this class.
        this.extControlEditDomain = new ExtControlEditDomain(getRuleIsvFunc,isRootNodeFunc);

        this.extControlModelListenter = ExtControlModelFactory.getLockModelListener();
        this.fieldMappingLockExtControlModels = ExtControlModelFactory.getFieldMappingModelListener();
        this.buildRuleLockExtControlModels = ExtControlModelFactory.getBuildRuleLockModelListener();
    }

    /**
     * 锁定功能是否生效
     * 1.金蝶ISV环境下不生效
     * 2.非金蝶ISV环境：授权用户ISV为空，或与当前规则ISV一致时生效
     * @return true：生效，false：不生效
     */
    public boolean enableLockability() {
        if (RuleIsvHelper.isKindeeIsv()) {
            return false;
        }
        String userIsv = RuleIsvHelper.getUserIsv();
        if (userIsv == null) {
            return true;
        }
        // Reached only when isKindeeIsv is false. A user ISV of, say, "abc" enables locking only
        // when the current rule's ISV is also exactly "abc"; the comparison is case-sensitive.
        return userIsv.equals(getRuleIsvFunc.get());
    }

    /**
     * 控件锁定
     * @param parentView
     */
     void lockControls(IFormView parentView) {
        //构建规则
        lockControlsForExtBtn(parentView,true);
        // The build-rule buttons are disabled before this check, so they are locked even when the
        // ISV test fails; only the listener models depend on the test.
        if (!enableLockability()) {
            return;
        }
        //过程中进行处理
        for (LockExtControlModel value : extControlModelListenter) {
            value.extendLock(parentView);
        }

    }

    /**
     * 给构建规则进行锁定
     * @param isLock 为true则锁定，为false则释放
     */
    private void lockControlsForExtBtn(IFormView parentView, boolean isLock) {
        if (RuleIsvHelper.isKindeeIsv()) {
            return;
        }
        //处理构建规则下的按钮
        for (BuildRuleLockExtControlModel buildRuleLockExtControlModel : buildRuleLockExtControlModels) {
            PageLockModel pageLocksForBuildRule = buildRuleLockExtControlModel.getPageLocksForBuildRule(parentView);
            // Passing !isLock means that isLock true disables the fields returned by the model and
            // isLock false enables them again.
            parentView.setEnable(!isLock,pageLocksForBuildRule.getLockFields());
        }
    }


    /**
     * 释放本套领域中锁定的控件
     * @param parentView
     */
    void releaseControls(IFormView parentView) {
        //构建规则下的释放
        lockControlsForExtBtn(parentView, false);
        // Mirrors lockControls: build-rule buttons are re-enabled whatever the ISV check says,
        // while the listener unlocks run only when locking is in effect.
        if (!enableLockability()) {
            return;
        }
        //过程中进行处理
        for (LockExtControlModel value : extControlModelListenter) {
            value.extendUnlock(parentView);
        }
    }


    /**
     * 树节点/按钮监听
     * @param plugin
     * @param buttonKey
     */
    public void beforeTreeNodeChange(AbstractFormPlugin plugin,String buttonKey) {
        // Only the toolbar keys accepted by checkItemButton trigger the release-and-close or lock
        // steps; any other key leaves the page untouched.
        if (checkItemButton(buttonKey)) {
            beforeTreeNodeChange(plugin);
        }
    }

    public void afterTreeNodeChange(AbstractFormPlugin plugin,String buttonKey) {
        if (checkItemButton(buttonKey)) {
            afterTreeNodeChange(plugin);
        }
    }

    private boolean checkItemButton(String itemKey) {
        // Keys are compared ignoring case, so "BtnDelete" also matches.
        return "btnnewrule".equalsIgnoreCase(itemKey) || "tbncopy".equalsIgnoreCase(itemKey)
                || "btnext".equalsIgnoreCase(itemKey)     || "btninherit".equalsIgnoreCase(itemKey)
                || "btndelete".equalsIgnoreCase(itemKey);
    }

    /**
     * 树节点切换前
     */
    public void beforeTreeNodeChange(AbstractFormPlugin plugin) {
        //释放锁定的控件
        releaseControls(plugin.getView());
        //关闭配置标签
        extControlEditDomain.closeExtControlEdit(plugin);
    }

    /**
     * 树节点切换后
     */
    public void afterTreeNodeChange(AbstractFormPlugin plugin) {
        //执行控件锁定
        lockControls(plugin.getView());
    }



    /**
     * 是否有无链接动作
     * @param e
     */
    public boolean stopAndTipsHyperLink(HyperLinkClickEvent e, IFormView parentView) {
        if (!enableLockability()) {
            return false;
        }
        // Models with nothing to report return an empty Optional and are dropped, so only real
        // no-link locks remain.
        List<PageLockModel> pageLockModels4NoLink = extControlModelListenter.stream().map(lockModel -> lockModel.extendNoLink(parentView))
                .filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());

        if (CollectionUtils.isNotEmpty(pageLockModels4NoLink)) {
            // Only clicks raised from an entry grid are checked; a hyperlink from any other
            // control is never blocked here.
            if (e.getSource() instanceof EntryGrid) {
                EntryGrid grid = (EntryGrid) e.getSource();
                for (PageLockModel pageLock : pageLockModels4NoLink) {
                    // A lock applies only when its grid key, its no-link field list and its locked
                    // rows all match the click. For example, a click on row 2 of field f in grid g
                    // is blocked only if some lock has grid g, lists f and locks row 2.
                    if (pageLock.getEntryGridNumber().equals(grid.getEntryKey())) {
                        if (pageLock.getNoLinkNums().contains(e.getFieldName())) {
                            Set<Integer> lockRows = pageLock.getLockRows();
                            if (lockRows.contains(e.getRowIndex())) {
                                parentView.showTipNotification(ResManager.loadKDString("已控制出厂规则禁止操作。", "ExtControlLockDomain_0", "bos-botp-formplugin", new Object[0]));
                                // The event is not cancelled here; the caller acts on the returned
                                // true.
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 按钮拦截
     * @param evt
     */
    public boolean stopAndTipsButton(BeforeItemClickEvent evt,IFormView parentView) {
        if (!enableLockability()) {
            return false;
        }
        // Each model may contribute a PageLockModel that maps button keys to the row indexes those
        // buttons may not act on.
        List<PageLockModel> pageLocks = extControlModelListenter.stream().map(lockModel -> lockModel.extendButtonTip(parentView))
                .filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
        String itemKey = evt.getItemKey();
        for (PageLockModel pageLock : pageLocks) {
            Map<String, Set<Integer>> buttonForLockRows = pageLock.getButtonForLockRows();
            if (!buttonForLockRows.containsKey(itemKey)) {
                continue;
            }
            // The cast assumes that the control named by the lock's grid number is an EntryGrid.
            EntryGrid entryGrid = (EntryGrid) parentView.getControl(pageLock.getEntryGridNumber());
            int[] selectRows = entryGrid.getSelectRows();
            // Returns at the first matching lock whose grid has no selection, so later locks for
            // the same button are not checked.
            if (selectRows == null || selectRows.length == 0) {
                //未选择行，则不控制
                return false;
            }
            //控制行，只要选择到第一行就行
            int currentRow = selectRows[0];
            // Only the first selected row decides: with rows {3,7} selected and only row 7 locked,
            // the click still proceeds.
            if (buttonForLockRows.get(itemKey).contains(currentRow)) {
                evt.setCancel(true);
                parentView.showTipNotification(ResManager.loadKDString("已控制出厂规则禁止操作。", "ExtControlLockDomain_0", "bos-botp-formplugin", new Object[0]));
                return true;
            }
        }
        return false;
    }

    /**
     * 单据体行锁定(最终结果)
     * @param parentView
     * @return 灰色行索引
     */
    public Set<Integer> getLockRowsFromFieldMapping(IFormView parentView) {
        Set<Integer> allLockRows = new HashSet<>();
        if (!enableLockability()) {
            // Returns an empty set, not null, when locking is off, so callers can test membership
            // directly.
            return allLockRows;
        }
        //字段锁
        for (FieldMappingLockExtControlModel fieldMappingLockExtControlModel : fieldMappingLockExtControlModels) {
            PageLockModel pageLocksFromField = fieldMappingLockExtControlModel.getPageLocksFromField(parentView);
            Set<Integer> lockRows = pageLocksFromField.getLockRows();
            // Rows are united across models: locks {1,2} and {2,5} give {1,2,5}.
            allLockRows.addAll(lockRows);
        }
        return allLockRows;
    }


}
