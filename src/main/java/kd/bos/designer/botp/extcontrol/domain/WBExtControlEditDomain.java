/*
 * Controls the write-back factory-control edit panel: it shows or hides the panel's toolbar
 * buttons and opens or closes the flex panel through the helper returned by getShowFormHelper.
 * Opening and closing happen only when enableEditability holds, which needs a root node,
 * isKindeeIsv true and a user ISV equal to the rule ISV; all three are read at call time.
 */
package kd.bos.designer.botp.extcontrol.domain;

import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.botp.common.RuleIsvHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 出厂控制规则编辑类
 */
public class WBExtControlEditDomain extends WBExtControlDomain {

    private Supplier<String> getRuleIsvFunc;

    /**
     * Given by the two-argument constructor; the one-argument constructor treats every rule as a
     * root rule. enableEditability and clickExtControlButton both call get() on it.
     */
    private Supplier<Boolean> isRootNodeFunc;

    public WBExtControlEditDomain(Supplier<String> getRuleIsvFunc) {
        this.getRuleIsvFunc = getRuleIsvFunc;
        this.isRootNodeFunc = () -> Boolean.TRUE;
    }

    public WBExtControlEditDomain(Supplier<String> getRuleIsvFunc, Supplier<Boolean> isRootNodeFunc) {
        this.getRuleIsvFunc = getRuleIsvFunc;
        this.isRootNodeFunc = isRootNodeFunc;
    }

    /**
     * 编辑控制功能是否生效
     * @return true:生效
     */
    private boolean enableEditability (){
        String userIsv = RuleIsvHelper.getUserIsv();
        if (userIsv == null) {
            // A missing user ISV always blocks editing, whereas in the lock domains a missing user
            // ISV enables locking.
            return false;
        }
        return isRootNodeFunc.get() && RuleIsvHelper.isKindeeIsv() && userIsv.equals(getRuleIsvFunc.get());
    }

    /**
     * 1.kdee显示修改参数按钮，其它环境不显示
     * 2.kdee关闭参数按钮、修改参数按钮永久影藏
     */
    public void visitExtControlButton(IFormView parentView) {
        // Both close controls always start hidden; only the visibility of the open button depends
        // on the environment.
        parentView.setVisible(false, "flex_extclose");
        parentView.setVisible(false, "button_down_extclose");
        parentView.setVisible(RuleIsvHelper.isKindeeIsv(), "button_up_extclose");
    }

    /**
     * 1.kdee环境修改参数展开页面
     */
    public void clickExtControlButton(AbstractFormPlugin plugin, String buttonKey) {
        if("button_down_extclose".equals(buttonKey) || "button_up_extclose".equals(buttonKey)) {
            //只允许在根节点规则处编辑
            if (!isRootNodeFunc.get()) {
                // The tips only inform and control flow continues; the open or close call below
                // still returns early unless enableEditability holds.
                plugin.getView().showTipNotification(ResManager.loadKDString("仅可编辑 [根节点规则] 开闭策略。","ExtControlEditDomain_0","bos-botp-formplugin",new Object[0]));
            }
            //只允许授权用户ISV与规则ISV一致时编辑
            if(RuleIsvHelper.getUserIsv() == null || !RuleIsvHelper.getUserIsv().equals(getRuleIsvFunc.get())) {
                plugin.getView().showTipNotification(ResManager.loadKDString("仅金蝶开发商创建的转换规则可使用可修改控制策略。","ExtControlEditDomain_1","bos-botp-formplugin",new Object[0]));
            }

            if ("button_down_extclose".equals(buttonKey)) {
                closeExtControlEdit(plugin) ;
            }

            if ("button_up_extclose".equals(buttonKey)) {
                openExtControlEdit(plugin);
            }
        }
    }



    /**
     * 过程中-创建页面 -> 树节点切换前调用
     * 关闭flex，同时关闭传递的标志
     *
     */
    public void closeExtControlEdit(AbstractFormPlugin plugin) {
        if (!enableEditability()) {
            return;
        }
        String isShow = plugin.getPageCache().get("PAGECACHE_KEY_FLEX_SHOW");
        // The cache holds a string. Only a non-blank value that parses as true, such as "true" or
        // "TRUE", triggers the close, so a closed or never-opened panel is left alone.
        if (StringUtils.isNotBlank(isShow) && Boolean.parseBoolean(isShow)) {
            getShowFormHelper(plugin).unshowExtCloseFlex(true);
        }
    }


    /**
     * 修改参数-展开flex面板
     *
     */
    public void openExtControlEdit(AbstractFormPlugin plugin) {
        if (!enableEditability()) {
            return;
        }
        //展示flex面板
        getShowFormHelper(plugin).showExtControlFlex("botp_extclose_writeback");
    }

}
