/*
 * Keys of the write-back rule's ext-close panel: the custom params that hand the panel the rule's
 * formula and business rule rows. The container, buttons and page cache flag are ExtControlConstant's.
 */
package kd.bos.designer.botp.extcontrol.common;

public interface WBExtControlConstant {
    /**
     * 传给面板的反写公式、业务规则行
     */
    String FORMPARMETER_CUSTOMPARAM_REWRITEFORMUAL_WB = "formparmeter_customparam_rewriteformual_wb";
    String FORMPARMETER_CUSTOMPARAM_BUSINESSRULE_WB = "formparmeter_customparam_businessrule_wb";
}
