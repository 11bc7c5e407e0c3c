/*
 * Keys of the write-back rule designer form that its plug-in and the write-back ext-control models
 * share. As interface fields they are public, static and final.
 */
package kd.bos.designer.botp.common;

public interface WBRuleFormConst {
    String WB_FORMPLUGIN = "bos-botp-formplugin";

    String WB_ID = "id";
    String WB_NAME = "name";
    String WB_SOURCE_BILL = "sourcebill";
    String WB_TARGET_BILL = "targetbill";
    String WB_ENABLE = "enable";

    // 反写公式
    String ENTRY_FORMULA = "entryentity_wb";
    String F_WB_ID = "wb_id";
    String F_WB_SOURCEFIELD = "wb_sourcefield";
    String F_WB_SOURCEFIELDNAME = "wb_sourcefieldname";
    String F_WB_FORMULA = "wb_formula";
    String F_WB_FORMULADESC = "wb_formuladesc";
    String BTN_ADD_FORMULA = "btnaddformula";
    String BTN_DEL_FORMULA = "btndelformula";

    // 业务规则
    String ENTRY_BIZRULE = "entryentity_br";
    String F_WB_BR_ID = "br_id";
    String F_WB_BR_ITEM = "br_bizruleitem";
    String F_WB_BR_DESC = "br_bizruledesc";
    String BTN_ADD_ACTION = "btnaddaction";
    String BTN_MODIFY_ACTION = "btnmodifyaction";
    String BTN_DEL_ACTION = "btndelaction";
}
