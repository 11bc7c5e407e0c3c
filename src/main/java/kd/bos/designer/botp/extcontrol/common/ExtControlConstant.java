/*
 * Holds the string keys for an ext-close panel and the multi-select table inside it. It also holds
 * page-cache keys and the custom form-parameter keys that tell an opened form which service type
 * to serve and with which rule ids or metadata number. The panel has a header with title,
 * description and down/up buttons, then a global condition checkbox, then a table header row and
 * repeated data rows. Those rows are built from flex, text and checkbox controls keyed by column
 * number. As interface fields, all members are implicitly public static final.
 */
package kd.bos.designer.botp.extcontrol.common;

public interface ExtControlConstant {
	 /**
     * 上下推远程操作标签名
     */
    public static final String DYNAMIC_PANEL_NUMBER = "botp_extclose_convertbase";
    /**
     * 弹性域显示缓存key
     */
    final static String PAGECACHE_KEY_FLEX_SHOW ="PAGECACHE_KEY_FLEX_SHOW";
    /**
     * 标签切换后缓存key值
     */
    final static String PAGECACHEKEY_TAB_SELECT_BEFORE ="tab_select_before";
    /**
     * 选中标签缓存key值
     */
    final static String PAGECACHEKEY_TAB_SELECT ="tab_select";
    /***
     * 服务类型：单据类型映射,参数：转换规则id（大间距分割）
     */
    final static String FORMPARAMETER_CUSTOMPARAM_BILLTYPEMAPPING ="formparameter_customparam_billtypemapping";
    /***
     * 服务类型：字段映射,参数：转换规则id（大间距分割）
     */
    final static String FORMPARAMETER_CUSTOMPARAM_FIELDMAPPING ="formparameter_customparam_fieldmapping";
    
    /***
     * 服务类型：扩展插件,参数：转换规则id（大间距分割）
     */
    final static String FORMPARAMETER_CUSTOMPARAM_EXTENDPLUGIN ="formparameter_customparam_extendplugin";
    
    /***
     * 服务类型：业务规则,参数：转换规则id（大间距分割）
     */
    final static String FORMPARAMETER_CUSTOMPARAM_BUSINESSRULE ="formparameter_customparam_businessrule";
    
    /***
     * 服务类型：数据范围,参数：转换规则id（大间距分割）
     */
    final static String FORMPARAMETER_CUSTOMPARAM_DATARANGE ="formparameter_customparam_datarange";
    
    /***
     * 服务类型：上下游单据关联,参数：转换规则id（大间距分割）
     */
    final static String FORMPARAMETER_CUSTOMPARAM_BASEINFO ="formparameter_customparam_baseInfo";
    
    /***
     * 服务类型：字段映射分组,参数：转换规则id（大间距分割）
     */
    final static String FORMPARAMETER_CUSTOMPARAM_GROUPBYFIELD ="formparameter_customparam_groupByField";
    
    /***
     * 服务类型：单据元数据——表体,参数：单据元数据number
     */
    final static String FORMPARAMETER_CUSTOMPARAM_GROUPBYFIELD2 ="formparameter_customparam_groupByField2";
    
    /***
     * 服务类型：单据元数据——子表体,参数：单据元数据number
     */
    final static String FORMPARAMETER_CUSTOMPARAM_GROUPBYFIELD3 ="formparameter_customparam_groupByField3";
	/**
	 * 弹性域标识
	 */
	final static String FLEX_EXTCLOSE = "flex_extclose";
	/**
	 * Down and up buttons belong to the ext-close panel together with the title and description
	 * text keys below.
	 */
	final static String BUTTON_DOWN_EXTCLOSE = "button_down_extclose";
	final static String BUTTON_UP_EXTCLOSE = "button_up_extclose";
	final static String TEXT_TITLE = "text_title";
	final static String TEXT_DESC = "text_desc";
	
	/**
	 * The global condition has its own container and checkbox, apart from the per-column
	 * checkboxes of the table.
	 */
	final static String FLEX_GLOBAL_CONDITION="flex_global_condition";
	
	final static String CHECK_GLOBAL_COL= "check_global_col";
	
	
	
	
	/**
	 * Header row keys: col_1 to col_3 are flex cells and the two text keys are labels. The header
	 * checkboxes run to col_4, one more column than the data-row checkboxes declared below.
	 */
	final static String FLEX_MULTI_SELECT_TITLE = "flex_multi_select_title";
    final static String FLEX_TABLE_TITLE = "flex_table_title";
    final static String FLEX_TABLE_TITLE_COL_1 = "flex_table_title_col_1";
    final static String FLEX_TABLE_TITLE_COL_2 = "flex_table_title_col_2";
    final static String FLEX_TABLE_TITLE_COL_3 = "flex_table_title_col_3";
    final static String TEXT_TABLE_TITLE_NUMBER = "text_table_title_number";
    final static String TEXT_TABLE_TITLE = "text_table_title";
    final static String CHECK_TABLE_TITLE_COL_1 = "check_table_title_col_1";
    final static String CHECK_TABLE_TITLE_COL_2 = "check_table_title_col_2";
    final static String CHECK_TABLE_TITLE_COL_3 = "check_table_title_col_3";
    final static String CHECK_TABLE_TITLE_COL_4 = "check_table_title_col_4";

    /**
     * These are the content, entry and row container keys for the repeated part of the
     * multi-select list.
     */
    final static String FLEX_MULTI_SELECT_CONTENT = "flex_multi_select_content";
    final static String FLEX_MULTI_SELECT_ENTRY = "flex_multi_select_entry";
    final static String FLEX_MULTI_SELECT_ROW = "flex_multi_select_row";

    /**
     * Data-row keys share the _col_N suffix with the header keys of the same column.
     */
    final static String FLEX_TABLE_DATA = "flex_table_data";
    final static String FLEX_TABLE_DATA_COL_1 = "flex_table_data_col_1";
    final static String FLEX_TABLE_DATA_COL_2 = "flex_table_data_col_2";
    final static String FLEX_TABLE_DATA_COL_3 = "flex_table_data_col_3";
    final static String TEXT_TABLE_DATA = "text_table_data";
    final static String CHECK_TABLE_DATA_COL_1 = "check_table_data_col_1";
	final static String CHECK_TABLE_DATA_COL_2 = "check_table_data_col_2";
	final static String CHECK_TABLE_DATA_COL_3 = "check_table_data_col_3";
	
	
	
	/***
     * 服务类型：字段映射，必输字段值,参数：转换规则id（大间距分割）
     */
    final static String FORMPARAMETER_CUSTOMPARAM_MUSTINPUT_FIELDMAPPING ="formparameter_customparam_mustinput_fieldmapping";
	
}
