/*
 * Controls the conversion rule's factory-control edit panel (botp_extclose_convertbase in
 * flex_extclose): shows or hides the panel buttons, opens and closes the panel, and makes the panel
 * follow the designer's tab. Opening, closing and following happen only when enableEditability
 * holds: a root rule, the factory developer, and a rule of the user's own ISV, all read at call time.
 */
package kd.bos.designer.botp.extcontrol.domain;

import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.botp.common.RuleIsvHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 出厂控制规则编辑类
 */
public class ExtControlEditDomain extends ExtControlDomain implements ExtControlConstant {

    /**
     * Both suppliers are called at each check, so the rule's current ISV and tree node are the
     * ones used.
     */
    private Supplier<String> getRuleIsvFunc;

    private Supplier<Boolean> isRootNodeFunc;

    public ExtControlEditDomain(Supplier<String> getRuleIsvFunc, Supplier<Boolean> isRootNodeFunc) {
        this.getRuleIsvFunc = getRuleIsvFunc;
        this.isRootNodeFunc = isRootNodeFunc;
    }

    /**
     * 编辑控制功能是否生效
     * @return true:生效
     */
    private boolean enableEditability() {
        // A user with no ISV can never edit the control settings.
        String userIsv = RuleIsvHelper.getUserIsv();
        if (userIsv == null) {
            return false;
        }
        // Editing needs all three conditions at once: a root rule, the factory developer, and a
        // user ISV equal to the rule's ISV.
        return isRootNodeFunc.get() && RuleIsvHelper.isKindeeIsv() && userIsv.equals(getRuleIsvFunc.get());
    }

    /**
     * 出厂开发商显示修改参数按钮，关闭参数按钮与面板先隐藏
     */
    public void visitExtControlButton(IFormView parentView) {
        // The panel and its close button start hidden; only the open button depends on the factory
        // developer.
        parentView.setVisible(false, FLEX_EXTCLOSE);
        parentView.setVisible(false, BUTTON_DOWN_EXTCLOSE);
        parentView.setVisible(RuleIsvHelper.isKindeeIsv(), BUTTON_UP_EXTCLOSE);
    }

    /**
     * 修改参数按钮展开面板，关闭参数按钮收起面板
     */
    public void clickExtControlButton(AbstractFormPlugin plugin, String buttonKey) {
        // Any other button is ignored, so this method can be called for every button click.
        if (!BUTTON_DOWN_EXTCLOSE.equals(buttonKey) && !BUTTON_UP_EXTCLOSE.equals(buttonKey)) {
            return;
        }
        //只允许在根节点规则处编辑
        if (!isRootNodeFunc.get()) {
            // The tip does not stop the click; the close and open methods below apply
            // enableEditability again themselves.
            plugin.getView().showTipNotification(ResManager.loadKDString("仅可编辑 [根节点规则] 开闭策略。", "ExtControlEditDomain_0", "bos-botp-formplugin", new Object[0]));
        }
        //只允许授权用户ISV与规则ISV一致时编辑
        if (RuleIsvHelper.getUserIsv() == null || !RuleIsvHelper.getUserIsv().equals(getRuleIsvFunc.get())) {
            plugin.getView().showTipNotification(ResManager.loadKDString("仅金蝶开发商创建的转换规则可使用可修改控制策略。", "ExtControlEditDomain_1", "bos-botp-formplugin", new Object[0]));
        }
        // The down button closes the panel and the up button opens it.
        if (BUTTON_DOWN_EXTCLOSE.equals(buttonKey)) {
            closeExtControlEdit(plugin);
        } else {
            openExtControlEdit(plugin);
        }
    }

    /**
     * 树节点切换前调用：面板打开时取回面板数据并关闭
     */
    public void closeExtControlEdit(AbstractFormPlugin plugin) {
        if (!enableEditability()) {
            return;
        }
        // Closing happens only when the page cache flag says the panel is showing, so a second
        // close does nothing.
        if (isFlexShow(plugin)) {
            getShowFormHelper(plugin).unshowExtCloseFlex(true);
        }
    }

    /**
     * 修改参数-展开flex面板
     */
    public void openExtControlEdit(AbstractFormPlugin plugin) {
        if (!enableEditability()) {
            return;
        }
        // The current tab, or tbpage_base when none has been chosen, is recorded before showing so
        // the panel is built for that tab.
        plugin.getPageCache().put(PAGECACHEKEY_TAB_SELECT_BEFORE, currentTab(plugin));
        getShowFormHelper(plugin).showExtControlFlex(DYNAMIC_PANEL_NUMBER);
    }

    /**
     * 页签切换：记下选中的页签；面板打开时先取回原页签的数据，再按新页签重新展开
     */
    public void changeTabSelected(AbstractFormPlugin plugin, String tabKey) {
        // The selected tab is stored even when editing is disabled, so a later open starts on it.
        plugin.getPageCache().put(PAGECACHEKEY_TAB_SELECT, tabKey);
        if (enableEditability() && isFlexShow(plugin)) {
            // The panel is first taken down with false, where closing passes true, so the old
            // tab's data is received before the panel is shown again for the new tab.
            getShowFormHelper(plugin).unshowExtCloseFlex(false);
            plugin.getPageCache().put(PAGECACHEKEY_TAB_SELECT_BEFORE, tabKey);
            getShowFormHelper(plugin).showExtControlFlex(DYNAMIC_PANEL_NUMBER);
        } else {
            plugin.getPageCache().put(PAGECACHEKEY_TAB_SELECT_BEFORE, tabKey);
        }
    }

    private boolean isFlexShow(AbstractFormPlugin plugin) {
        String isShow = plugin.getPageCache().get(PAGECACHE_KEY_FLEX_SHOW);
        // The flag is kept as text; blank or anything other than true counts as not showing.
        return StringUtils.isNotBlank(isShow) && Boolean.parseBoolean(isShow);
    }

    private String currentTab(AbstractFormPlugin plugin) {
        String tabKey = plugin.getPageCache().get(PAGECACHEKEY_TAB_SELECT);
        // Defaults to the same base tab that the panel itself uses when no tab parameter is given.
        return StringUtils.isBlank(tabKey) ? "tbpage_base" : tabKey;
    }
}
