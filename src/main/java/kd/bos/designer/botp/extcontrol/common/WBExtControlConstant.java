/*
 * Keys of the write-back rule's ext-close panel: the container it opens in, its buttons, the page
 * cache flag that says it is shown, and the page cache key of the rule's control elements (the same
 * key the conversion rule designer uses, so the shared lock models read both), and the custom
 * params that hand the panel the rule's formula and business rule rows.
 */
package kd.bos.designer.botp.extcontrol.common;

public interface WBExtControlConstant {
    String FLEX_EXTCLOSE = "flex_extclose";
    String BUTTON_DOWN_EXTCLOSE = "button_down_extclose";
    String BUTTON_UP_EXTCLOSE = "button_up_extclose";
    String PAGECACHE_KEY_FLEX_SHOW = "PAGECACHE_KEY_FLEX_SHOW";
    /**
     * 规则扩展控制元素的页面缓存
     */
    String FORMID_CONVERTRULE_EXTCONTROL_XML = "botp_convertrul_extcontrol_xml";
    /**
     * 传给面板的反写公式、业务规则行
     */
    String FORMPARMETER_CUSTOMPARAM_REWRITEFORMUAL_WB = "formparmeter_customparam_rewriteformual_wb";
    String FORMPARMETER_CUSTOMPARAM_BUSINESSRULE_WB = "formparmeter_customparam_businessrule_wb";
}
