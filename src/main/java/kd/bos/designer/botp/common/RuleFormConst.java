/*
 * Collects the string keys a conversion-rule designer form uses for its toolbars, buttons, tab
 * pages, policy entities and grid columns, grouped in blocks by tab. Because these are interface
 * fields, every member is implicitly public, static and final whether or not the modifiers are
 * written, so the bare "final static" entries are as visible as the "public" ones. Code reads the
 * values, not the constant names, and compares them as exact, case-sensitive keys. A changed value
 * therefore no longer matches anything registered under the old one.
 */
package kd.bos.designer.botp.common;

/**
 * A class can implement this interface to use the keys unqualified, or refer to them as
 * RuleFormConst.X without implementing it.
 */
public interface RuleFormConst {
	/**
	 * Toolbar keys follow a tbar_ prefix except BarDataRang, whose value is advcontoolbarap, so
	 * searching for tbar_ will not find the data-range toolbar.
	 */
	final static String BarMain = "tbar_main";
	final static String BarTreeView = "tbar_treeview"; //树列表工具栏
	final static String BarBillTypeMap = "tbar_billtypemap"; //单据类型映射工具栏
	public final static String BarFieldMap = "tbar_fieldmap"; //字段映射工具栏
	public final static String Bar_BizRule = "tbar_bizrule"; //业务规则工具栏
	public final static String BarPlugIn = "tbar_plugin"; //插件工具栏
	public final static String BarDataRang = "advcontoolbarap"; //数据范围
	
	/**
	 * Main toolbar button keys mostly start with btn, but btnCopy's value starts with tbn, so any
	 * test by prefix would miss it and it must be matched by its exact value.
	 */
	final static String btnSave = "btnsave";
	final static String btnWriteBack = "btnwriteback";
	final static String btnNew = "btnnewrule";
	final static String btnExt = "btnext";
	final static String btnXML = "btnxml";
	final static String btnCopy = "tbncopy";
	final static String btnInherit = "btninherit";
	final static String btnDel = "btndelete";
	/**
	 * Tree control key, separate from the BarTreeView toolbar key above.
	 */
	final static String tvRules = "tv_rules";
	
	final static String BTN_CONTROL_CREATERULE = "btn_control_create_rule"; //自定义控件——创建规则
	/**
	 * Both POP_ keys share the botp_extclose prefix also used by
	 * ExtControlConstant.DYNAMIC_PANEL_NUMBER, and differ only by the take segment.
	 */
	final static String POP_EXTCLOSE_BTNNEW ="botp_extclose_new_pop";
	final static String POP_EXTCLOSE_BTNNEW_TAKERULE ="botp_extclose_takenew_pop";
	
	/**
	 * Entity_* values are all lower case, while the MustInput_* values further down spell the same
	 * policy words in camelCase, for example billtypemappolicy against billTypeMapPolicy. The two
	 * sets are therefore not interchangeable as keys.
	 */
	final static String Entity_BillTypeMap = "billtypemappolicy"; //单据类型映射
	final static String Entity_AttachmentPanelMap = "attachmentpanelmappolicy"; //附件映射
	final static String Entity_FieldMap = "fieldmappolicy"; //字段映射
	final static String Entity_BizRule = "bizrulepolicy"; //业务规则
	final static String Entity_Plugin = "pluginpolicy"; //插件
	
	/**
	 * Most base-info keys carry an f prefix, but FSysStatus, FIsvTag and LableIsv do not, so their
	 * values cannot be rebuilt from the constant names.
	 */
	final static String Tab_BaseInfo = "tbpage_base";  //基本信息tab 
	final static String FSourceBill = "fsourcebill"; //源单
	final static String FTargetBill = "ftargetbill"; //目标单
	final static String FId = "fid"; //ID
	final static String FName = "fname"; //名称
	public static final String FMuliLangName = "fmulilangname";  //多语名称
	final static String FRunCondition = "fruncondition";  //运行条件
	final static String FRunConditionDesc = "frunconditiondesc"; //运行条件描述
	public final static String FEnabled = "fenabled";  //是否启用
	public final static String FSysStatus = "sysstatus";  //状态
	public final static String FDefault = "fdefault";  //默认
	final static String FVisibled = "fvisibled"; 	//显示	
	final static String FDrawVisibled = "fdrawvisibled"; 	//过滤界面可显示	
	final static String LableIsv = "lblisv"; 	//客户端的标签名称
	public static final String FAutoSave= "fautosave"; //自动保存
	public static final String FBillPush= "fbillpush"; //推式下是否启用远程缓存
	public static final String FVisibledCtrl= "fvisibledctrl"; //有效性控制
	final static String FIsvTag = "isv_tag";
	
	/**
	 * BTN_BT_* are the action keys of the bill-type mapping entry and F_BT_* its column keys.
	 */
	final static String Tab_BillType = "tabpage_billtype"; //单据映射对象
	final static String BTN_BT_AddEntry = "bar_billtype_newentry"; //新增录
	final static String BTN_BT_DelEntry = "bar_billtype_delentry"; //删除录
	final static String BTN_BT_UpEntry = "bar_billtype_upentry"; //向上插入
	final static String BTN_BT_DownEntry = "bar_billtype_downentry"; //向下插入
	final static String BTN_BT_Test = "bar_billtype_test"; //试算
	public final static String F_BT_BillTypeMapItemId = "billtypemapitemid"; //单据类型映射项编码
	public final static String F_BT_SourceBillType = "sourcebilltype"; //源单据类型
	final static String F_BT_PushType = "pushtype"; //推式
	public final static String F_BT_TargetBillType = "targetbilltype"; //目标单据类型
	final static String F_BT_BillTypeMapDesc = "billtypemapitemdesc"; //单据映射描述
	
	/**
	 * The attachment-panel block reuses the F_BT_ name prefix of bill-type mapping although it has
	 * its own tab, so the prefix alone does not tell the two grids apart.
	 */
	final static String Tab_AttachmentPanel = "tabpageap"; //附件映射
	final static String F_BT_AttachmentPanelMapItemId = "attachmentpanelmapitemid"; //附件映射项编码
	final static String F_BT_SourceAttachmentPanel = "sourceattachmentpanel"; //源附件标签
	final static String F_BT_AttachmentPanelMergeType = "attachmentmergetype"; //合并方式
	final static String F_BT_TargetAttachmentPanel = "targetattachmentpanel"; //目标附件标签
	
	/**
	 * Link keys come in source/target pairs at entry, sub-entry and layout level, and the layout
	 * pairs are split again into PC and mobile variants.
	 */
	final static String Tab_LinkEntry = "tbpage_link"; //关联分录对象
	final static String F_LK_TargetEntryKey = "ftargetentrykey"; //目标单分录
	public final static String F_LK_TargetSubEntryKey = "ftargetsubentrykey"; //FTargetSubentryKey
	final static String F_LK_SourceEntryKey = "fsourceentrykey"; //源单分录
	public final static String F_LK_SourceSubEntryKey = "fsourcesubentrykey"; //FSourceSubentryKey
	final static String F_LK_LinkRecord = "flinkrecord"; //增加/改动单据关联记录
	final static String F_LK_SourceLayout = "fsourcelayout"; //PC端源单布局
	public final static String F_LK_Mob_SourceLayout = "fmobsourcelayout"; //移动端源单布局
	final static String F_LK_Targetlayout = "ftargetlayout"; //PC端目标单布局
	public final static String F_LK_Mob_Targetlayout = "fmobtargetlayout"; //移动端目标单布局
	public final static String FAllowCrossEntityMapping = "fallowcrossentitymapping"; //允许跨实体映射
	
	/**
	 * Field-mapping rows keep a key column beside a name column for both the target and the source
	 * field. The formula likewise has a value column and a separate display column.
	 */
	final static String Tab_FieldMapping="tbpage_fieldmap"; //字段映射对象
	final static String btn_FM_AutoMatchField = "btnautomatchfield"; //自动匹配字段
	final static String btn_FM_ShowKey = "showkey"; //显示标识
	final static String btn_FM_HideKey = "hidekey"; //不显示标识
	public final static String F_FM_TargetField = "ftargetfield"; //目标单字段
	final static String F_FM_TargetFieldName = "ftargetfieldname"; //目标单字段名称
	final static String F_FM_ConvertType = "fconverttype"; //转换类型
	final static String F_FM_SumType = "fsumtype"; //合计类型
	public final static String F_FM_SourceField = "fsourcefield"; //源单字段
	final static String F_FM_SourceFieldName = "fsourcefieldname"; //源单字段名称
	final static String F_FM_FieldFormula = "ffieldformula"; //字段转换公式
	final static String F_FM_FieldFormulaDesc = "ffieldformuladesc"; //字段转换公式显示
	final static String F_FM_ClearSourceField = "fclearsourcefield"; //下推且源单字段不存在时，自动清空目标字段值
	final static String F_FM_DrawFilter = "fdrawfilter";//提单时过滤条件
	final static String F_FM_DrawAgainFilter = "fdrawagainfilter";//再次提单过滤条件
	
	/**
	 * The group-by tab repeats one pattern at bill, entry and sub-entry level: a combo, a grid,
	 * add and delete buttons, and name and key columns. The bill level's name and key values carry
	 * an extra "entry" segment (g_billentryname, g_billentrykey), so its keys cannot be derived by
	 * swapping the level prefix of the other two.
	 */
	final static String Tab_BillGroup = "tbpage_groupby"; //分组对象
	final static String GBillCombo = "g_billcombo";
	final static String GBillEntry = "g_billentry"; 
	final static String GBillAdd = "g_billadd"; 
	final static String GBillDel = "g_billdel"; 
	final static String GBillName = "g_billentryname"; 
	final static String GBillKey = "g_billentrykey"; 
	final static String GEntryCombo = "g_entrycombo";
	final static String GEntry = "g_entry"; 
	final static String GEntryAdd = "g_entryadd"; 
	final static String GEntryDel = "g_entrydel"; 
	final static String GEntryName = "g_entryname"; 
	final static String GEntryKey = "g_entrykey"; 
	final static String GSubEntryCombo = "g_subentrycombo";
	final static String GSubEntry = "g_subentry"; 
	final static String GSubEntryAdd = "g_subentryadd"; 
	final static String GSubEntryDel = "g_subentrydel"; 
	final static String GSubEntryName = "g_subentryname"; 
	final static String GSubEntryKey = "g_subentrykey"; 
	
	public final static String FT_ID = "ft_id"; //过滤规则ID
	public final static String FS_FILTER = "fs_filter"; //过滤条件
	public final static String FS_ADVFILTER = "fs_advfilter"; //高级过滤条件信息

	/**
	 * Four toolbar actions edit the advanced condition list: add, delete, and move up or down.
	 */
	final static String Advanced_ADD = "advaddaction"; //高级条件添加		
	final static String Advanced_DEL = "advdelaction"; //高级条件删除
	final static String Advanced_UP = "advupaction"; //高级条件上移
	final static String Advanced_DOWN = "advdownaction"; //高级条件下移
	/**
	 * The JSON, description and expression-description keys name hidden fields, which carry
	 * advanced-filter data without being shown.
	 */
	final static String Advanced_Filter_JSON = "advfilterjson"; //隐藏的json
	final static String Advanced_Filter_Desc ="advfilterdesc";//隐藏的高级过滤描述
	final static String Advanced_Filter_Expr_Desc = "filterexprdesc"; //隐藏的expr表达式描述
	final static String btn_Advanced_Conditions = "advanced_conditions"; //设置过滤条件
	final static String Advanced_Filter_Enable = "advfilterenable"; //启用高级过滤
	final static String Advanced_Filter = "adv_filter";
	/**
	 * Advanced_FilterDesc has the same value as Advanced_Filter_Desc, so both constants address
	 * one and the same field and cannot be told apart at runtime.
	 */
	final static String Advanced_FilterDesc = "advfilterdesc"; //高级过滤条件
	
	final static String Tab_DataRange="tbpage_filter"; //过滤条件对象
	final static String FilterGrid="filtergrid"; //过滤面板
	final static String F_FT_FilterDesc = "filterdesc"; //包络公式描述
	
	/**
	 * Business-rule keys mix a btn prefix for the toolbar actions with br_ for the grid columns.
	 */
	final static String Tab_BusinessRule="tbpage_updatedata"; //业务规则对象
	final static String btn_BR_AddAction = "btnaddaction"; //添加业务规则
	final static String btn_BR_ModifyAction  = "btnmodifyaction"; //修改业务规则
	final static String btn_BR_DelAction = "btndelaction"; //删除业务规则
	final static String btn_BR_UpAction = "btnupaction"; //往上移动业务规则
	final static String btn_BR_DownAction = "btndownaction"; //往下移动业务规则
	public final static String F_BR_Enabled = "br_enabled"; //业务规则启用
	public final static String F_BR_BizRuleItem = "br_bizruleitem"; //业务规则簿记值
	final static String F_BR_BizRuleDesc = "br_bizruledesc"; //业务规则描述
	final static String F_BR_ID = "br_id"; //业务规则ID
	
	/**
	 * Plug-in toolbar keys use btn plus an action, while the grid columns all share the f_pl_
	 * prefix.
	 */
	final static String Tab_ExtendPlugin="tbpage_plugin"; //插件信息
	final static String btn_PL_AddPlug="btnaddplug";
	final static String btn_PL_AddJSPlug="btnaddjsplug";
	final static String btn_PL_AddTSPlug="btnaddtsplug";
	final static String btn_PL_ModifyPlug = "btnmodifyplug";
	final static String btn_PL_DelPlug = "btndelplug";
	final static String btn_PL_UpPlug = "btnupplug";
	final static String btn_PL_DownPlug = "btndownplug";
	final static String BTN_SELECTTS="selectts"; //选择ts插件
	final static String F_PL_Enabled = "f_pl_enabled";
	final static String F_PL_ClassName = "f_pl_classname";
	final static String F_PL_DisplayName = "f_pl_displayname";
	final static String F_PL_Description = "f_pl_description";
	final static String F_PL_Type = "f_pl_type";
	final static String F_PL_Plugin = "f_pl_plugin";
	
	/**
	 * Option keys are plain words with no f prefix or tab prefix.
	 */
	final static String Tab_Option="tbpage_option"; //选项
	final static String F_OP_PUSH_MUTEX="pushmutex"; 
	final static String F_OP_PUSH_ONETIME= "pushonetime";
	final static String F_OP_CHECK_BASE_ENABLE="checkbaseenable";//（推式）禁用启用校验
	final static String F_OP_MUL_COMBO_BASE_ENABLE="mulcombobaseenable";
	final static String F_OP_CREATE_REPORT="createreport";//（推式）生成报表
	final static String F_OP_REPORT_START_TIME="reportstarttime";
	final static String F_OP_REPORT_END_TIME="reportendtime";
	final static String F_OP_CONVERTSNAPSHOT="convertsnapshot";//（推式）提单提交时创建转换结果快照
	final static String F_OP_WITHOUTTRIM="withouttrim";//（推式）目标单据保存时不前后trim
	
	/**
	 * There is one help label per tab, each suffixed by its topic rather than its tab key, for
	 * example fhelp_bizrule for tbpage_updatedata and fhelp_filter for tbpage_filter.
	 */
	final static String FHelp_Base="fhelp_base"; //帮助标签
	final static String FHelp_LinkEntity="fhelp_link"; //帮助标签
	final static String FHelp_BillTypeMap="fhelp_billtypemap"; //帮助标签
	final static String FHelp_FieldMap="fhelp_fieldmap"; //帮助标签
	final static String FHelp_GroupBy="fhelp_groupby"; //帮助标签
	final static String FHelp_Filter="fhelp_filter"; //帮助标签
	final static String FHelp_BizRule="fhelp_bizrule"; //帮助标签
	final static String FHelp_Plug="fhelp_plug"; //帮助标签
	
	final static String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin"; //单据转换插件表单
	
	/**
	 * This value is a form id, not a control key.
	 */
	public final static String FormId_FilterAdv_Condition="botp_filteradv_condition"; //高级过滤条件编辑页面ID
	/**
	 * The MustInput_* values are camelCase policy names rather than control keys, so they must not
	 * be lower-cased to match Entity_*.
	 */
	public final static String MustInput_PlugInPolicy = "plugInPolicy"; //转换规则必输提示
	public final static String MustInput_BizRulePolicy = "bizRulePolicy"; //转换规则必输提示
	public final static String MustInput_AttachmentPanelMapPolicy = "attachmentPanelMapPolicy"; //转换规则必输提示
	public final static String MustInput_BillTypeMapPolicy = "billTypeMapPolicy"; //单据类型映射必输提示
	
	/**
	 * This value is used as a lookup key, so it must stay identical for anything already stored
	 * under it; its mixed case is significant.
	 */
	public final static String Current_ConvertRule_For_ExtControl = "current_ConvertRule_For_ExtControl"; //自定义控件——当前转换规则（缓存）
	
	/**
	 * The value is a comma-separated list of two identifiers with no spaces. A membership test has
	 * to split it on the comma first, because a plain substring check on the whole string would
	 * also accept fragments.
	 */
	public final static String ISV_For_ExtControl = "kingdee,kdxk"; //自定控件的适用的ISV
}
