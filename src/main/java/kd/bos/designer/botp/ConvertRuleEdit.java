/*
 * Drives the conversion-rule designer card for one source and target bill pair. On creation it
 * loads every rule for the pair, saving a blank default rule if there are none. It builds a
 * RuleTreeNode tree, stores it through RuleCacheHelper, shows it in tv_rules and renders the
 * requested or first rule. Before any switch or toolbar action, doModify writes the form back into
 * the cached node. New, carry, copy, inherit and extend actions add nodes, and doSaveAll turns the
 * flagged nodes into database adds, saves and deletes after validation, then rebuilds the tree.
 * The ext-control domains gate buttons and lock state, called as beforeTreeNodeChange, then the
 * action, then afterTreeNodeChange.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.designer.botp.common.RuleFormConst;
import kd.bos.designer.botp.common.RuleFormHelper;
import kd.bos.designer.botp.extcontrol.domain.ExtControlCarryDomain;
import kd.bos.designer.botp.extcontrol.domain.ExtControlEditDomain;
import kd.bos.designer.botp.extcontrol.domain.ExtControlLockDomain;
import kd.bos.designer.botp.extcontrol.helper.CarryParamDataHelper;
import kd.bos.designer.botp.extcontrol.helper.ConvertConfigToModel;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.CheckPoint;
import kd.bos.entity.botp.CheckResult;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.GroupByMode;
import kd.bos.entity.botp.LinkRecordType;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.entity.botp.plugin.ConvertRuleSetPlugInProxy;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleTemplate;
import kd.bos.metadata.botp.ConvertRuleVer;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.common.RuleIsvHelper;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * Form plugin behind the rule designer. It listens to the tool bars, the rule tree, the design tab
 * and hyperlinks, and hands field-level events to FieldEventHandler.
 */
public class ConvertRuleEdit extends AbstractFormPlugin implements TabSelectListener, TreeNodeClickListener,
		HyperLinkClickListener, RuleFormConst {

	private static Log log = LogFactory.getLog(ConvertRuleEdit.class);
	/**
	 * Per-instance lazy caches of the cached tree root, the selected node and its deserialized
	 * metadata. Actions that change the selected rule assign currRuleNode and ruleMetadata
	 * directly so that setRule and setFocusRule render the new rule.
	 */
	private RuleTreeNode rootRuleNode;
	private RuleTreeNode currRuleNode;
	private ConvertRuleMetadata ruleMetadata;
	private GetRuleHelper getRuleHelper;
	private SetRuleHelper setRuleHelper;
	private LockRuleHelper lockRuleHelper;
	private FieldEventHandler eventHandler;
	private ConvertRuleSetPlugInProxy ruleSetPlugInProxy;
	/**
	 * Filled in doSaveAll with the persisted version of each modified rule, loaded before it is
	 * overwritten. writeMetadataLog reads it to write the first init log for a rule.
	 */
	private Map<String, ConvertRuleMetadata> beforeModifyRuleMap = new HashMap<>(16);
	private RuleFormHelper ruleFormHelper = new RuleFormHelper(this);
	private static final String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";
	private static final String CONVERT_RULE_EDIT_58 ="ConvertRuleEdit_58";
	/**
	 * Bill form id and filter parameter keys for the write-back rule list opened by
	 * openWriteBackList.
	 */
	private static final String BOTP_WRITEBACKRULE = "botp_writebackrule";
	private static final String TARGETENTIRYNUMBER_ID = "targetentitynumber.id";
	private static final String SOURCEENTIRYNUMBER_ID = "sourceentitynumber.id";
	/**
	 * Page cache key that holds "true" only while treeNodeClick re-renders the form for a newly
	 * selected rule, and "false" otherwise.
	 */
	private static final String SWITCH_TREE_NODE = "switchTreeNode";

	/**
	 * Resolves the selected rule from the view's fid value on every call instead of from the outer
	 * cached fields. The lambdas given to the ext-control domains therefore always see the rule
	 * currently shown.
	 */
	class FunctionHelper {
		private AbstractFormPlugin plugin;

		public FunctionHelper(AbstractFormPlugin plugin) {
			this.plugin = plugin;
		}

		/**
		 * Looks up the node for fid in the cached tree and deserializes it against the outer root
		 * node. It returns the rule's ISV, or "" with an error log when fid is blank, the node is
		 * missing or deserialization gives null.
		 */
		private String getRuleIsv() {
			RuleTreeNode currentRuleNode = null;
			String ruleId = (String) plugin.getView().getModel().getValue("fid");
			if (StringUtils.isNotBlank(ruleId)) {
				RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(plugin);
				currentRuleNode = rootRuleNode.searchRule(ruleId);
			}

			if (currentRuleNode == null) {
				log.error("ConvertRuleEdit#getRuleIsv error, not find metadata from current node.");
				return "";
			}
			ConvertRuleMetadata ruleMetadata = currentRuleNode.deserialize(getRootRuleNode());
			if (ruleMetadata == null) {
				log.error("ConvertRuleEdit#getRuleIsv error, not find metadata from current node.");
				return "";
			}
			return ruleMetadata.getIsv();
		}
		/**
		 * A rule counts as a root when its node has no parent id. The method returns false, with
		 * an error log, when no node matches fid.
		 */
		private boolean isRootNode() {
			RuleTreeNode currentRuleNode = null;
			String ruleId = (String) plugin.getView().getModel().getValue("fid");
			if (StringUtils.isNotBlank(ruleId)) {
				RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(plugin);
				currentRuleNode = rootRuleNode.searchRule(ruleId);
			}
			if (currentRuleNode == null) {
				log.error("ConvertRuleEdit#isRootNode error, not find current node.");
				return false;
			}
			return org.apache.commons.lang3.StringUtils.isBlank(currentRuleNode.getParentId());
		}
	}
	private FunctionHelper functionHelper;
	private ExtControlLockDomain extControlLockDomain;
	private ExtControlEditDomain extControlEditDomain;
	private ExtControlCarryDomain extControlCarryDomain;
	/**
	 * The domains receive suppliers rather than values, so the ISV, root flag and bill numbers are
	 * evaluated on each use against the current form. The lock and edit domains get the ISV and
	 * root checks; the carry domain gets the source and target entity numbers.
	 */
	public ConvertRuleEdit(){
		functionHelper=new FunctionHelper(this);
		extControlEditDomain=new ExtControlEditDomain(()->functionHelper.getRuleIsv(),()->functionHelper.isRootNode());
		extControlLockDomain =new ExtControlLockDomain(()->functionHelper.getRuleIsv(),()->functionHelper.isRootNode());
		extControlCarryDomain=new ExtControlCarryDomain(()->{return ruleFormHelper.getSourceEntityNumber();},()->{return ruleFormHelper.getTargetEntityNumber();});
	}
	/**
	 * Used only by doSaveAll to load the must-input ext-control configuration stored for the bill
	 * pair.
	 */
	private CarryParamDataHelper carryParamDataHelper = new CarryParamDataHelper();
	public RuleFormHelper getRuleFormHelper() {
		return ruleFormHelper;
	}

	/**
	 * 获取规则根节点
	 * 
	 * @return
	 */
	private RuleTreeNode getRootRuleNode() {
		// Reads the root from RuleCacheHelper on first use; later calls in this plugin instance
		// reuse the field.
		if (rootRuleNode == null) {
			rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		}
		return rootRuleNode;
	}

	/**
	 * 获取当前选中规则节点
	 * 
	 * @return
	 */
	private RuleTreeNode getCurrRuleNode() {
		// Resolved from fid only while the field is null. It stays null when fid is blank or the
		// id is not in the tree, and callers such as setFocusRule treat null as "no rule".
		if (currRuleNode == null) {
			String ruleId = (String) getModel().getValue("fid");
			if (StringUtils.isNotBlank(ruleId)) {
				RuleTreeNode rootRuleNode = getRootRuleNode();
				currRuleNode = rootRuleNode.searchRule(ruleId);
			}
		}
		return currRuleNode;
	}

	/**
	 * 获取当前选中规则
	 * 
	 * @return
	 */
	private ConvertRuleMetadata getCacheRuleMetadata() {
		// Falls back to an empty ConvertRuleMetadata when there is no selected node, so setRule
		// and setFocusRule always have a rule element to render.
		if (ruleMetadata == null) {
			RuleTreeNode currRuleNode = getCurrRuleNode();
			if (currRuleNode == null) {
				ruleMetadata = new ConvertRuleMetadata();
			} else {
				ruleMetadata = currRuleNode.deserialize(getRootRuleNode());
			}
		}
		return ruleMetadata;
	}

	/**
	 * The get, set, lock and field-event helpers are created once per plugin instance. The set
	 * helper and the event handler share the same lock and edit domains as this plugin, so lock
	 * state stays consistent.
	 */
	private GetRuleHelper getGetRuleHelper() {
		if (getRuleHelper == null) {
			getRuleHelper = new GetRuleHelper(getView(),this,extControlLockDomain);
		}
		return getRuleHelper;
	}

	private SetRuleHelper getSetRuleHelper() {
		if (setRuleHelper == null) {
			setRuleHelper = new SetRuleHelper(getView(),this,extControlLockDomain,extControlEditDomain);
		}
		return setRuleHelper;
	}

	private LockRuleHelper getLockRuleHelper() {
		if (lockRuleHelper == null) {
			lockRuleHelper = new LockRuleHelper(getView(),this);
		}
		return lockRuleHelper;
	}

	private FieldEventHandler getEventHandler() {
		if (eventHandler == null) {
			eventHandler = new FieldEventHandler(getView(),this,extControlLockDomain,extControlEditDomain);
		}

		return eventHandler;
	}

	/**
	 * 获取规则集设计卡片所有插件集合的代理实例
	 * @return
	 */
	public ConvertRuleSetPlugInProxy getRuleSetPlugInProxy() {
		// Builds the proxy once and caches it. Conversion-rule plugins from the source bill's link
		// set are added before those of the target, and either side is skipped when its entity
		// number is blank or it has no plugins. In that case the matching entity type passed to
		// setContext stays null.
		if(ruleSetPlugInProxy!=null){
			return ruleSetPlugInProxy;
		}
		BillEntityType srcMainType = null;
		BillEntityType tgtMainType = null;
		List<CRPlugin> plugins = new ArrayList<>();
		String srcEntityNumber = ruleFormHelper.getSourceEntityNumber();
		if (StringUtils.isNotBlank(srcEntityNumber)) {
			// The entity type for the number is cast to BillEntityType, so the source and target
			// must be bill entities.
			srcMainType = (BillEntityType)EntityMetadataCache.getDataEntityType(srcEntityNumber);
			LinkSetElement srcLinkSet = ConvertMetaServiceHelper.loadLinkSet(srcEntityNumber);
			if(srcLinkSet != null && srcLinkSet.getConvRulePlugIns() != null){
				plugins.addAll(srcLinkSet.getConvRulePlugIns());
			}
		}
		String tgtEntityNumber = ruleFormHelper.getTargetEntityNumber();
		if (StringUtils.isNotBlank(tgtEntityNumber)) {
			tgtMainType = (BillEntityType)EntityMetadataCache.getDataEntityType(tgtEntityNumber);
			LinkSetElement tgtLinkSet=ConvertMetaServiceHelper.loadLinkSet(tgtEntityNumber);
			if(tgtLinkSet != null && tgtLinkSet.getConvRulePlugIns() != null){
				plugins.addAll(tgtLinkSet.getConvRulePlugIns());
			}
		}
		ruleSetPlugInProxy = new ConvertRuleSetPlugInProxy(plugins);
		ruleSetPlugInProxy.setContext(srcMainType, tgtMainType);
		return ruleSetPlugInProxy;
	}

	@Override
	public void initialize() {
		// Registers listeners only; data loading happens in afterCreateNewData. The tab listener
		// on tbctrl_design feeds tabSelected, which reports the active tab to the edit domain.
		super.initialize();
		// 注册工具条点击事件
		this.addItemClickListeners(
				new String[] { "tbar_main", "tbar_treeview", "tbar_billtypemap", "tbar_fieldmap", "tbar_bizrule",
						"advcontoolbarap", "tbar_plugin" });

		// 注册界面控件点击事件
		FieldEventHandler fieldEventHandler = this.getEventHandler();
		fieldEventHandler.addClickListeners();
		fieldEventHandler.addHyperLinkClickListener();
		// 注册树节点点击事件
		TreeView tView = this.getView().getControl("tv_rules");
		tView.addTreeNodeClickListener(this);
		// The ext-close buttons arrive through click, where extControlEditDomain handles them by
		// key.
		this.addClickListeners(new String[]{"button_down_extclose","button_up_extclose"});

		Tab tab = this.getView().getControl("tbctrl_design");
		tab.addTabSelectListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Opening sequence: copy the pair into fsourcebill and ftargetbill, load the rules, seed
		// the default rule id, build and cache the tree, bind tree nodes, fill combos, then render
		// one rule.
		super.afterCreateNewData(e);
		// 设置Help图标
		SetRuleHelper.setHelpText(getView());
		String sourceBill = ruleFormHelper.getSourceEntityNumber();
		String targetBill = ruleFormHelper.getTargetEntityNumber();
		this.getModel().setValue("fsourcebill", sourceBill);
		this.getModel().setValue("ftargetbill", targetBill);
		// 加载规则
		List<ConvertRuleMetadata> ruleMetadatas = this.loadMetas(sourceBill, targetBill, true);
		// Only the first rule flagged default whose dev type is not "2" seeds the cached default
		// id. "2" is the dev type that doExt gives extensions, and isDefRule matches extensions
		// through their master id instead.
		for (ConvertRuleMetadata ruleMetadata : ruleMetadatas) {
			if (ruleMetadata.getRuleElement().isDefRule() && !ruleMetadata.getDevType().equals("2")) {
				RuleCacheHelper.putDefRuleId(this, ruleMetadata.getRuleElement().getId());
				break;
			}
		}
		// The tree must be put in the cache before anything else runs, because doModify, doDelete
		// and the XML actions read it back through RuleCacheHelper.
		RuleTreeNode rootRuleNode = RuleTreeNode.BuildRuleTree(ruleMetadatas);
		// 放入缓存
		RuleCacheHelper.putRootRuleNode(this, rootRuleNode);

		// 造树
		TreeNode rootNode = rootRuleNode.buildTreeNodes();
		// 绑定树
		TreeView tView = this.getView().getControl("tv_rules");
		// The root node is only a container; only its children are added to tv_rules.
		for (TreeNode childNode : rootNode.getChildren()) {
			tView.addNode(childNode);
		}
		//设置基本信息相关控件
		this.setCtrlPropsValue();
		// The rule to show comes from the ruleId custom parameter, with a fallback to the first
		// child of the root when the parameter is absent or names no rule in the tree.
		// iterator().next() assumes the root has at least one child.
		RuleTreeNode firstRuleNode = null;
		Object ruleId = this.getView().getFormShowParameter().getCustomParam("ruleId");
		if (ruleId != null && StringUtils.isNotBlank(ruleId.toString())) {
			firstRuleNode = rootRuleNode.searchRule(ruleId.toString());
			if (firstRuleNode == null) {
				firstRuleNode = rootRuleNode.getChildren().entrySet().iterator().next().getValue();
			}
		} else {
			firstRuleNode = rootRuleNode.getChildren().entrySet().iterator().next().getValue();
		}
		ConvertRuleMetadata ruleMetadata = firstRuleNode.deserialize(rootRuleNode);
		// Sets the cache fields directly so that setRule, through getCacheRuleMetadata, renders
		// this rule without another tree lookup.
		currRuleNode = firstRuleNode;
		this.ruleMetadata = ruleMetadata;
		this.setRule();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Runs after binding so that focus, column visibility and the filter fieldset mode reflect
		// the values setRule loaded.
		this.setFocusRule();
		this.setControlVisible();
		setFilterAp();
		// Exactly one of the two add-script-plugin buttons is visible, chosen by
		// Plugin.enableKingScript for the "ConvertRuleModel" form.
		boolean kingScript = Plugin.enableKingScript("ConvertRuleModel");
		if(kingScript){
			getView().setVisible(Boolean.TRUE,new String[]{"btnaddtsplug"});
			getView().setVisible(Boolean.FALSE,new String[]{"btnaddjsplug"});
		}else{
			getView().setVisible(Boolean.FALSE,new String[]{"btnaddtsplug"});
			getView().setVisible(Boolean.TRUE,new String[]{"btnaddjsplug"});
		}
		// Lock state is refreshed only for rules that are not user-created new rules, or when
		// carry is enabled for the pair. The same guard follows every later tree switch, carry and
		// toolbar action.
		extControlEditDomain.visitExtControlButton(getView());
		extControlCarryDomain.visitExtControlButton(getView());
		if(!checkUserNewRule(getCurrRuleNode())||extControlCarryDomain.enableCarry()){
			extControlLockDomain.afterTreeNodeChange(this);
		}
	}
	//判断是否是用户自定义的新规则（能否允许创建携带规则），这种新创的除非配置了携带，否则不能创建
	private boolean checkUserNewRule(RuleTreeNode currentRuleNode){
		// Walks up the parent chain. A null node gives true. A root with a blank parent id gives
		// true unless its ISV equals the fixed literal, which gives false. A child defers to its
		// parent, and a parent id missing from the tree also ends at true. For example, an
		// extension of a root rule carrying that literal ISV returns false.
		if(currentRuleNode==null){
			return true;
		}
		ConvertRuleMetadata metadata = currentRuleNode.deserialize(getRootRuleNode());
		// Checked before the parent test, so a root rule decides the result on its ISV alone.
		if(StringUtils.isBlank(metadata.getParentId())&&!"kingdee".equals(metadata.getIsv())){
			return true;
		}
		if(StringUtils.isNotBlank(metadata.getParentId())){
			String ruleId=metadata.getParentId();
			if(StringUtils.isNotBlank(ruleId)){
				RuleTreeNode rootRuleNode=getRootRuleNode();
				RuleTreeNode node = rootRuleNode.searchRule(ruleId);
				return checkUserNewRule(node);
			}
		}
		return false;
	}
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// The field handler runs first; the edit domain then gets the same control key for the
		// ext-control buttons.
		Control source = (Control) evt.getSource();
		FieldEventHandler fieldEventHandler = this.getEventHandler();
		fieldEventHandler.Click(source.getKey());
		extControlEditDomain.clickExtControlButton(this,source.getKey());
	}

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		// Lets the lock domain cancel a toolbar click on a locked item and show a tip before
		// itemClick runs.
		extControlLockDomain.stopAndTipsButton(evt,getView());
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String barItemKey = evt.getItemKey();
		// The lock domain is told about the action before any model changes; afterTreeNodeChange
		// with the same key runs at the end of this method.
		extControlLockDomain.beforeTreeNodeChange(this,barItemKey);
		// Saving first calls doModify, because doSaveAll reads only the cached tree and edits
		// still on the form would otherwise be lost.
		if (barItemKey.equalsIgnoreCase("btnsave")) {
			// 先反写到模型
			this.doModify();
			// 保存
			this.doSaveAll();
		} else if (barItemKey.equalsIgnoreCase("btnwriteback")) {
			this.openWriteBackList();
		} else if (barItemKey.equalsIgnoreCase("btnnewrule")) {
			// The return value is ignored here. doModify is called only so the current rule's
			// edits are kept in the cache before a new rule replaces it on the form.
			this.doModify();
			this.doNewOrCarry();
		} else if (barItemKey.equalsIgnoreCase("tbncopy")) {
			// Copy, extend and inherit turn the metadata returned by doModify into the new rule,
			// so they see the latest form edits. Nothing happens when fid is blank or not in the
			// tree.
			ConvertRuleMetadata currRuleMeta = this.doModify();
			if (currRuleMeta != null) {
				this.doCopy(currRuleMeta);
			}
		} else if (barItemKey.equalsIgnoreCase("btnext")) {
			ConvertRuleMetadata currRuleMeta = this.doModify();
			if (currRuleMeta != null) {
				this.doExt(currRuleMeta);
			}
		} else if (barItemKey.equalsIgnoreCase("btninherit")) {
			ConvertRuleMetadata currRuleMeta = this.doModify();
			if (currRuleMeta != null) {
				this.doInherit(currRuleMeta);
			}
		} else if (barItemKey.equalsIgnoreCase("btndelete")) {
			// Delete does not call doModify first, so pending form edits of the deleted rule are
			// dropped.
			this.doDelete();
		} else if (barItemKey.equalsIgnoreCase("btnxml")) {
			// The XML view is built from the cached node, so doModify runs first to include
			// unsaved form edits.
			ConvertRuleMetadata currRuleMeta = this.doModify();
			if (currRuleMeta != null) {
				this.doShowXML();
			}
		} else if (barItemKey.equalsIgnoreCase("btnautomatchfield")) {
			// Field auto-matching works on the form only; the result reaches the cache at the next
			// doModify.
			SetRuleHelper setRuleHelper = this.getSetRuleHelper();
			setRuleHelper.autoMatchFields();
		} else if (barItemKey.equalsIgnoreCase("showkey")) {
			// showkey and hidekey swap visibility with each other and toggle the ftargetfield
			// column; setControlVisible starts the form in the hidden state.
			this.getView().setVisible(true, new String[] { "ftargetfield", "hidekey" });
			this.getView().setVisible(false, new String[] { "showkey" });
		} else if (barItemKey.equalsIgnoreCase("hidekey")) {
			this.getView().setVisible(false, new String[] { "ftargetfield", "hidekey" });
			this.getView().setVisible(true, new String[] { "showkey" });
		} else if (barItemKey.equalsIgnoreCase("btn_control_create_rule")) {
			// Opens the control settings form modally with the bill pair. No close callback is
			// registered, so nothing comes back to this form.
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.setFormId("botp_control_settings");
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setCustomParam("fsourcebill", ruleFormHelper.getSourceEntityNumber());
			formShowParameter.setCustomParam("ftargetbill", ruleFormHelper.getTargetEntityNumber());
			this.getView().showForm(formShowParameter);
		}else {
				// Any other toolbar key, including those of the map, rule and plugin bars, is
				// handled by FieldEventHandler.
				FieldEventHandler eventHandler = this.getEventHandler();
				eventHandler.itemClick(evt);
		}
		//非用户新建规则，或已授权携带时，刷新出厂控制锁定状态
		if(!checkUserNewRule(getCurrRuleNode())||extControlCarryDomain.enableCarry()){
			extControlLockDomain.afterTreeNodeChange(this,barItemKey);
		}
	}

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		// Tree ids are strings. A blank id is treated as "0", and "0" or the rule already shown is
		// ignored, so clicking the root or re-clicking a node does nothing.
		String currRuleId = (String) this.getModel().getValue("fid");
		String nextRuleId = (String) e.getNodeId();
		if(StringUtils.isBlank(nextRuleId)){
			nextRuleId="0";
		}
		// Exits before beforeTreeNodeChange, so ignored clicks never touch the lock state.
		if (nextRuleId.equals("0") || nextRuleId.equals(currRuleId)) {
			return;
		}
		extControlEditDomain.visitExtControlButton(getView());
		// The old rule is saved into the cache by doModify before the next rule is loaded. If
		// doModify returns null the form keeps showing the old rule.
		extControlLockDomain.beforeTreeNodeChange(this);
		ConvertRuleMetadata currRuleMeta = this.doModify();
		// The next rule's metadata comes from RuleCacheHelper.getRule and is assigned straight to
		// ruleMetadata, so setRule renders it instead of the node found by fid.
		if (currRuleMeta != null) {
			this.ruleMetadata = RuleCacheHelper.getRule(this, nextRuleId);
			// SWITCH_TREE_NODE is "true" only around setRule and setFocusRule for the new rule,
			// and is reset to "false" right after, whether or not the switch happened.
			getPageCache().put(SWITCH_TREE_NODE, "true");
			this.setRule();
			this.setFocusRule();
			Tab tab = this.getView().getControl("tbctrl_design");
			// The active design tab is recorded under both tab_select and tab_select_before, so
			// both keys name the tab that stays open after the switch.
			this.getView().getPageCache().put("tab_select", tab.getCurrentTab());
			this.getView().getPageCache().put("tab_select_before", tab.getCurrentTab());

		}
		// Reset outside the if block, so the flag never stays "true" after this handler.
		getPageCache().put(SWITCH_TREE_NODE, "false");
		if(!checkUserNewRule(getCurrRuleNode())||extControlCarryDomain.enableCarry()){
			extControlLockDomain.afterTreeNodeChange(this);
		}
	}

	@Override
	public void treeNodeDoubleClick(TreeNodeEvent e) {

	}

	@Override
	public void tabSelected(TabSelectEvent evt) {
		// When the filter tab is selected with advanced_conditions checked, the edit domain is
		// told "adv_filter", matching setFilterAp, which shows fs_advfilter in that mode.
		if ("tbpage_filter".equals(evt.getTabKey())) {
			// The cast assumes advanced_conditions always has a boolean value.
			boolean isEnable = (Boolean) this.getView().getModel().getValue("advanced_conditions");
			if (isEnable) {
				extControlEditDomain.changeTabSelected(this,"adv_filter");
			} else {
				extControlEditDomain.changeTabSelected(this,evt.getTabKey());
			}
		}else{
			extControlEditDomain.changeTabSelected(this,evt.getTabKey());
		}
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent e) {
		// A locked hyperlink stops here with a tip and never reaches the field handler.
		if(extControlLockDomain.stopAndTipsHyperLink(e,getView())){
			return;
		}
		FieldEventHandler eventHandler = this.getEventHandler();
		eventHandler.hyperLinkClick(e);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// XML editor results are compared ignoring case, but selectRule is compared
		// case-sensitively.
		if (closedCallBackEvent.getActionId().equalsIgnoreCase("botp_convertrulexml")) {
			this.doReceiveXML(closedCallBackEvent);
		} else if (closedCallBackEvent.getActionId().equals("selectRule")) {
			// The carry selection form returns a map whose "node" entry is the id of the rule to
			// carry from; a missing map or blank id does nothing.
			Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
			if (returnData != null) {
				String node = (String) returnData.get("node");
				if(org.apache.commons.lang3.StringUtils.isNotBlank(node)){
					ConvertRuleMetadata rule = RuleCacheHelper.getRule(this, node);
					// Same order as the toolbar actions: lock domain notified first, then the new
					// carried rule is created and rendered, then the lock state is refreshed under
					// the usual guard.
					extControlLockDomain.beforeTreeNodeChange(this);
					this.doCarry(rule);
					if(!checkUserNewRule(getCurrRuleNode())||extControlCarryDomain.enableCarry()){
						extControlLockDomain.afterTreeNodeChange(this);
					}
				}
			}
		}  else {
			// Any other close action id, including the pickers opened by the field handler, is
			// handed on with its return data.
			FieldEventHandler clickHandler = this.getEventHandler();
			clickHandler.closedCallBack(closedCallBackEvent.getActionId(), closedCallBackEvent.getReturnData());
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Every model property change is handled by FieldEventHandler; this plugin adds no logic
		// of its own.
		FieldEventHandler fieldEventHandler = this.getEventHandler();
		fieldEventHandler.propertyChanged(e);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		// Answers for the three grouping confirmations. Yes clears the matching grouping entry
		// grid; any other answer sets that level's combo back to GroupByField, undoing the change
		// that raised the prompt.
		if (StringUtils.equalsIgnoreCase("g_billdel", messageBoxClosedEvent.getCallBackId())) {
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
				getModel().deleteEntryData("g_billentry");
			} else {
				// The combo is set to the enum's value boxed as Integer, as the model expects.
				getModel().setValue("g_billcombo", Integer.valueOf(GroupByMode.GroupByField.getValue()));
			}
		} else if (StringUtils.equalsIgnoreCase("g_entrydel", messageBoxClosedEvent.getCallBackId())) {
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
				getModel().deleteEntryData("g_entry");
			} else {
				getModel().setValue("g_entrycombo", Integer.valueOf(GroupByMode.GroupByField.getValue()));
			}
		} else if (StringUtils.equalsIgnoreCase("g_subentrydel", messageBoxClosedEvent.getCallBackId())) {
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
				getModel().deleteEntryData("g_subentry");
			} else {
				getModel().setValue("g_subentrycombo", Integer.valueOf(GroupByMode.GroupByField.getValue()));
			}
		}
	}


	private void doNewOrCarry(){
		// New is refused with a tip when the route is under factory control and enableNew is
		// false. When carry is enabled the user first picks a rule to carry from; otherwise a
		// blank rule is created.
		if(extControlCarryDomain.enableNew()){
			if(extControlCarryDomain.enableCarry()){
				this.doCarry();
			}else{
				this.doNew();
			}
		}else{
			getView().showTipNotification(ResManager.loadKDString("当前转换路线已出厂控制，不允许新建转换规则。", "ConvertRuleEdit_202", "bos-botp-formplugin", new Object[0]));
		}
	}
	/**
	 * 编辑-新建规则
	 */
	private void doNew() {
		// 提示无操作权限
		if (!ConvertRuleRightChecker.hasRight(getView().getFormShowParameter().getCheckRightAppId(), "47156aff000000ac")) {
			// Uses the same permission id as doCarry and doInherit. Without it only a tip is shown
			// and nothing changes.
			getView().showTipNotification(getMultiLNoOperationPermission());
			return;
		}
		String sourceBill = ruleFormHelper.getSourceEntityNumber();
		String targetBill = ruleFormHelper.getTargetEntityNumber();

		// The new rule is put into ruleMetadata and currRuleNode before setRule, which renders
		// whatever getCacheRuleMetadata returns.
		ConvertRuleMetadata newRuleMeta = this.createBlankRule(sourceBill, targetBill);
		this.ruleMetadata = newRuleMeta;
		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, newRuleMeta);
		this.currRuleNode = ruleTreeNode;

		// setRule runs between beginInit and endInit, then updateView sends the loaded values to
		// the client.
		this.getModel().beginInit();
		this.setRule();
		this.getModel().endInit();
		this.getView().updateView();

		// 绑定树
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		// Only the new node is appended to the view; the rest of the tree is left as is.
		TreeView tView = this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		this.setFocusRule();
	}
	private void doCarry(){
		// Offers only the top-level rules that are not flagged deleted, as an id-to-name map
		// serialized to JSON in the "nodes" parameter. The pick comes back through the
		// "selectRule" close callback.
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("botp_extclose_takenew_pop");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		RuleTreeNode rootRuleNode = this.getRootRuleNode();
		// The map is built from the root's direct children, so inherited and extended rules cannot
		// be chosen as a carry source.
		Map<String, String> ruleNodes = rootRuleNode.getChildren().values().stream().filter(x -> !x.isDeleted()).collect(
				Collectors.toMap(RuleTreeNode::getId, RuleTreeNode::getName));
		formShowParameter.setCustomParam("nodes", SerializationUtils.toJsonString(ruleNodes));
		formShowParameter.setCaption(
				ResManager.loadKDString("选择新增携带规则", "ConvertRuleEdit_201", BOS_DESIGNER_PLUGIN, new Object[0]));

		// closedCallBack matches on "selectRule", so the action id must stay the same in both
		// places.
		formShowParameter.setCloseCallBack(new CloseCallBack(this, "selectRule"));
		this.getView().showForm(formShowParameter);

	}
	private void doCarry(ConvertRuleMetadata chosenRuleMeta){
		// Same flow as doNew, except carryRule fills the blank rule from the chosen rule before it
		// is added to the cache and rendered.
		if (!ConvertRuleRightChecker.hasRight(getView().getFormShowParameter().getCheckRightAppId(), "47156aff000000ac")) {
			getView().showTipNotification(getMultiLNoOperationPermission());
			return;
		}
		String sourceBill = ruleFormHelper.getSourceEntityNumber();
		String targetBill = ruleFormHelper.getTargetEntityNumber();
		ConvertRuleMetadata newRuleMeta = this.createBlankRule(sourceBill, targetBill);
		this.ruleMetadata = newRuleMeta;
		// Must run before addRule, so the node built from the metadata already holds the carried
		// content.
		extControlCarryDomain.carryRule(newRuleMeta,chosenRuleMeta);
		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, newRuleMeta);
		this.currRuleNode = ruleTreeNode;
		this.getModel().beginInit();
		this.setRule();
		this.getModel().endInit();
		this.getView().updateView();
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		TreeView tView = this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		this.setFocusRule();
	}
	/**
	 * 编辑-复制规则
	 * 
	 * @param currRuleMeta
	 */
	private void doCopy(ConvertRuleMetadata currRuleMeta) {
		// 提示无操作权限
		if (!ConvertRuleRightChecker.hasRight(getView().getFormShowParameter().getCheckRightAppId(), "4730fc9f000020ae")) {
			// Copying has its own permission id. The copy becomes an independent top-level rule
			// that starts disabled.
			getView().showTipNotification(getMultiLNoOperationPermission());
			return;
		}
		// A new global id is needed, because the copy is added to the same cache tree as its
		// source.
		currRuleMeta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
		currRuleMeta.getName().setLocaleValue_zh_CN(String.format(
				ResManager.loadKDString("%s_复制", "ConvertRuleEdit_72", BOS_DESIGNER_PLUGIN, new Object[0]),
				currRuleMeta.getName().getLocaleValue_zh_CN()));
		// Clearing master, parent and inherit path and setting dev type "0" detaches the copy from
		// any inheritance or extension chain of its source.
		currRuleMeta.setMasterId("");
		currRuleMeta.setParentId("");
		currRuleMeta.setInheritPath("");
		currRuleMeta.setDevType("0");
		// Only the zh_CN name gets the copy suffix; other locale names keep the source's value.
		currRuleMeta.getRuleElement().setEnabled(false);
		currRuleMeta.setCreateDate(TimeServiceHelper.now());

		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, currRuleMeta);
		this.currRuleNode = ruleTreeNode;
		this.ruleMetadata = currRuleMeta;

		// Only the header fields are written back. The rest of the form already shows the source
		// rule's content, which the copy shares, so setRule is not called.
		this.getModel().setValue("fid", currRuleMeta.getId());
		this.getModel().setValue("fmulilangname", currRuleMeta.getName());
		this.getModel().setValue("fenabled", currRuleMeta.getRuleElement().isEnabled());
		this.getModel().setValue("isv_tag", RuleIsvHelper.getUserIsv());

		// 绑定树
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		TreeView tView = this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		this.setFocusRule();
	}

	/**
	 * 编辑-继承规则
	 * 
	 * @param currRuleMeta
	 */
	private void doInherit(ConvertRuleMetadata currRuleMeta) {
		// 提示无操作权限
		if (!ConvertRuleRightChecker.hasRight(getView().getFormShowParameter().getCheckRightAppId(), "47156aff000000ac")) {
			// Shares the new-rule permission id. The new rule becomes a child of the current rule,
			// or of its master when the current rule has one.
			getView().showTipNotification(getMultiLNoOperationPermission());
			return;
		}
		String parentId = currRuleMeta.getId();
		ConvertRuleMetadata parentRuleMeta = currRuleMeta;

		// Inheriting from an extension inherits from the rule it extends. For example, current A
		// with master M gives parent M, and the metadata of M is fetched from the cache.
		if (StringUtils.isNotBlank(currRuleMeta.getMasterId())) {
			parentId = currRuleMeta.getMasterId();
			parentRuleMeta = RuleCacheHelper.getRule(this, parentId);
		}

		if (parentRuleMeta == null) {
			getView().showTipNotification(ResManager.loadKDString("未找到原生规则。", "ConvertRuleEdit_73", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}
		currRuleMeta.setParentId(parentId);
		currRuleMeta.setMasterId("");
		// The inherit path is the parent's path plus the parent id: parent path blank gives "M";
		// parent path "X" gives "X,M".
		String inheritPath = parentRuleMeta.getInheritPath();
		if (StringUtils.isBlank(inheritPath)) {
			inheritPath = parentId;
		} else {
			inheritPath += "," + parentId;
		}
		currRuleMeta.setInheritPath(inheritPath);
		// Dev type "1" marks an inherited rule, which writeMetadataLog later labels with the
		// inherit suffix. Inherited rules never start as the default rule.
		currRuleMeta.setDevType("1");
		currRuleMeta.getRuleElement().setDefRule(false);
		// The id is replaced only after parentId and the path have been taken from the old id.
		currRuleMeta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
		currRuleMeta.getName().setLocaleValue_zh_CN(String.format(
				ResManager.loadKDString("%s_继承", "ConvertRuleEdit_78", BOS_DESIGNER_PLUGIN, new Object[0]),
				currRuleMeta.getName().getLocaleValue_zh_CN()));

		currRuleMeta.getRuleElement().setEnabled(false);
		currRuleMeta.setCreateDate(TimeServiceHelper.now());

		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, currRuleMeta);
		this.currRuleNode = ruleTreeNode;
		this.ruleMetadata = currRuleMeta;

		this.getModel().setValue("fid", currRuleMeta.getId());
		this.getModel().setValue("fmulilangname", currRuleMeta.getName());
		this.getModel().setValue("fenabled", currRuleMeta.getRuleElement().isEnabled());
		this.getModel().setValue("isv_tag", RuleIsvHelper.getUserIsv());

		// 绑定树
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		TreeView tView = this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		this.setFocusRule();
	}

	/**
	 * 编辑-扩展规则
	 * 
	 * @param currRuleMeta
	 */
	private void doExt(ConvertRuleMetadata currRuleMeta) {
		// 提示无操作权限
		if (!ConvertRuleRightChecker.hasRight(getView().getFormShowParameter().getCheckRightAppId(), "4715a0df000000ac")) {
			// Uses the same permission id as doSaveAll. A rule may have only one extension,
			// counted over its non-deleted children with dev type "2".
			getView().showTipNotification(getMultiLNoOperationPermission());
			return;
		}
		// 检查，不允许同一个规则扩展多个节点
		RuleTreeNode currRuleNode = this.getCurrRuleNode();
		// getCurrRuleNode must resolve here, since its children are scanned directly.
		int extCount = 0;
		for (RuleTreeNode childNode : currRuleNode.getChildren().values()) {
			if (!childNode.isDeleted() && "2".equals(childNode.getDevType())) {
				extCount++;
			}
		}
		if (extCount > 0) {
			getView().showTipNotification(ResManager.loadKDString("您所选的规则，已经存在了扩展，不允许扩展多次。", "ConvertRuleEdit_66", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}

		// The extension's parent is the current rule. Its master keeps an existing master or
		// becomes the current rule, so chained extensions all point to the first rule that has
		// none.
		currRuleMeta.setParentId(currRuleMeta.getId());
		if (StringUtils.isBlank(currRuleMeta.getMasterId())) {
			currRuleMeta.setMasterId(currRuleMeta.getId());
		}
		String inheritPath = currRuleMeta.getInheritPath();
		if (StringUtils.isBlank(inheritPath)) {
			inheritPath = currRuleMeta.getId();
		} else {
			inheritPath += "," + currRuleMeta.getId();
		}
		currRuleMeta.setInheritPath(inheritPath);
		currRuleMeta.setDevType("2");
		currRuleMeta.getRuleElement().setDefRule(false);
		// The new id is assigned last, because parentId, masterId and the path all reuse the old
		// id.
		currRuleMeta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));

		currRuleMeta.getName().setLocaleValue_zh_CN(String.format(
				ResManager.loadKDString("%s_扩展", "ConvertRuleEdit_79", BOS_DESIGNER_PLUGIN, new Object[0]),
				currRuleMeta.getName().getLocaleValue_zh_CN()));
		currRuleMeta.setCreateDate(TimeServiceHelper.now());

		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, currRuleMeta);
		this.currRuleNode = ruleTreeNode;
		this.ruleMetadata = currRuleMeta;

		this.getModel().setValue("fid", currRuleMeta.getId());
		this.getModel().setValue("fmulilangname", currRuleMeta.getName());
		// Extensions keep the enabled state of their source but are never the default on their
		// own; isDefRule reaches them through masterId.
		this.getModel().setValue("fdefault", false);
		this.getModel().setValue("isv_tag", RuleIsvHelper.getUserIsv());

		// 绑定树
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		TreeView tView = this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		this.setFocusRule();
	}

	/**
	 * 编辑-反写表单到模型
	 */
	private ConvertRuleMetadata doModify() {
		// Writes the form back into the cached tree and returns the current rule's metadata. It
		// returns null when fid is blank or has no node, and callers use null to skip their
		// action.
		String currRuleId = (String) this.getModel().getValue("fid");
		if (StringUtils.isBlank(currRuleId)) {
			return null;
		}
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		RuleTreeNode currRuleNode = rootRuleNode.searchRule(currRuleId);
		if (currRuleNode == null) {
			return null;
		}
		ConvertRuleMetadata ruleMetadata = currRuleNode.deserialize(rootRuleNode);

		// 处理默认规则
		boolean newDefFlag = (boolean) this.getModel().getValue("fdefault");
		// The default flag is kept as a rule id in the page-level cache rather than in the rule,
		// so only one rule per pair can hold it.
		boolean oldDefFlag = this.isDefRule(ruleMetadata);
		// When checked, the default id is the master id if there is one, otherwise the rule's own
		// id. An extension E of master M therefore sets the default to M.
		if (newDefFlag) {
			String defRuleId = ruleMetadata.getId();
			if (StringUtils.isNotBlank(ruleMetadata.getMasterId())) {
				defRuleId = ruleMetadata.getMasterId();
			}
			RuleCacheHelper.putDefRuleId(this, defRuleId);
		} else if (oldDefFlag) {
			// Unchecking clears the default only when this rule currently holds it, so unchecking
			// another rule does not erase someone else's default.
			RuleCacheHelper.putDefRuleId(this, "");
		}

		// 反写基本属性
		currRuleNode.setEnabled((boolean) this.getModel().getValue("fenabled"));
		// The node is always marked changed, so doSaveAll saves any rule that was shown, even with
		// no edits.
		currRuleNode.setChanged(true);
		// For a non-modifiable rule only the enabled and default state are kept; the form content
		// is not read back and the stored design data stays untouched.
		if (!currRuleNode.isCanModify()) {
			RuleCacheHelper.putRootRuleNode(this, rootRuleNode);
			return ruleMetadata;
		}

		// 根据属性获取规则
		ruleMetadata = this.getRule(ruleMetadata);
		// getRule copies the form into the rule element; the node's tree label follows the
		// possibly edited name.
		currRuleNode.setName(ruleMetadata.getName().toString());

		// A fresh node is built from the parent rule and the user's ISV only to take its design
		// JSON and locale data. The cached node keeps its own identity and flags.
		String currentIsv = RuleIsvHelper.getUserIsv();
		ConvertRuleMetadata parentRuleMeta = RuleCacheHelper.getRule(this, ruleMetadata.getParentId());
		RuleTreeNode newNode = RuleTreeNode.buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
		currRuleNode.setDesignJson(newNode.getDesignJson());
		currRuleNode.setLocaleIds(newNode.getLocaleIds());
		currRuleNode.setLocaleItems(newNode.getLocaleItems());
		// The tree is put back in the cache, so later RuleCacheHelper reads, including deserialize
		// in doSaveAll, see these edits.
		RuleCacheHelper.putRootRuleNode(this, rootRuleNode);
		return ruleMetadata;
	}

	/**
	 * 编辑-删除规则
	 */
	private void doDelete() {
		// Does nothing for a blank fid or an id missing from the tree.
		String currRuleId = (String) this.getModel().getValue("fid");
		if (StringUtils.isBlank(currRuleId)) {
			return;
		}
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		RuleTreeNode currRuleNode = rootRuleNode.searchRule(currRuleId);
		if (currRuleNode == null) {
			return;
		}
		// Rules already persisted need the delete permission and must be disabled on the form.
		// Rules created in this session skip both checks.
		if (!currRuleNode.isNewed()) {
			if (!ConvertRuleRightChecker.hasRight(getView().getFormShowParameter().getCheckRightAppId(),
					"4715e1f1000000ac")) {
				getView().showTipNotification(getMultiLNoOperationPermission());
				return;
			}
			// 检查启用状态
			boolean isEnable = (boolean) this.getModel().getValue("fenabled");
			if (isEnable) {
				getView().showTipNotification(ResManager.loadKDString("已启用的规则，不允许删除。", "ConvertRuleEdit_60", BOS_DESIGNER_PLUGIN, new Object[0]));
				return;
			}
		}

		// Non-modifiable rules are refused even when unsaved.
		if (!currRuleNode.isCanModify()) {
			getView().showTipNotification(ResManager.loadKDString("您所选的是预置规则，不允许被删除。", "ConvertRuleEdit_3", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}
		// 树上移除
		TreeView tView = this.getView().getControl("tv_rules");
		// Removed from the view first; deleteRule then flags the node in the cache and gives the
		// node to show next. doSaveAll deletes only flagged nodes that were already persisted.
		tView.deleteNode(currRuleId);
		// 数据模型移除
		RuleTreeNode nextRuleNode = RuleCacheHelper.deleteRule(this, currRuleId);
		// A null next node leaves empty metadata on the form, and setFocusRule then locks the
		// whole form because currRuleNode is null.
		this.currRuleNode = nextRuleNode;
		this.getModel().beginInit();
		ConvertRuleMetadata nextRuleMeta = null;
		// The next rule is deserialized against rootRuleNode, which deleteRule may have changed in
		// the cache.
		if (nextRuleNode == null) {
			nextRuleMeta = new ConvertRuleMetadata();
		} else {
			nextRuleMeta = nextRuleNode.deserialize(rootRuleNode);
		}
		this.ruleMetadata = nextRuleMeta;
		this.setRule();
		this.getModel().endInit();
		this.getView().updateView();
		this.setFocusRule();
	}

	/**
	 * 查看规则XML
	 */
	private void doShowXML() {
		// Shows the XML of the cached rule: a diff against its parent when the parent is in the
		// tree, otherwise the full rule built against null.
		String currRuleId = (String) this.getModel().getValue("fid");
		if (StringUtils.isBlank(currRuleId)) {
			getView().showMessage(ResManager.loadKDString("请选择需要查看XML的转换规则。", "ConvertRuleEdit_4", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}

		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		RuleTreeNode currNode = rootRuleNode.searchRule(currRuleId);
		if (currNode == null) {
			getView().showMessage(ResManager.loadKDString("在规则树上，没有找到当前规则。", "ConvertRuleEdit_5", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}

		// The parent is looked up by id in the same tree; a root rule has no parent and yields
		// null.
		RuleTreeNode parentNode = rootRuleNode.searchRule(currNode.getParentId());
		String xml = "";
		if (parentNode == null) {
			ConvertRuleTemplate template = new ConvertRuleTemplate();
			ConvertRuleMetadata currRule = currNode.deserialize(rootRuleNode);
			xml = template.buildDiffXml(currRule, null, false);
		} else {
			ConvertRuleMetadata currRule = currNode.deserialize(rootRuleNode);
			ConvertRuleMetadata parentRule = parentNode.deserialize(rootRuleNode);
			ConvertRuleTemplate template = new ConvertRuleTemplate();
			xml = template.buildDiffXml(currRule, parentRule, false);
		}

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_convertrulexml");
		showParameter.setCustomParam("xml", xml);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// Non-modifiable rules open read-only through the "lock" parameter and get no close
		// callback, so edited XML cannot come back for them.
		if (!currNode.isCanModify()) {
			showParameter.setCustomParam("lock", "true");
		} else {
			CloseCallBack callBack = new CloseCallBack(this, "botp_convertrulexml");
			showParameter.setCloseCallBack(callBack);
		}
		this.getView().showForm(showParameter);
	}

	/**
	 * 接收规则XML
	 * 
	 * @param closedCallBackEvent
	 */
	private void doReceiveXML(ClosedCallBackEvent closedCallBackEvent) {
		// A blank result means the XML editor closed without a change.
		String xml = (String) closedCallBackEvent.getReturnData();
		if (StringUtils.isBlank(xml)) {
			return;
		}

		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		String currRuleId = (String) this.getModel().getValue("fid");
		RuleTreeNode currNode = rootRuleNode.searchRule(currRuleId);
		String designJson = currNode.getDesignJson();
		// The node's design JSON supplies the ISV used to parse the XML and the design fields
		// restored onto the parsed rule.
		DesignConvertRuleMeta designMeta = SerializationUtils.fromJsonString(designJson,
				DesignConvertRuleMeta.class);

		// 获取父节点
		RuleTreeNode parentNode = rootRuleNode.searchRule(currNode.getParentId());
		// The XML is parsed against the parent rule when one exists, so a diff-only XML is
		// completed from the parent.
		ConvertRuleTemplate template = new ConvertRuleTemplate();
		ConvertRuleMetadata xmlRule = null;
		ConvertRuleMetadata parentRule = null;
		if (parentNode == null) {
			xmlRule = template.getMetadata(xml, null, designMeta.getIsv());
		} else {
			parentRule = parentNode.deserialize(rootRuleNode);
			xmlRule = template.getMetadata(xml, parentRule, designMeta.getIsv());
			parentRule = parentNode.deserialize(rootRuleNode);
		}
		// Design-level fields such as id and hierarchy come from the stored design meta rather
		// than from the XML.
		xmlRule.convertFromDesignMeta(designMeta);

		// 更新设计数据，并写入缓存
		String diffXml = template.buildDiffXml(xmlRule, parentRule, false);
		// The stored data XML is rebuilt as a diff against the parent, the same form doShowXML
		// produces, and the node is marked changed for the next save.
		designMeta.setDataXml(diffXml);
		designJson = SerializationUtils.toJsonString(designMeta);
		currNode.setDesignJson(designJson);
		currNode.setChanged(true);
		RuleCacheHelper.putRootRuleNode(this, rootRuleNode);

		// 写入前台界面
		this.getModel().beginInit();
		// A new SetRuleHelper renders the parsed element inside beginInit and endInit, then
		// updateView refreshes the client. The cached ruleMetadata field is not touched.
		this.getModel().setValue("isv_tag", xmlRule.getIsv());
		SetRuleHelper helper = new SetRuleHelper(getView(),this,extControlLockDomain,extControlEditDomain);
		helper.setRule(xmlRule.getRuleElement());

		this.getModel().endInit();
		this.getView().updateView();
	}

	/**
	 * 调用反写列表
	 */
	private void openWriteBackList() {

		// Both bill numbers are required; a missing one shows an error and opens nothing.
		String sourceBill = this.ruleFormHelper.getSourceEntityNumber();
		String targetBill = this.ruleFormHelper.getTargetEntityNumber();
		if (StringUtils.isBlank(sourceBill)) {
			getView().showErrorNotification(ResManager.loadKDString("当前规则没有确定源单，不能调用反写列表。", "ConvertRuleEdit_6", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}
		if (StringUtils.isBlank(targetBill)) {
			getView().showErrorNotification(ResManager.loadKDString("当前规则没有确定目标单，不能调用反写列表。", "ConvertRuleEdit_7", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}

		// The write-back rule list opens in a new main tab, filtered to the pair through the two
		// entity number parameters.
		ListShowParameter parameter = new ListShowParameter();
		parameter.setCustomParam(TARGETENTIRYNUMBER_ID, targetBill);
		parameter.setCustomParam(SOURCEENTIRYNUMBER_ID, sourceBill);
		parameter.setBillFormId(BOTP_WRITEBACKRULE);
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		getView().showForm(parameter);
	}

	/**
	 * 保存所有修改
	 */
	private void doSaveAll() {
		// 平台正在进行系统升级时不能保存
		if (EnvTypeHelper.isDeploying()) {
			getView().showMessage(ResManager.loadKDString("平台正在进行系统升级，请稍后再试。",
					"FormController_9", "bos-form-mvc", new Object[0]));
			return;
		}
		// 提示无操作权限
		if (!ConvertRuleRightChecker.hasRight(getView().getFormShowParameter().getCheckRightAppId(), "4715a0df000000ac")) {
			getView().showTipNotification(getMultiLNoOperationPermission());
			return;
		}

		// The pair is read from the form's SourceBill and TargetBill custom parameters rather than
		// from ruleFormHelper. The must-input configuration for the pair is loaded before the
		// blank checks below.
		String sourceBill = getView().getFormShowParameter().getCustomParam("SourceBill");
		String targetBill = getView().getFormShowParameter().getCustomParam("TargetBill");

		DynamicObject data = carryParamDataHelper.loadData(sourceBill, targetBill);
		String mustInputJson = null;
		if(data!=null){
			mustInputJson = carryParamDataHelper.getMustInputJson(data);
		}
		List<ExtControlElement> elements = new ArrayList<>();
		// No stored configuration leaves the element list empty, so doCheck applies only the
		// global defaults.
		if (StringUtils.isNotBlank(mustInputJson)) {
			elements = SerializationUtils.fromJsonStringToList(mustInputJson, ExtControlElement.class);
		}

		if (StringUtils.isBlank(sourceBill)) {
			getView().showErrorNotification(ResManager.loadKDString("当前规则没有确定源单，不允许保存。", "ConvertRuleEdit_8", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}

		if (StringUtils.isBlank(targetBill)) {
			getView().showErrorNotification(ResManager.loadKDString("当前规则没有确定目标单，不允许保存。", "ConvertRuleEdit_9", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}

		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		// Every node in the tree is classified. Deleted and persisted nodes become deletes;
		// deleted nodes created this session are dropped; new nodes are adds; changed nodes are
		// updates.
		List<RuleTreeNode> ruleNodes = rootRuleNode.mergeAllChildren();
		List<ConvertRuleMetadata> addList = new ArrayList<>();
		List<ConvertRuleMetadata> modifyList = new ArrayList<>();
		List<ConvertRuleMetadata> delList = new ArrayList<>();
		List<String> delRuleIds = new ArrayList<>();
		List<ConvertRuleMetadata> oriRuleList = new ArrayList<>();

		ConvertRuleMetadata defRuleMeta = null;
		// The cached default id decides the default flag of every non-extension rule in this pass.
		String defRuleId = RuleCacheHelper.getDefRuleId(this);

		for (RuleTreeNode ruleNode : ruleNodes) {
			ConvertRuleMetadata ruleMetadata = ruleNode.deserialize(rootRuleNode);
			// The enabled state lives on the node, because doModify writes it there and not into
			// the design JSON.
			ruleMetadata.getRuleElement().setEnabled(ruleNode.isEnabled());
			if (ruleNode.isDeleted()) {
				if (!ruleNode.isNewed()) {
					delRuleIds.add(ruleNode.getId());
					delList.add(ruleMetadata);
				}
			} else {

				if (ruleNode.isNewed()) {
					addList.add(ruleMetadata);
				} else if (ruleNode.isChanged()) {
					modifyList.add(ruleMetadata);

					// Modifier and modify date are stamped only on modifiable rules; preset rules
					// are saved without them.
					if (ruleNode.isCanModify()) {
						ruleMetadata.setModifierId(RequestContext.get().getUserId());
						ruleMetadata.setModifyDate(TimeServiceHelper.now());
					}

				}

				// Extensions, dev type "2", keep their own default flag and stay out of the
				// default status update.
				if (!StringUtils.equals(ruleNode.getDevType(), "2")) {
					oriRuleList.add(ruleMetadata);
					if (StringUtils.equals(defRuleId, ruleMetadata.getId())) {
						ruleMetadata.getRuleElement().setDefRule(true);
						defRuleMeta = ruleMetadata;
					} else {
						ruleMetadata.getRuleElement().setDefRule(false);
					}
				}
			}
		}
		List<ConvertRuleMetadata> allSaveList = new ArrayList<>();
		allSaveList.addAll(modifyList);
		allSaveList.addAll(addList);
		CheckResult checkResult = new CheckResult();
		// The global default control configuration is used twice: as defaults merged in doCheck,
		// and as the baseline that compareDefaultValues strips before saving.
		List<ExtControlElement> defaultElements = ConvertConfigToModel.convertGlobalConfig();
		// Validation covers updates and adds together. One failure shows the report and nothing at
		// all is saved.
		if (!this.doCheck(allSaveList, checkResult, elements, defaultElements)) {
			this.doShowCheckResult(checkResult);
			return;
		}
		// The persisted version of each updated rule is captured before any save, so
		// writeMetadataLog can log it as the initial state.
		for(ConvertRuleMetadata convertRuleMetadata : modifyList){
			beforeModifyRuleMap.put(convertRuleMetadata.getId(),ConvertMetaServiceHelper.loadMeta(convertRuleMetadata.getId(),false));
		}
		for (ConvertRuleMetadata ruleMetadata : modifyList) {
			// Params equal to the global defaults are removed from the rule before saving, so only
			// deviations are stored.
			compareDefaultValues(ruleMetadata, defaultElements);
			ConvertMetaServiceHelper.save(ruleMetadata);
		}
		//记录保存日志
		if (!modifyList.isEmpty()) {
			writeSaveLog(modifyList, true);
		}

		for (ConvertRuleMetadata ruleMetadata : addList) {
			compareDefaultValues(ruleMetadata, defaultElements);
			ConvertMetaServiceHelper.save(ruleMetadata);
		}
		//记录保存日志
		if (!addList.isEmpty()) {
			writeSaveLog(addList, false);
		}

		// Deletes run after adds and updates, and are logged only when there are any.
		if (delRuleIds.size() > 0) {
			ConvertMetaServiceHelper.delete(delRuleIds.toArray(new String[delRuleIds.size()]));
			//记录删除日志
			this.writeDeleteLog(delList);
		}
		// With a default rule only its status is saved. Without one, every non-extension rule
		// saves its status, each now with its default flag cleared.
		if (defRuleMeta != null) {
			ConvertMetaServiceHelper.saveDefaultStatus(defRuleMeta);
		} else {
			for (ConvertRuleMetadata ruleMetadata : oriRuleList) {
				ConvertMetaServiceHelper.saveDefaultStatus(ruleMetadata);
			}
		}

		// Rules are reloaded without auto-creating, stored as a version, and used to rebuild the
		// cached tree, which clears the new, changed and deleted flags.
		List<ConvertRuleMetadata> ruleMetas = this.loadMetas(sourceBill, targetBill, false);
		ConvertRuleVer.saveAsVer(ruleMetas);

		// 重新读取所有，并写入缓存
		rootRuleNode = RuleTreeNode.BuildRuleTree(ruleMetas);
		RuleCacheHelper.putRootRuleNode(this, rootRuleNode);

		// 重新造树上的节点
		TreeNode rootTreeNode = rootRuleNode.buildTreeNodes();

		TreeView tView = this.getView().getControl("tv_rules");
		// Existing view nodes are updated in place, not re-added, and focus returns to the rule in
		// fid.
		for (TreeNode childTreeNode : rootTreeNode.getChildren()) {
			tView.updateNode(childTreeNode);
		}
		String ruleId = (String) this.getModel().getValue("fid");
		if (StringUtils.isNotBlank(ruleId)) {
			TreeNode currNode = new TreeNode();
			currNode.setId(ruleId);
			tView.focusNode(currNode);
		}
		getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "ConvertRuleEdit_10", BOS_DESIGNER_PLUGIN, new Object[0]));
	}


	/**
	 * 动态控件：按指定字段键与默认配置比较，删除与默认值一致的参数
	 * @param defaultElements
	 * @param modelEnum
	 * @param params
	 * @param fieldKey
	 */
	private static void removeElementByDyn(List<ExtControlElement> defaultElements, ExtControlModelEnum modelEnum, List<ExtControlParam.Param> params, String fieldKey) {
		// Handles ext-control rows keyed by a dynamic column. Only multi-select defaults for the
		// given model take part.
		List<ExtControlElement> elementForGlobalDefaults = defaultElements.stream()
				.filter(extControlElement -> extControlElement.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType())
				.filter(extControlElement -> extControlElement.getModelType() == modelEnum.getType())
				.collect(Collectors.toList());
		// A param is removed when some default param's key equals fieldKey and its enable,
		// mustInput and noDelete flags match the param's. Removal changes the list held by the
		// rule.
		params.removeIf(param -> {
			for(ExtControlElement defaultE : elementForGlobalDefaults){
				List<ExtControlParam.Param> defaultParams = defaultE.getExtControlParam().getParams();
				for(ExtControlParam.Param defaultParam : defaultParams){
					if(StringUtils.equals(fieldKey,defaultParam.getKey()) && param.isEnable() == defaultParam.isEnable() && param.isNoDelete() == defaultParam.isNoDelete() && param.isMustInput() == defaultParam.isMustInput() ){
						return true;
					}
				}
			}
			return false;
		});
	}

	/**
	 * 已保存数据与默认控制配置进行比较，与默认值一致的参数不保存
	 * @param ruleMetadata
	 * @param defaultElements
	 */
	private static void compareDefaultValues(ConvertRuleMetadata ruleMetadata, List<ExtControlElement> defaultElements) {
		// Visits each ext element that has params and a known model type, and strips params
		// matching the global defaults for that model and condition type. Fixed-key models use
		// removeElement; row-based models use removeElementByDyn with their row key column.
		ConvertRuleElement ruleElement = ruleMetadata.getRuleElement();
		List<ExtControlElement> extElements = ruleElement.getExtElements();
		for(ExtControlElement extElement : extElements){
			int type = extElement.getType();
			int modelType = extElement.getModelType();
			List<ExtControlParam.Param> params = extElement.getExtControlParam().getParams();
			// Elements without params are skipped; they are dropped by the final removeIf.
			if(params == null || params.size() == 0){
				continue;
			}
			if(ExtControlModelEnum.searchByType(modelType) == null){
				continue;
			}
			// Models not in this switch, and field mapping, attachment mapping, bill group or
			// advanced option elements that are not multi-select, keep all their params.
			switch (ExtControlModelEnum.searchByType(modelType)){
				case BASE_INFO:
					if(type == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType()){
						removeElement(defaultElements, ExtControlElement.TypeEnum.GLOBAL_CONDITION, ExtControlModelEnum.BASE_INFO, params);
					}else {
						removeElement(defaultElements,ExtControlElement.TypeEnum.MULTISELECT_CONDITION,ExtControlModelEnum.BASE_INFO,params);
					}
					break;
				case LINK_ENTRY :
					if(type == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType()){
						removeElement(defaultElements, ExtControlElement.TypeEnum.GLOBAL_CONDITION, ExtControlModelEnum.LINK_ENTRY, params);
					} else {
						removeElement(defaultElements,ExtControlElement.TypeEnum.MULTISELECT_CONDITION,ExtControlModelEnum.LINK_ENTRY,params);
					}
					break;
				case BILLTYPE_MAPING :
					if(type == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType()){
						removeElement(defaultElements, ExtControlElement.TypeEnum.GLOBAL_CONDITION, ExtControlModelEnum.BILLTYPE_MAPING, params);
					} else {
						removeElementByDyn(defaultElements,ExtControlModelEnum.BILLTYPE_MAPING,params,"oribill_type");
					}
					break;
				case FIELD_MAPING :
					if(type == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()){
						removeElementByDyn(defaultElements,ExtControlModelEnum.FIELD_MAPING,params,"target_field");
					}
					break;
				case ATTACHMENT_MAPPING :
					if(type == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()){
						removeElementByDyn(defaultElements,ExtControlModelEnum.ATTACHMENT_MAPPING,params,"attachmentpanelmappolicy");
					}
					break;
				case BILL_GROUP :
					if(type == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()){
						removeElement(defaultElements, ExtControlElement.TypeEnum.MULTISELECT_CONDITION, ExtControlModelEnum.BILL_GROUP, params);
					}
					break;
				case DATA_RANGE :
					if(type == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType()){
						removeElement(defaultElements, ExtControlElement.TypeEnum.GLOBAL_CONDITION, ExtControlModelEnum.DATA_RANGE, params);
					} else {
						removeElement(defaultElements,ExtControlElement.TypeEnum.MULTISELECT_CONDITION,ExtControlModelEnum.DATA_RANGE,params);
					}
					break;
				case BUSINESS_RULE :
					if(type == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType()){
						removeElement(defaultElements, ExtControlElement.TypeEnum.GLOBAL_CONDITION, ExtControlModelEnum.BUSINESS_RULE, params);
					} else {
						removeElementByDyn(defaultElements,ExtControlModelEnum.BUSINESS_RULE,params,"service_desc");
					}
					break;
				case EXTEND_PLUGIN :
					if(type == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType()){
						removeElement(defaultElements, ExtControlElement.TypeEnum.GLOBAL_CONDITION, ExtControlModelEnum.EXTEND_PLUGIN, params);
					} else {
						removeElementByDyn(defaultElements,ExtControlModelEnum.EXTEND_PLUGIN,params,"class_name");
					}
					break;
				case ADVANCED_OPTION :
					if(type == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()){
						removeElement(defaultElements,ExtControlElement.TypeEnum.MULTISELECT_CONDITION,ExtControlModelEnum.ADVANCED_OPTION,params);
					}
					break;
				case ADVDATA_RANGE :
					if(type == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType()){
						removeElement(defaultElements, ExtControlElement.TypeEnum.GLOBAL_CONDITION, ExtControlModelEnum.ADVDATA_RANGE, params);
					} else {
						removeElementByDyn(defaultElements,ExtControlModelEnum.ADVDATA_RANGE,params,"service_desc");
					}
					break;
				default :
					continue;
			}
		}
		// Elements left with no params after stripping, or with none at all, are removed from the rule. For example, a
		// BASE_INFO element whose only param matches its default disappears before saving.
		extElements.removeIf(extElement1 -> extElement1.getExtControlParam().getParams() == null || extElement1.getExtControlParam().getParams().size() == 0);
	}

	private static void removeElement(List<ExtControlElement> defaultElements,
			ExtControlElement.TypeEnum typeEnum, ExtControlModelEnum modelEnum, List<ExtControlParam.Param> params) {
		// Strips params matching defaults of one condition type and one model. For global
		// conditions the default key is prefixed with "check_global_col" before comparing: default
		// key "fenabled" is compared as "check_global_colfenabled".
		List<ExtControlElement> elementForGlobalDefaults = defaultElements.stream()
				.filter(extControlElement -> extControlElement.getType() == typeEnum.getType())
				.filter(extControlElement -> extControlElement.getModelType() == modelEnum.getType())
				.collect(Collectors.toList());
		params.removeIf(param -> {
			for(ExtControlElement defaultE : elementForGlobalDefaults){
				List<ExtControlParam.Param> defaultParams = defaultE.getExtControlParam().getParams();
				for(ExtControlParam.Param defaultParam : defaultParams){
					String defaultParamKey = defaultParam.getKey();
					if(typeEnum.getType()==ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType()){
						defaultParamKey = "check_global_col"+defaultParam.getKey();
					}
					// A "frunconditions" default covers every param except the eight listed header
					// keys, which are matched only by their own default entries.
					if(defaultParamKey.equals("frunconditions")){
						if(!param.getKey().equals("fenabled") && !param.getKey().equals("fdefault") && !param.getKey().equals("fvisibled") &&
								!param.getKey().equals("fvisibledctrl") && !param.getKey().equals("fdrawvisibled") && !param.getKey().equals("fautosave") &&
								!param.getKey().equals("fbillpush") && !param.getKey().equals("frunconditiondesc")){
							if(param.isEnable() == defaultParam.isEnable() && param.isMustInput() == defaultParam.isMustInput() && param.isNoDelete() == defaultParam.isNoDelete()){
								return true;
							}
						}
					} else if(defaultParamKey.equals("g_billcombo_field") || defaultParamKey.equals("g_entrycombo_field") || defaultParamKey.equals("g_subentrycombo_field")){
						// The three combo field defaults cover every param except the three combos
						// themselves.
						if(!param.getKey().equals("g_billcombo") && !param.getKey().equals("g_entrycombo") && !param.getKey().equals("g_subentrycombo")){
							if(param.isEnable() == defaultParam.isEnable() && param.isMustInput() == defaultParam.isMustInput() && param.isNoDelete() == defaultParam.isNoDelete()){
								return true;
							}
						}
					}  else if(defaultParamKey.equals("filtergridDetail")) {
						// A "filtergridDetail" default covers every param except filterdesc and
						// filtergrid.
						if(!param.getKey().equals("filterdesc") && !param.getKey().equals("filtergrid")){
							if(param.isEnable() == defaultParam.isEnable() && param.isMustInput() == defaultParam.isMustInput() && param.isNoDelete() == defaultParam.isNoDelete()){
								return true;
							}
						}
					} else{
						// All other defaults match only a param with exactly the same key, and
						// then only when all three flags agree.
						if(StringUtils.equals(param.getKey(), defaultParamKey)){
							if(param.isEnable() == defaultParam.isEnable() && param.isMustInput() == defaultParam.isMustInput() && param.isNoDelete() == defaultParam.isNoDelete()){
								return true;
							}
						}
					}
				}
			}
			return false;
		});
	}

	/**
	 * 校验所有规则
	 * 
	 * @param ruleMetadatas
	 * @param checkResult
	 * @return
	 */
	private boolean doCheck(List<ConvertRuleMetadata> ruleMetadatas, CheckResult checkResult, List<ExtControlElement> elements, List<ExtControlElement> defaultElements) {
		// Builds the control elements each enabled rule is checked against. They come from the
		// pair's must-input configuration plus the must-input params of the rule's own elements
		// merged with the global defaults. Disabled rules are not checked.
		CheckPoint checkPoint = new CheckPoint(null, "");
		for (ConvertRuleMetadata ruleMetadata : ruleMetadatas) {
			if (ruleMetadata.getRuleElement().isEnabled()) {
				// Fresh elements with copied param lists keep the merge below from changing the
				// shared elements list, which is reused for every rule.
				Map<Integer, ExtControlElement> elementMap = new HashMap<>(16);
				//深拷贝一份数据
				for (ExtControlElement extControlElement : elements) {
					ExtControlElement element = new ExtControlElement();
					element.setType(extControlElement.getType());
					element.setModelType(extControlElement.getModelType());
					ExtControlParam param = new ExtControlParam();
					List<ExtControlParam.Param> list = new ArrayList<>(extControlElement.getExtControlParam().getParams());
					param.setParams(list);
					element.setExtControlParam(param);
					elementMap.put(extControlElement.getModelType(), element);
				}
				// Only the rule's ext elements of type 2 take part, keyed by model type. They are
				// copied, so the defaults merged below stay out of the rule that is saved.
				List<ExtControlElement> ruleElements = ruleMetadata.getRuleElement().getExtElements().stream().filter(e -> e.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()).collect(Collectors.toList());
				Map<Integer, ExtControlElement> ruleElementMap = ruleElements.stream().collect(Collectors.toMap(ExtControlElement::getModelType, e -> {
					ExtControlElement copy = ExtControlElement.createNewInstanceByMultiSelect(e.getModelType());
					copy.getExtControlParam().setParams(new ArrayList<>(e.getExtControlParam().getParams()));
					return copy;
				}));
				// Only defaults with at least one param flagged mustInput, noDelete or enable are
				// merged.
				List<ExtControlElement> filteredElements = defaultElements.stream().filter(element -> {
					return element.getExtControlParam().getParams().stream().anyMatch(e -> e.isMustInput() || e.isNoDelete() || e.isEnable());
				}).collect(Collectors.toList());



				//只有当【没有授权】给当前节点出厂控制范围内的携带
				if(checkUserNewRule(getRootRuleNode().searchRule(ruleMetadata.getId()))&&!extControlCarryDomain.enableCarry()){
					// A user-created new rule on a pair without carry gets no default constraints,
					// matching the lock guard used in the event handlers.
					filteredElements = new ArrayList<>();
				}

				for(ExtControlElement filteredElement : filteredElements){
					int type = filteredElement.getType();
					//全局规则不进行合并校验
					if(type == ExtControlElement.TypeEnum.GLOBAL_CONDITION.getType()){
						continue;
					}
					int modelType = filteredElement.getModelType();
					List<ExtControlParam.Param> params = filteredElement.getExtControlParam().getParams();
					for(ExtControlParam.Param defaultParam : params){
						// Row-keyed defaults such as class_name, service_desc, target_field and
						// oribill_type are skipped, because they describe dynamic rows rather than
						// fixed fields.
						if (defaultParam.getKey().equals("class_name") || defaultParam.getKey().equals("service_desc") || defaultParam.getKey().equals("attachmentpanelmappolicy") ||
								defaultParam.getKey().equals("oribill_type") || defaultParam.getKey().equals("target_field") || defaultParam.getKey().equals("class_parent_name")) {
							continue;
						}
						String defaultParamKey = defaultParam.getKey();
						// A model the rule has no element for gets a new element holding this
						// default param. Later defaults of the same model are then added to it.
						if(ruleElementMap.get(modelType)==null){
							ExtControlElement controlElement = new ExtControlElement();
							controlElement.setType(type);
							controlElement.setModelType(modelType);
							controlElement.setExtControlParam(new ExtControlParam().addParam(defaultParam));
							ruleElementMap.put(modelType,controlElement);
						}else{
							ExtControlElement controlElement = ruleElementMap.get(modelType);
							// Defaults are merged only into an element of the same condition type,
							// and only when the rule has no param with that key, so the rule's own
							// settings win.
							if(controlElement.getType()==type){
								List<ExtControlParam.Param> extParams = controlElement.getExtControlParam().getParams();
								boolean hasKey=false;
								for(ExtControlParam.Param extParam : extParams){
									if(defaultParamKey.equals(extParam.getKey())){
										hasKey=true;
										break;
									}
								}
								if(!hasKey){
									controlElement.getExtControlParam().addParam(defaultParam);
								}
							}
						}
					}
				}

				// From each merged element only mustInput params go forward into the check map.
				for(Integer key : ruleElementMap.keySet()){
					List<ExtControlParam.Param> params = ruleElementMap.get(key).getExtControlParam().getParams();
					params = params.stream().filter(ExtControlParam.Param::isMustInput).collect(Collectors.toList());

					// Model type 11 is stored under key 7, so its must-input params are merged
					// into the key 7 element.
					if(key == ExtControlModelEnum.ADVDATA_RANGE.getType()){
						key = ExtControlModelEnum.DATA_RANGE.getType();
					}
					// Params whose key the configured element already has are dropped, so
					// configured entries take precedence over rule and default entries.
					if(elementMap.get(key) != null){
						List<ExtControlParam.Param> remove = new ArrayList<>(16);
						List<ExtControlParam.Param> parentParams = elementMap.get(key).getExtControlParam().getParams();
						for(ExtControlParam.Param parentParam :parentParams){
							for(ExtControlParam.Param param : params){
								if(parentParam.getKey().equals(param.getKey())){
									remove.add(param);
								}
							}
						}
						params.removeAll(remove);
						elementMap.get(key).getExtControlParam().getParams().addAll(params);
					} else {
						// A model without a configured entry gets a new multi-select element
						// holding the rule's must-input params.
						ExtControlElement extControlElement = ExtControlElement.createNewInstanceByMultiSelect(key);
						extControlElement.getExtControlParam().getParams().addAll(params);
						elementMap.put(key,extControlElement);
					}
				}
				// Failures go into the shared checkResult, so one report lists the problems of
				// every rule checked.
				ruleMetadata.getRuleElement().check(checkPoint, checkResult, elementMap);
			}
		}
		return checkResult.isPass();
	}

	/**
	 * 显示校验结果
	 * 
	 * @param checkResult
	 */
	private void doShowCheckResult(CheckResult checkResult) {
		// The check result is passed as JSON to a modal report form; the save has already been
		// abandoned.
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_rulecheckreport");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCaption(ResManager.loadKDString("规则启用检查失败，不允许保存。", "ConvertRuleEdit_11", BOS_DESIGNER_PLUGIN, new Object[0]));
		String json = SerializationUtils.toJsonString(checkResult);
		showParameter.setCustomParam("checkresult", json);
		getView().showForm(showParameter);
	}

	/**
	 * 获取指定单据之间，所有转换规则
	 * 
	 * @param sourceBill
	 * @param targetBill
	 * @return
	 */
	private List<ConvertRuleMetadata> loadMetas(String sourceBill, String targetBill, boolean autoCreateNew) {
		// 查找所有与当前单据相关的规则
		List<ConvertRuleMetadata> ruleMetas = ConvertMetaServiceHelper.loadMetas(sourceBill, targetBill);
		// 如果查不到，创建一条空规则
		if (ruleMetas.isEmpty() && autoCreateNew) {
			// A pair with no rules gets a blank rule marked default and owned by the current
			// user's ISV when autoCreateNew is true. It is persisted only when both bill numbers
			// are set, so the caller always gets at least one rule.
			ConvertRuleMetadata newRuleMeta = this.createBlankRule(sourceBill, targetBill);
			newRuleMeta.getRuleElement().setDefRule(true);
			String currentIsv = RuleIsvHelper.getUserIsv();
			newRuleMeta.setIsv(currentIsv);
			// 当源目标都存在时保存
			if (StringUtils.isNotBlank(sourceBill) && StringUtils.isNotBlank(targetBill)) {
				ConvertMetaServiceHelper.save(newRuleMeta);
			}
			// Added to the returned list even when not saved, so the designer still has a rule to
			// edit.
			ruleMetas.add(newRuleMeta);
		}
		return ruleMetas;
	}

	private ConvertRuleMetadata createBlankRule(String sourceBill, String targetBill) {
		// Starts from the template's blank rule and fills the bill numbers; new rules are visible
		// and draw-visible by default.
		ConvertRuleTemplate template = new ConvertRuleTemplate();
		ConvertRuleMetadata newRuleMeta = template.CreateBlankRule();
		newRuleMeta.getRuleElement().setSourceEntityNumber(sourceBill);
		newRuleMeta.getRuleElement().setTargetEntityNumber(targetBill);
		newRuleMeta.getRuleElement().setVisibled(true);
		newRuleMeta.getRuleElement().setDrawVisibled(true);
		if (StringUtils.isNotBlank(targetBill)) {
			// The target link set's first item supplies the target entry key, and the link record
			// type becomes Link. Without items the template's link policy is kept.
			LinkSetElement linkSet = ConvertMetaServiceHelper.loadLinkSet(targetBill);
			// 默认关联类型为Link，目标关联实体取第一个关联配置项的父实体
			if (linkSet != null && linkSet.getItems().size() > 0) {
				newRuleMeta.getRuleElement().getLinkEntityPolicy()
						.setTargetEntryKey(linkSet.getItems().get(0).getParentEntityKey());
				newRuleMeta.getRuleElement().getLinkEntityPolicy().setLinkRecordType(LinkRecordType.Link);
			}
		}
		if (StringUtils.isNotBlank(sourceBill)) {
			// The source entry key comes from the first item of the source link set; the record
			// type is set only on the target side.
			LinkSetElement linkSet = ConvertMetaServiceHelper.loadLinkSet(sourceBill);
			// 默认源单关联实体取第一个关联配置项的父实体
			if (linkSet != null && linkSet.getItems().size() > 0) {
				newRuleMeta.getRuleElement().getLinkEntityPolicy()
						.setSourceEntryKey(linkSet.getItems().get(0).getParentEntityKey());
			}
		}
		return newRuleMeta;
	}

	/**
	 * 在界面上获取规则
	 * 
	 * @return
	 */
	private ConvertRuleMetadata getRule(ConvertRuleMetadata ruleMetadata) {
		// GetRuleHelper reads the form controls into the rule element of the given metadata. The
		// same metadata object is returned.
		ConvertRuleElement rule = ruleMetadata.getRuleElement();
		// 获取转换规则定义
		GetRuleHelper helper = this.getGetRuleHelper();
		rule = helper.getRule(rule);
		return ruleMetadata;
	}

	/**
	 * 在界面上设置规则
	 */
	private void setRule() {
		// Renders the cached rule on the form. The element is also serialized to the page cache
		// under current_ConvertRule_For_ExtControl before rendering.
		ConvertRuleMetadata ruleMetadata = this.getCacheRuleMetadata();
		ConvertRuleElement ruleElement = ruleMetadata.getRuleElement();
		getPageCache().put("current_ConvertRule_For_ExtControl", SerializationUtils.toJsonString(ruleElement));
		// 检查当前规则是否默认
		boolean isDefault = this.isDefRule(ruleMetadata);
		this.getModel().setValue("fdefault", isDefault);
		this.getModel().setValue("isv_tag", ruleMetadata.getIsv());

		// 解析规则，显示到界面上
		SetRuleHelper setRuleHelper = this.getSetRuleHelper();
		// fillFilterGridFields runs after setRule, so the filter grid field list matches the rule
		// just loaded.
		setRuleHelper.setRule(ruleElement);
		setRuleHelper.fillFilterGridFields();
	}

	private void setControlVisible() {

		// The target key column starts hidden, matching the visible showkey button.
		this.getView().setVisible(false, new String[] { "ftargetfield", "hidekey" });
		// The multi-select base-data check combo is hidden when checkbaseenable is off; the value
		// is read as a string and parsed.
		if (!Boolean.parseBoolean(this.getView().getModel().getValue("checkbaseenable").toString())) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "mulcombobaseenable" });
		}
		SetRuleHelper setRuleHelper = this.getSetRuleHelper();
		setRuleHelper.setBillPushAttr();

	}

	/**
	 * 设置选择条件是基础模式还是高级模式
	 */
	private void setFilterAp() {
		// 获取高级过滤复选框值
		boolean isEnable = (boolean) this.getView().getModel().getValue("advanced_conditions");
		// advanced_conditions decides which filter fieldset is shown; only one of fs_filter and
		// fs_advfilter is visible.
		if (isEnable) {
			// 如果 是高级模式，则基础模式隐藏显示高级模式
			this.getView().setVisible(Boolean.FALSE, new String[] { "fs_filter" });
			this.getView().setVisible(Boolean.TRUE, new String[] { "fs_advfilter" });
		}else {
			// 如果是基础模式，则基础模式显示高级模式隐藏
			this.getView().setVisible(Boolean.TRUE, new String[] { "fs_filter" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "fs_advfilter" });
		}
	}

	/**
	 * 设置焦点节点
	 */
	private void setFocusRule() {
		// Refreshes the filter condition, default checkbox, tree focus and lock state for the rule
		// in the cache fields.
		RuleTreeNode currRuleNode = this.getCurrRuleNode();

		ConvertRuleMetadata ruleMetadata = this.getCacheRuleMetadata();
		ConvertRuleElement ruleElement = ruleMetadata.getRuleElement();
		// 设置规则属性
		SetRuleHelper setRuleHelper = this.getSetRuleHelper();
		// The filter condition is reapplied after setRule, once the form holds the rule.
		setRuleHelper.setFilterCondition(ruleElement);

		boolean isDefault = this.isDefRule(ruleMetadata);
		this.getModel().setValue("fdefault", isDefault);

		TreeView tView = this.getView().getControl("tv_rules");
		String ruleId = (String) this.getModel().getValue("fid");
		if (StringUtils.isNotBlank(ruleId)) {
			TreeNode currNode = new TreeNode();
			currNode.setId(ruleId);
			tView.focusNode(currNode);
		}

		// 设置界面锁定
		LockRuleHelper lockRuleHelper = this.getLockRuleHelper();
		// With no selected node the whole form is locked and the ISV label hidden.
		if (currRuleNode == null) {
			lockRuleHelper.lockRule(true);
			lockRuleHelper.setLabelIsvVisible(false);
		} else {
			// Non-modifiable rules are locked and show the ISV label; auto-save and bill-push are
			// enabled only on modifiable rules.
			lockRuleHelper.lockRule(!currRuleNode.isCanModify());
			lockRuleHelper.setLabelIsvVisible(!currRuleNode.isCanModify());
			lockRuleHelper.setAutoSaveEnable(currRuleNode.isCanModify());
			lockRuleHelper.setBillPushEnable(currRuleNode.isCanModify());
		}
	}
	private void setCtrlPropsValue() {
		// The link entity and base-data check combos are filled only when both bill numbers are
		// known.
		String sourceBill = this.ruleFormHelper.getSourceEntityNumber();
		String targetBill = this.ruleFormHelper.getTargetEntityNumber();
		if (StringUtils.isBlank(sourceBill) || StringUtils.isBlank(targetBill)) {
			return;
		}
		SetRuleHelper helper = this.getSetRuleHelper();
		helper.fillLinkEntityCombo();
		helper.fillCheckBaseEnableCombo();
	}

	/**
	 * 检查指定规则是否默认规则。默认规则在一对单据间只能有一条，用于当前维度自动转换
	 * 
	 * @param ruleMetadata
	 * @return
	 */
	private boolean isDefRule(ConvertRuleMetadata ruleMetadata) {
		// A rule is default when its own id equals the cached default id.
		String defRuleId = RuleCacheHelper.getDefRuleId(this);
		if (StringUtils.equals(ruleMetadata.getId(), defRuleId)) {
			return true;
		}
		// An extension also counts as default when its master id is the default id. With default
		// "M", an extension whose master is "M" returns true.
		if (StringUtils.isNotBlank(ruleMetadata.getMasterId())
				&& StringUtils.equals(ruleMetadata.getMasterId(), defRuleId)) {
			return true;
		}
		return false;
	}

	/**
	 * 规则保存后的动态日志记录
	 *
	 * @param rules
	 */
	private void writeSaveLog(List<ConvertRuleMetadata> rules, boolean isNeedInit) {
		// Writes an operation log entry per rule, then metadata logs with a remark built from the
		// rule resource text.
		MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("保存", "ConvertRuleEdit_64", BOS_DESIGNER_PLUGIN);
		MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("%1$s>%2$s：转换规则（%3$s），保存成功", "ConvertRuleEdit_83", BOS_DESIGNER_PLUGIN);
		this.writeLog(rules, "save", opNameBridge, opDescBridge);
		StringBuilder remarkBuilder = new StringBuilder(ResManager.loadKDString("转换规则", "ConvertRuleEdit_70", BOS_DESIGNER_PLUGIN, new Object[0]));
		// Updated rules, isNeedInit true, get the modify suffix on the remark; new rules get a
		// suffix chosen by dev type in writeMetadataLog.
		if (isNeedInit) {
			remarkBuilder.append(ResManager.loadKDString("_修改", "ConvertRuleEdit_71", "bos-botp-formplugin", new Object[0]));
		}
		this.writeMetadataLog(rules, MetaLogType.BotpSave.getValue(), isNeedInit, remarkBuilder.toString());
	}

	/**
	 * 规则删除后的动态日志记录
	 *
	 * @param rules
	 */
	private void writeDeleteLog(List<ConvertRuleMetadata> rules) {
		// Deletions produce only operation log entries, with no metadata log.
		MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("删除", "ConvertRuleEdit_62", BOS_DESIGNER_PLUGIN);
		MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("%1$s>%2$s：转换规则（%3$s），删除成功", "ConvertRuleEdit_84", BOS_DESIGNER_PLUGIN);
		this.writeLog(rules, "delete", opNameBridge, opDescBridge);
	}

	private void writeLog(List<ConvertRuleMetadata> rules, String opKey, MultiLangEnumBridge opNameBridge, MultiLangEnumBridge opDescBridge) {
		// Builds one operation log entry per rule and submits them in one batch.
		ILogService logService = ServiceFactory.getService(ILogService.class);
		List<AppLogInfo> appLogInfoList = new ArrayList<>(10);
		MainEntityType srcMainType = null;
		MainEntityType targetMainType = null;
		// 写动态日志
		try {
			// Entity types come from the first rule, since all rules share the pair. A failure is
			// only logged, leaving the names blank; callers pass only non-empty lists.
			srcMainType = EntityMetadataCache.getDataEntityType(rules.get(0).getRuleElement().getSourceEntityNumber());
			targetMainType = EntityMetadataCache.getDataEntityType(rules.get(0).getRuleElement().getTargetEntityNumber());
		} catch (Throwable exp) {
			log.error("读取元数据失败", exp);
		}
		for (ConvertRuleMetadata ruleMetadata : rules) {
			OpLogAppInfo logInfo = new OpLogAppInfo();
			logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
			// The app id comes from the source entity's business app. It stays " " when the app
			// number is empty, the lookup throws KDException, or no app is found.
			String appNumber = srcMainType == null ? "" : srcMainType.getBizAppNumber();
			String appId = " ";
			if (StringUtils.isNotEmpty(appNumber)) {
				try {
					AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
					if (null != appInfo) {
						appId = appInfo.getId();
					}
				} catch (KDException e) {
					log.error(e);
				}
			}
			logInfo.setBizAppID(appId);
			logInfo.setBizObjID("botp_crlist");
			// Entries use organisation 0 and the bizObj id botp_crlist; the description is filled
			// with the source name, target name and rule id.
			logInfo.setOrgID(0L);
			logInfo.setOpTime(TimeServiceHelper.now());
			logInfo.setClientType(RequestContext.get().getClient());
			logInfo.setClientIP(RequestContext.get().getLoginIP());
			logInfo.setOpName(opKey, opNameBridge);
			logInfo.setOpDesc(opDescBridge,
					new String[] { (srcMainType == null) ? "" : srcMainType.getName(),
							(targetMainType == null) ? "" : targetMainType.getName(),
							ruleMetadata.getId() });
			appLogInfoList.add(logInfo);
		}
		logService.addBatchLog(appLogInfoList);
	}

	/**
	 * 记录初始化数据与修改数据
	 *
	 * @param rules 改动过的规则实体列表
	 */
	private void writeMetadataLog(List<ConvertRuleMetadata> rules, int metaLogType, boolean isNeedInit, String remark) {
		// 写元数据操作日志
		MetadataLogService logService = ServiceFactory.getService(MetadataLogService.class);
		// 批量申请ID，提高效率
		long[] globalLongIds = new long[0];
		// One global id per rule is fetched in a single call and used as that rule's save log id.
		if (!rules.isEmpty()) {
			globalLongIds = DB.genGlobalLongIds(rules.size() );
		}
		for (int i = 0; i < rules.size(); i++) {
			ConvertRuleMetadata rule = rules.get(i);
			long logId = globalLongIds[i];
			String metaId = rule.getId();
			// The metadata number is "source-target", for example "A-B" for source A and target B.
			String metaNumber = rule.getRuleElement().getSourceEntityNumber() + "-" + rule.getRuleElement().getTargetEntityNumber();
			// 在这里进行判断是否初始化日志
			if (isNeedInit
					&& CollectionUtils.isEmpty(logService.queryMetaIds(Stream.of(metaId).collect(Collectors.toList())))) {
				// For an update with no metadata log yet, an init log is written first from the
				// version captured before saving, as full XML built without a parent.
				ConvertRuleTemplate template = new ConvertRuleTemplate();
				String sourceXmlData = template.buildDiffXml(beforeModifyRuleMap.get(rule.getId()), null, false);
				long initLogId = DB.genGlobalLongId();
				logService.addBotpMetaLog(metaId, metaNumber, sourceXmlData, MetaLogType.BotpInit.getValue(),
						initLogId, rule.getBizappId(), remark);
			}
			String remarkDesc = remark;
			// For new rules the remark gets the new, inherit ("1") or extend ("2") suffix. Every
			// rule then gets a save log whose XML comes from getRuleXml, read from the cache tree
			// before doSaveAll rebuilds it.
			if(!isNeedInit) {
				String remarkSuffix = ResManager.loadKDString("_新增", "ConvertRuleEdit_67", BOS_DESIGNER_PLUGIN, new Object[0]);
				if ("1".equals(rule.getDevType())) {
					remarkSuffix = ResManager.loadKDString("_继承", "ConvertRuleEdit_61", BOS_DESIGNER_PLUGIN, new Object[0]);
				} else if ("2".equals(rule.getDevType())) {
					remarkSuffix = ResManager.loadKDString("_扩展", "ConvertRuleEdit_69", BOS_DESIGNER_PLUGIN, new Object[0]);
				}
				remarkDesc = remark + remarkSuffix;
			}

			//写入规则保存日志
			logService.addBotpMetaLog(metaId, metaNumber,
					getRuleXml(rule.getId()), metaLogType,
					logId, rule.getBizappId(), remarkDesc);
		}
	}

	private String getRuleXml(String ruleId) {
		// Full XML of a rule in the cached tree, built without a parent diff; "" when the id is
		// not found.
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		RuleTreeNode currNode = rootRuleNode.searchRule(ruleId);
		String xml = "";
		if (currNode != null) {
			ConvertRuleTemplate template = new ConvertRuleTemplate();
			ConvertRuleMetadata currRule = currNode.deserialize(rootRuleNode);
			xml = template.buildDiffXml(currRule, null, false);
		}
		return xml;
	}

	/**
	 * Shared message shown whenever a permission check fails.
	 */
	private String getMultiLNoOperationPermission() {
		return ResManager.loadKDString("没有操作权限!", "ConvertRuleEdit_74", BOS_DESIGNER_PLUGIN, new Object[0]);
	}


}
