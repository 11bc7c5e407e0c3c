/*
 * Applies factory-rule locks on the write-back page and vetoes toolbar clicks that would act on
 * locked rows or on buttons switched off by configuration. Row-level locks come from the
 * write-back lock models that ExtControlModelFactory builds once, and they use the same ISV gate
 * as the conversion-rule lock domain. stopAndTipsButtonForExtBtn works separately: it builds a set
 * of blocked button keys from the global write-back default configuration and the caller's element
 * list, then cancels the click if its key is in that set.
 */
package kd.bos.designer.botp.extcontrol.domain;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.helper.ConvertConfigToModel;
import kd.bos.designer.botp.extcontrol.helper.ExtensibleHelper;
import kd.bos.designer.botp.extcontrol.model.LockExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.metadata.botp.common.RuleIsvHelper;

public class WBExtControlLockDomain extends WBExtControlDomain {

    private List<LockExtControlModel> extControlModelListenter;
    private Supplier<String> getRuleIsvFunc;

    /**
     * The supplier is read at each check, so the result follows whichever rule is current.
     */
    public WBExtControlLockDomain(Supplier<String> getRuleIsvFunc) {
        this.getRuleIsvFunc = getRuleIsvFunc;
        this.extControlModelListenter = ExtControlModelFactory.getWBLockModelListener();
    }
    /**
     * 锁定功能是否生效
     * 1.金蝶ISV环境下不生效
     * 2.非金蝶ISV环境：授权用户ISV为空，或与当前规则ISV一致时生效
     * @return true：生效，false：不生效
     */
    private boolean enableLockability() {
        if (RuleIsvHelper.isKindeeIsv()) {
            return false;
        }
        String userIsv = RuleIsvHelper.getUserIsv();
        if (userIsv == null) {
            return true;
        }
        return userIsv.equals(getRuleIsvFunc.get());
    }

    public void lockControls(IFormView parentView) {
        // Does nothing when the ISV gate fails; otherwise each write-back model disables its own
        // controls on the view.
        if (!enableLockability()) {
            return;
        }
        //过程中进行处理
        for (LockExtControlModel model : extControlModelListenter) {
            model.extendLock(parentView);
        }
    }
    /**
     * 按钮拦截(模型按钮拦截)
     * @param evt
     */
    public boolean stopAndTipsButton(BeforeItemClickEvent evt, IFormView parentView) {
        if (!enableLockability()) {
            return false;
        }
        List<PageLockModel> pageLocks = extControlModelListenter.stream().map(lockModel -> lockModel.extendButtonTip(parentView))
                .filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
        String itemKey = evt.getItemKey();
        for (PageLockModel pageLock : pageLocks) {
            Map<String, Set<Integer>> buttonForLockRows = pageLock.getButtonForLockRows();
            if (!buttonForLockRows.containsKey(itemKey)) {
                continue;
            }
            EntryGrid entryGrid = parentView.getControl(pageLock.getEntryGridNumber());
            int[] selectRows = entryGrid.getSelectRows();
            // Returns false at the first matching lock that has no selected rows, without checking
            // later locks.
            if (selectRows == null || selectRows.length == 0) {
                //未选择行，则不控制
                return false;
            }
            //控制行，只要选择到第一行就行
            int currentRow = selectRows[0];
            // Only the first selected row is tested, so a selection of rows {0,4} with only row 4
            // locked is allowed.
            if (buttonForLockRows.get(itemKey).contains(currentRow)) {
                evt.setCancel(true);
                parentView.showTipNotification(ResManager.loadKDString("已控制出厂规则禁止操作。", "ExtControlLockDomain_0", "bos-botp-formplugin", new Object[0]));
                return true;
            }
        }
        return false;
    }

    /**
     * 转换规则下的按钮拦截(已知需要控制的)
     * 1.kdise环境无需处理
     * @param evt
     * @param parentView
     */
    public boolean stopAndTipsButtonForExtBtn(BeforeItemClickEvent evt, IFormView parentView,
                                              List<ExtControlElement> elements) {
        // This method does not use the enableLockability gate; only isKindeeIsv short-circuits it.
        if (RuleIsvHelper.isKindeeIsv()) {
            return false;
        }
        // Default elements with the BASE_INFO_WB model type and type 1 form the baseline list;
        // only the first matching actual element is compared against it.
        List<ExtControlElement> defaultElements = ConvertConfigToModel.convertWbGlobalConfig();
        //已知需要给自己控制的
        List<ExtControlElement> defaultMuliSelect = defaultElements.stream().filter(extControlElement -> extControlElement.getModelType() == ExtControlModelEnum.BASE_INFO_WB.getType())
                .filter(extControlElement -> extControlElement.getType() == 1 ).collect(Collectors.toList());

        //实际中给自己控制的
        Optional<ExtControlElement> muliSelect = elements.stream()
                .filter(element -> element.getModelType() == ExtControlModelEnum.BASE_INFO_WB.getType())
                .filter(element -> element.getType() == 1)
                .findFirst();
        // Collects the button keys whose clicks are cancelled. If no key ends up here, nothing is
        // blocked.
        Set<String> keys = new HashSet<>();
        /*
            1.未开启扩展属性配置时，只取实际配置中启用的按钮
            2.开启时，默认配置 + 实际配置增量
         */
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            // With the extended-property setting off, the defaults are ignored, and a missing
            // actual element blocks nothing.
            if (!muliSelect.isPresent()) {
                return false;
            }
            for (ExtControlParam.Param param : muliSelect.get().getExtControlParam().getParams()) {
                if (param.isEnable()) {
                    keys.add(param.getKey());
                }
            }
        } else {
            // In this branch, keys present only in the actual element and absent from the defaults
            // are never added.
            for (ExtControlElement defaultE : defaultMuliSelect) {
                List<ExtControlParam.Param> params = defaultE.getExtControlParam().getParams();
                for (ExtControlParam.Param defaultParam : params) {
                    String key = defaultParam.getKey();
                    AtomicBoolean isExt = new AtomicBoolean(false);
                    muliSelect.ifPresent(extControlElement -> {
                        for (ExtControlParam.Param extParam : extControlElement.getExtControlParam().getParams()) {
                            if (!key.equals(extParam.getKey())) {
                                continue;
                            }
                            isExt.set(true);
                            // An actual entry overrides its default: the key is added when the
                            // actual entry is enabled, whatever the default says. Example:
                            // defaults {A on, B off, C on} and actual {B on, C off} give {A, B}. A
                            // has no actual entry and is on by default, B was turned on, and C is
                            // not added.
                            if (extParam.isEnable()) {
                                keys.add(extParam.getKey());
                            }
                            // Stops at the first actual param with this key, so a duplicate key
                            // later in the list is ignored.
                            break;
                        }
                    });
                    // There is no actual entry for this key, so the default's enabled flag alone
                    // decides.
                    if (!isExt.get() && defaultParam.isEnable()) {
                        keys.add(defaultParam.getKey());
                    }
                }

            }

        }

        String itemKey = evt.getItemKey();
        // The match is exact and case-sensitive, unlike checkItemButton in the conversion-rule
        // lock domain.
        if (keys.contains(itemKey)) {
            evt.setCancel(true);
            parentView.showTipNotification(ResManager.loadKDString("已控制出厂规则禁止操作。", "ExtControlLockDomain_0", "bos-botp-formplugin", new Object[0]));
            return true;
        }
        return false;
    }
}
