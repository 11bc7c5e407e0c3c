/*
 * Handles field edits, clicks, toolbar items, hyperlinks and pop-up close callbacks for the
 * conversion-rule designer form, on behalf of the ConvertRuleEdit plugin that owns it. Most
 * interactions follow one round trip: a click builds a source-bill field tree and opens a modal
 * form whose CloseCallBack carries a routing key, and closedCallBack later uses that key to write
 * the returned JSON and its readable description back into the model. Property changes keep hidden
 * JSON fields consistent with their visible descriptions and reset dependent values. Group-by rows
 * and condition rows also consult the ext-control lock domain, so factory-locked settings stay
 * fixed for other ISVs.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.domain.ExtControlEditDomain;
import kd.bos.designer.botp.extcontrol.domain.ExtControlLockDomain;
import kd.bos.designer.botp.extcontrol.model.LockExtControlModel;
import kd.bos.designer.botp.extcontrol.model.convert.BaseInfoModel;
import kd.bos.designer.botp.extcontrol.model.convert.BillGroupModel;
import kd.bos.designer.property.ComboItemsEditPlugin;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.GroupByMode;
import kd.bos.entity.botp.GroupByPolicy;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.common.RuleIsvHelper;

/**
 * 表格中相关事件处理
 *
 *
 * @Description 表格中相关事件处理
 */
class FieldEventHandler {
	/**
	 * Resource project name passed to ResManager.loadKDString for the tip messages loaded here.
	 */
	private static final String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";
	private static Log log = LogFactory.getLog(FieldEventHandler.class);
	/**
	 * Page-cache key for a flag read in propertyChanged; when it parses to true, changing a
	 * group-by mode shows no confirmation.
	 */
	private static final String SWITCH_TREE_NODE = "switchTreeNode";
	/**
	 * Form view the handler works on; the model and page cache are always reached through it.
	 */
	private IFormView view;
	/**
	 * Owning plugin; it is the listener target for click, hyperlink and close callbacks, and it
	 * gives access to the rule form helper and rule caches.
	 */
	private ConvertRuleEdit plugin;

	/**
	 * 扩展控制锁定域
	 */
	private ExtControlLockDomain extControlDomain;
	/**
	 * Edit-side ext-control domain; it is only passed on to each SetRuleHelper built here.
	 */
	private ExtControlEditDomain extControlEditDomain;

	/**
	 * All four collaborators are kept as given; SetRuleHelper and GetRuleHelper instances are
	 * built from them on demand rather than being cached.
	 */
	public FieldEventHandler(IFormView view, ConvertRuleEdit plugin,
			ExtControlLockDomain extControlDomain, ExtControlEditDomain extControlEditDomain) {

		this.view = view;
		this.plugin = plugin;

		this.extControlDomain = extControlDomain;
		this.extControlEditDomain = extControlEditDomain;
	}

	private IFormView getView() {
		return this.view;
	}

	private IDataModel getModel() {
		return this.view.getModel();
	}

	/**
	 * Registers the plugin as click listener for description fields and group-by buttons; Click
	 * receives these keys later, so any key dispatched there must also be registered here.
	 */
	public void addClickListeners() {
		this.plugin.addClickListeners(new String[] { "frunconditiondesc" });
		this.plugin.addClickListeners(new String[] { "advfilterenable" });
		this.plugin.addClickListeners(new String[] { "filterexprdesc" });
		this.plugin.addClickListeners(new String[] { "fsourcefieldname", "ffieldformuladesc" });
		this.plugin.addClickListeners(new String[] { "g_billadd", "g_billdel", "g_entryadd", "g_entrydel",
				"g_subentryadd", "g_subentrydel" });
		this.plugin.addClickListeners(new String[] { "br_bizruledesc" });
		this.plugin.addClickListeners(new String[] { "advanced_conditions" });
	}

	/**
	 * 注册hyperClick事件监听器
	 */
	public void addHyperLinkClickListener() {
		// Only the field-mapping grid gets hyperlink listening; hyperLinkClick reacts only to its
		// clear-source-field column.
		EntryGrid fieldMapGrid = getView().getControl("fieldmappolicy");
		fieldMapGrid.addHyperClickListener(this.plugin);
	}

	/**
	 * Dispatches on the changed property's name; every branch reads current model values instead
	 * of the event's values, except the group-by and clear-description branches.
	 */
	public void propertyChanged(PropertyChangedArgs e) {
		String key = e.getProperty().getName();
		// A new target link entity makes any chosen target sub-entry stale, so it is cleared after
		// the helper updates the link entity.
		if ("ftargetentrykey".equalsIgnoreCase(key)) {
			String targetEntryKey = (String) getModel().getValue("ftargetentrykey");
            SetRuleHelper setRuleHelper = new SetRuleHelper(getView(), this.plugin,this.extControlDomain, this.extControlEditDomain);
            setRuleHelper.changeTgtLinkEntity(targetEntryKey);
			getModel().setValue("ftargetsubentrykey", "");
		} else if ("fsourceentrykey".equalsIgnoreCase(key)) {
			// Mirrors the target case: the helper changes the source link entity, then the source
			// sub-entry key is reset.
			String sourceEntryKey = (String) getModel().getValue("fsourceentrykey");
            SetRuleHelper setRuleHelper = new SetRuleHelper(getView(), this.plugin,this.extControlDomain, this.extControlEditDomain);
            setRuleHelper.changeSrcLinkEntity(sourceEntryKey);
            getModel().setValue("fsourcesubentrykey", "");
		} else if ("fconverttype".equalsIgnoreCase(key)) {
			// A change set may span several rows, so each affected field-mapping row is reset on
			// its own.
			for (ChangeData changeData : e.getChangeSet()) {
				convertTypeChanged(changeData.getRowIndex());
			}
		} else if ((StringUtils.isNotBlank(key)) && key.startsWith("g_")) {
			String oldValue = ((String) e.getChangeSet()[0].getOldValue());
			String newValue = ((String) e.getChangeSet()[0].getNewValue());
			String isSwitchTreeNodeStr = this.getView().getPageCache().get(SWITCH_TREE_NODE);
			boolean isSwitchTreeNode = StringUtils.isNotBlank(isSwitchTreeNodeStr)
					&& Boolean.parseBoolean(isSwitchTreeNodeStr);
			// The confirm tip is only due when the old mode was "group by field" and the user
			// actually changed it while not switching tree nodes; e.g. old equals the GroupByField
			// value, new differs, flag absent gives true.
			boolean isPopUpTips = String.valueOf(GroupByMode.GroupByField.getValue()).equals(oldValue)
					&& (!oldValue.equals(newValue)) && (!isSwitchTreeNode);
			groupByChanged(key, isPopUpTips);
		} else if ("frunconditiondesc".equalsIgnoreCase(key)) {
			doClearFieldValue("fruncondition", e.getChangeSet());
        } else if ("fsourcefieldname".equals(key)) {
            doClearFieldValue("fsourcefield", e.getChangeSet());
        } else if ("ffieldformuladesc".equals(key)) {
            doClearFieldValue("ffieldformula", e.getChangeSet());
        } else if ("br_bizruledesc".equalsIgnoreCase(key)) {
            doClearFieldValue("br_bizruleitem", e.getChangeSet());
        } else if ("checkbaseenable".equalsIgnoreCase(key)) {
            // 业务域
            boolean isEnable = Boolean.parseBoolean(this.getView().getModel().getValue("checkbaseenable").toString());
            this.getView().setVisible(isEnable, new String[]{"mulcombobaseenable"});
            if (isEnable) {
                SetRuleHelper helper = new SetRuleHelper(getView(), this.plugin,this.extControlDomain, this.extControlEditDomain);
                helper.fillCheckBaseEnableCombo();
            }
        } else if ("fautosave".equalsIgnoreCase(key)) {
            SetRuleHelper helper = new SetRuleHelper(getView(), this.plugin,this.extControlDomain, this.extControlEditDomain);
            helper.setBillPushAttr();
        }
		else if ("advanced_conditions".equalsIgnoreCase(key)) {
			SetRuleHelper helper = new SetRuleHelper(getView(), this.plugin,this.extControlDomain, this.extControlEditDomain);
			helper.setFilterAp();
		}
		else if ("advfilterenable".equalsIgnoreCase(key)) {
				// Keeps the enabled flag stored inside the current advanced-filter row's JSON in
				// sync with its check box; rows without JSON are left as they are.
				int row = this.getModel().getEntryCurrentRowIndex("adv_filter");
				String runConditionJson = (String) getModel().getValue("advfilterjson", row);
				if (StringUtils.isNotBlank(runConditionJson)) {
					CRCondition condition = SerializationUtils.fromJsonString(runConditionJson, CRCondition.class);
					Boolean enable = (Boolean) getModel().getValue("advfilterenable", row);
					condition.setEnabled(enable);
					getModel().setValue("advfilterjson", SerializationUtils.toJsonString(condition));
				}
			}else if ("filterexprdesc".equalsIgnoreCase(key)) {
			doClearFieldValue("advfilterjson", e.getChangeSet());
			doClearFieldValue("advfilterdesc", e.getChangeSet());
		}
	}

	/**
	 * Click handler for the keys registered in addClickListeners; most branches open a modal form
	 * whose result returns through closedCallBack with the same key.
	 */
	public void Click(String sourceFldKey) {
		if ("frunconditiondesc".equals(sourceFldKey)) {
            String conditionJson = (String) getModel().getValue("fruncondition");
            // Lock marking only happens when a run condition already exists and ext-control
            // locking is enabled; otherwise the JSON goes to the form unchanged.
            if (StringUtils.isNotBlank(conditionJson) && this.extControlDomain.enableLockability()) {
                LockExtControlModel baseInfo = new BaseInfoModel();
                CRCondition condition = SerializationUtils.fromJsonString(conditionJson,CRCondition.class);
                FilterCondition filterCondition = condition.getFilterCondition();
                List<PageLockModel> lockModels = baseInfo.buildLockModels(this.getView());

                // Only lock models of type 0 that lock at least one field take part; the condition
                // is re-serialized after each such model, so the last one decides each row's lock
                // flag.
                for (PageLockModel pageLock : lockModels) {
                    if (pageLock.getType() == 0 && pageLock.getLockFields() != null && pageLock.getLockFields().length > 0) {
                        Set<String> lockFields = new HashSet<>(Arrays.asList(pageLock.getLockFields()));
                        Set<String> unLockFields = pageLock.getUnlockFields();
                        if (filterCondition != null && filterCondition.getFilterRow() != null) {
                            for (SimpleFilterRow simpleFilterRow : filterCondition.getFilterRow()) {

                                // A filter row is locked when run conditions are a locked field,
                                // the row's ISV is one of the fixed ISV list and its id
                                // is not explicitly unlocked; every other row is set unlocked.
                                if (lockFields.contains("frunconditions") && Arrays.asList("kingdee,kdxk".split(",")).contains(simpleFilterRow.getIsv()) && !unLockFields.contains(simpleFilterRow.getId())) {
                                    simpleFilterRow.setLock(true);
                                } else {
                                    simpleFilterRow.setLock(false);
                                }
                            }
                        }
                        conditionJson = SerializationUtils.toJsonString(condition);
                    }
                }
            }

            MainEntityType mainType = this.plugin.getRuleFormHelper().getSrcMainType();

            // The run-condition tree is limited to the source main entity, so only header fields
            // are offered, matching onlyHeadFields = true below.
            HashSet<String> selectedEntity = new HashSet<>();
            selectedEntity.add(mainType.getName());

            BillTreeBuildParameter parameter = new BillTreeBuildParameter(mainType);
            // Attachment and picture fields are kept out of the condition field tree.
            parameter.getForbidClassTypes().add(AttachmentProp.class);
            parameter.getForbidClassTypes().add(PictureProp.class);

            parameter.getSelectedEntity().addAll(selectedEntity);
            TreeNode billTreeNode = EntityParseHelper.buildBillTreeNodes(parameter);
            String fldNodes = SerializationUtils.toJsonString(billTreeNode);
            this.showConditionForm(conditionJson, mainType.getName(), true, fldNodes, sourceFldKey);
        } else if ("fsourcefieldname".equals(sourceFldKey)) {
            this.doClickSourceField();
        } else if ("ffieldformuladesc".equals(sourceFldKey)) {
            this.doClickFieldFormula();
        } else if ((StringUtils.isNotBlank(sourceFldKey)) && sourceFldKey.startsWith("g_")) {
            groupByClick(sourceFldKey);
        } else if ("br_bizruledesc".equalsIgnoreCase(sourceFldKey)) {
            this.doClickBizRule();
        }
		else if ("filterexprdesc".equals(sourceFldKey)) {
			// The advanced filter works on the focused adv_filter row and, unlike the run
			// condition, gets the full source tree with no entity restriction and onlyHeadFields =
			// false.
			int row = this.getModel().getEntryCurrentRowIndex("adv_filter");
			String runConditionJson = (String) getModel().getValue("advfilterjson", row);
			MainEntityType mainType = this.plugin.getRuleFormHelper().getSrcMainType();
			BillTreeBuildParameter parameter = new BillTreeBuildParameter(mainType);
			parameter.getForbidClassTypes().add(AttachmentProp.class);
			parameter.getForbidClassTypes().add(PictureProp.class);

			TreeNode billTreeNode = EntityParseHelper.buildBillTreeNodes(parameter);
			String fldNodes = SerializationUtils.toJsonString(billTreeNode);
			this.showFilterAdvConditionForm(runConditionJson, mainType.getName(), false, fldNodes, sourceFldKey);
		}
	}

	/**
	 * Toolbar dispatcher; plug-in items go to PlugPolicyHelper, whose close callbacks come back
	 * through closedCallBack with the same item keys.
	 */
	public void itemClick(ItemClickEvent e) {
		String itemKey = e.getItemKey();
		if(itemKey.equalsIgnoreCase("btnaddaction")) {
            doShowNewBizRule();
        } else if(itemKey.equalsIgnoreCase("btnmodifyaction")) {
            doClickBizRule();
        } else if(itemKey.equalsIgnoreCase("btnaddplug")) {
			PlugPolicyHelper.showAddPlugForm(this.view, this.plugin);
		} else if(itemKey.equalsIgnoreCase("btnaddjsplug")) {
			PlugPolicyHelper.showAddJSPlugForm(this.view, this.plugin);
		} else if(itemKey.equalsIgnoreCase("btnaddtsplug")) {
			PlugPolicyHelper.showAddTSPlugForm(this.view, this.plugin);
		} else if (itemKey.equalsIgnoreCase("selectts")) {
			PlugPolicyHelper.showSelectTSScriptForm(this.view, this.plugin);
		} else if(itemKey.equalsIgnoreCase("btnmodifyplug")) {
			PlugPolicyHelper.showModifyPlugForm(this.view, this.plugin);
		} else if (StringUtils.equalsIgnoreCase("bar_billtype_test", itemKey)) {
            this.doTestBillTypeMap();
        } else if (StringUtils.equalsIgnoreCase("bar_billtype_newentry", itemKey)) {
            // Gives the current bill-type mapping row a fresh Uuid16 id.
            int row = this.getModel().getEntryCurrentRowIndex("billtypemappolicy");
            this.getModel().setValue("billtypemapitemid", Uuid16.create().toString(), row);
        }
	}

	/**
	 * 点击Hypper按钮
	 */
	public void hyperLinkClick( HyperLinkClickEvent e)
	{
		// Only the clear-source-field link is handled; the helper clears the mapping of the
		// clicked row.
		String fieldKey = e.getFieldName();
        int row = e.getRowIndex();
        if ("fclearsourcefield".equalsIgnoreCase(fieldKey)) {
            SetRuleHelper setRuleHelper = new SetRuleHelper(this.view, this.plugin,this.extControlDomain, this.extControlEditDomain);
            setRuleHelper.clearSourceField(row);
        }
	}

	/**
	 * Routes pop-up results by the key placed in each CloseCallBack; returnData is a JSON string
	 * for most forms, so a cancelled form usually returns blank data and changes nothing.
	 */
	public void closedCallBack(String sourceFldKey, Object returnData) {
		if("frunconditiondesc".equals(sourceFldKey)) {
            String json = (String)returnData;
            this.receiveCondition(json, "", "fruncondition", "frunconditiondesc");
        } else if("fsourcefieldname".equals(sourceFldKey)) {
            MainEntityType mainType = this.plugin.getRuleFormHelper().getSrcMainType();
            this.receiveSelectField(mainType, (String)returnData, "fieldmappolicy", "fsourcefield", "fsourcefieldname");
        } else if ("ffieldformuladesc".equals(sourceFldKey)) {
            // The constant base-data picker returns selected list rows, while the formula and
            // by-condition forms return JSON, so the payload type picks the receiver.
            if ((returnData instanceof ListSelectedRowCollection)) {
                this.doReceiceFieldConstant((ListSelectedRowCollection) returnData);
            } else {
                this.doReceiveFieldFormula((String) returnData);
            }
        } else if ((StringUtils.isNotBlank(sourceFldKey)) && (sourceFldKey.startsWith("groupby_"))) {
            groupAddRow(sourceFldKey, returnData);
        } else if ("btnaddaction".equalsIgnoreCase(sourceFldKey)) {
            this.doReceiveNewBizRule((String) returnData);
        } else if ("br_bizruledesc".equalsIgnoreCase(sourceFldKey)) {
            this.doReceiveBizRule((String) returnData);
        } else if ("btnaddplug".equalsIgnoreCase(sourceFldKey)) {
            PlugPolicyHelper.receiveNewPlug(this.view, this.plugin, returnData);
        } else if ("btnaddjsplug".equalsIgnoreCase(sourceFldKey)) {
            PlugPolicyHelper.receiveNewJSPlug(this.view, this.plugin, returnData);
        } else if ("btnaddtsplug".equalsIgnoreCase(sourceFldKey)) {
            PlugPolicyHelper.receiveNewTSPlug(this.view, this.plugin, returnData);
        } else if ("selectts".equalsIgnoreCase(sourceFldKey)) {
            PlugPolicyHelper.selectTSPlug(this.view, this.plugin, returnData);
        } else if ("btnmodifyplug".equalsIgnoreCase(sourceFldKey)) {
            PlugPolicyHelper.receiveModifyPlug(this.view, this.plugin, returnData);
        } else if ("filterexprdesc".equalsIgnoreCase(sourceFldKey)) {
			String json = (String)returnData;
			this.receiveFilterCondition(json, "adv_filter", "advfilterjson", "filterexprdesc");
		}


	}
	/**
	 * Used by the description fields: for each changed row whose new value is blank, the backing
	 * field on that row is set to null; non-blank edits leave it alone.
	 */
	private void doClearFieldValue(String key, ChangeData[] changeDatas)
	{
	    for (ChangeData changeData : changeDatas) {
	      if (StringUtils.isBlank(changeData.getNewValue())) {
	        this.getModel().setValue(key, null, changeData.getRowIndex());
	      }
	    }
	}
	/**
	 * 选择源单字段
	 */
	private void doClickSourceField()
	{
		// Opens the source-field picker for the current mapping row; the picker is limited by the
		// target field's type and, when cross-entity mapping is off, by the entities of related
		// mappings.
		MainEntityType targetMainType = this.plugin.getRuleFormHelper().getTgtMainType();
		String entityKey = "fieldmappolicy";
		String targetFieldKey = "ftargetfield";
		String convertTypeFieldKey = "fconverttype";
		String sourceCtlKey = "fsourcefieldname";
		int row = this.getModel().getEntryCurrentRowIndex(entityKey);
		String convertType = (String) this.getModel().getValue(convertTypeFieldKey, row);
		// The picker only applies to rows whose convert type is SourceField; blank or other types
		// return silently.
		if ((StringUtils.isBlank(convertType))
				|| (FieldConvertType.SourceField.getValue() != Integer.parseInt(convertType))) {
			return;
		}
		String targetFieldValue = (String) this.getModel().getValue(targetFieldKey, row);
		// The target field must resolve on the target main type, since the tree parameters are
		// derived from it.
		IDataEntityProperty targetProperty = targetMainType.findProperty(targetFieldValue);
		if (targetProperty == null) {
			return;
		}

		MainEntityType sourceMainType = this.plugin.getRuleFormHelper().getSrcMainType();
		BillTreeBuildParameter parameter = new BillTreeBuildParameter(sourceMainType,null,targetProperty);
		// Only an explicit false restricts the tree; a null value leaves every source entity
		// selectable.
		if (Boolean.FALSE.equals(this.getModel().getValue("fallowcrossentitymapping"))){
			setSelectEntityForTree(targetMainType,targetFieldValue,sourceMainType,parameter);
		}
		parameter.setIncludePKField(true);
		// Text targets hide item-class fields from the source tree.
		if ((targetProperty instanceof TextProp)) {
			parameter.getForbidClassTypes().add(ItemClassProp.class);
		}

		// Every large-text field in any source entity gets its "_tag" companion disabled, e.g. a
		// field "remark" disables "remark_tag".
		Set<String> disableFields = new HashSet<>(16);
		for (EntityType entityType : sourceMainType.getAllEntities().values()) {
			for (Map.Entry<String, IDataEntityProperty> field : entityType.getFields().entrySet()) {
				if ((field.getValue() instanceof LargeTextProp)) {
					disableFields.add(field.getKey() + "_tag");
				}
			}
		}
		parameter.setDisableFields(disableFields);

		TreeNode srcBillNode = EntityParseHelper.buildBillTreeNodes(parameter);

		this.showSelectFieldForm(srcBillNode, sourceCtlKey);
	}
	/**
	 * 选择字段
	 */
	private void setSelectEntityForTree(MainEntityType targetMainType, String targetFieldValue, MainEntityType sourceMainType, BillTreeBuildParameter parameter) {
		// 主实体主键名
		String sourceEntityKey = sourceMainType.getName();
		String targetLinkEntityKey = (String) this.getModel().getValue("ftargetentrykey");
		String sourceLinkEntityKey = (String) this.getModel().getValue("fsourceentrykey");
		// Works out which source entities the picker may offer so that all mappings into one
		// target entry come from one source entity chain.
		IDataEntityType parentEntityType = targetMainType.findProperty(targetFieldValue).getParent();
		// 字段父实体主键名
		String parentEntitykey = parentEntityType.getName();
		// 如果是主实体，不做处理
		if (targetMainType.getName().equals(parentEntitykey)) {
			return;
		}
		// 根据同一实体下其他已映射字段的源字段，确定可选的源实体
		String allFieldKeyMapStr = this.getView().getPageCache().get("allFieldKeyMap");
		// Maps each target field key to its row index in the field-mapping grid; it is read from
		// the page cache, so it must have been stored there before this runs.
		Map<String, Integer> allFieldKeyMap = SerializationUtils.fromJsonString(allFieldKeyMapStr, Map.class);

		// 字段父实体，目标单选择框所属实体的所有字段
		DataEntityPropertyCollection properties = parentEntityType.getProperties();
		// 选择的实体字段key列表
		List<String> srcEntityKeys = new ArrayList<>();
		// Looks at every sibling field in the same target entity that already has a mapping row
		// and collects the source entities those rows read from.
		for (IDataEntityProperty property : properties) {
			String name = property.getName();
			if (allFieldKeyMap.containsKey(name)) {
				int rowIndex = allFieldKeyMap.get(name);
				String srcPropKey = (String) this.getModel().getValue("fsourcefield", rowIndex);
				if (StringUtils.isBlank(srcPropKey)){
					continue;
				}
				// 取字段路径的首段
				srcPropKey = srcPropKey.split("\\.")[0];
				// 查找当前源实体属性
				IDataEntityProperty srcProperty = sourceMainType.findProperty(srcPropKey);
				if (srcProperty == null){
					continue;
				}
				// 所属实体已收集或为主实体，跳过
				IDataEntityType srcEntityType = srcProperty.getParent();
				String srcEntityKey = srcEntityType.getName();
				// Header-level sources and entities already collected add no constraint.
				if (srcEntityKeys.contains(srcEntityKey) || srcEntityKey.equals(sourceEntityKey)) {
					continue;
				}
				// 判断其子单据体是否已收集
				boolean isExistSubEntry = false;
				// If a sub-entry of this entity is already collected, the finer sub-entry wins and
				// its parent entry is not added.
				for (IDataEntityProperty srcEntityProperty : srcEntityType.getProperties()) {
					if (srcEntityProperty instanceof SubEntryProp && srcEntityKeys.contains(srcEntityProperty.getName())) {
						isExistSubEntry = true;
						break;
					}
				}
				if (isExistSubEntry) {
					continue;
				}

				// The reverse case: a sub-entry replaces its parent entry if that was collected
				// first; e.g. mapped sources in entry E and then sub-entry S of E leave only S.
				if (srcEntityType instanceof SubEntryType) {
					srcEntityKeys.remove(srcEntityType.getParent().getName());
				}
				srcEntityKeys.add(srcEntityKey);
			}
		}

		// With exactly one source entity found, the tree offers that entity, the source header and
		// its parent or sub-entries; with several, no restriction is added.
		if (srcEntityKeys.size() == 1) {
			// 仅涉及一个源实体时，限定为该实体及其父子实体
			parameter.getSelectedEntity().add(srcEntityKeys.get(0));
			parameter.getSelectedEntity().add(sourceEntityKey);
			addParentOrSubEntity(sourceMainType, parameter, srcEntityKeys.get(0));
		} else if (srcEntityKeys.isEmpty() && targetLinkEntityKey.equals(parentEntitykey) && !sourceLinkEntityKey.equals(sourceEntityKey)) {
			// 无已映射字段时，按关联实体限定
			parameter.getSelectedEntity().add(sourceLinkEntityKey);
			parameter.getSelectedEntity().add(sourceEntityKey);
			addParentOrSubEntity(sourceMainType, parameter, sourceLinkEntityKey);
		}
	}
	/**
	 * 把关联父子关系的实体都选上
	 */
	private void addParentOrSubEntity(MainEntityType sourceMainType, BillTreeBuildParameter parameter, String sourceEntityKey) {
		// Widens the selection to the linked family: an entry adds all its sub-entries and a
		// sub-entry adds its parent entry.
		EntityType sourceEntityType = sourceMainType.getAllEntities().get(sourceEntityKey);
		if (sourceEntityType instanceof EntryType) {
			for (IDataEntityProperty property : sourceEntityType.getProperties()) {
				if (property instanceof SubEntryProp) {
					parameter.getSelectedEntity().add(property.getName());
				}
			}
		}
		if (sourceEntityType instanceof SubEntryType) {
			parameter.getSelectedEntity().add(sourceEntityType.getParent().getName());
		}
	}

	/**
	 * Opens the generic field picker with the tree serialized as JSON; the chosen property path
	 * comes back through closedCallBack under sourceCtrlKey.
	 */
	private void showSelectFieldForm(TreeNode srcBillNode, String sourceCtrlKey) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_selectfield");

		String nodesJson = SerializationUtils.toJsonString(srcBillNode);

		showParameter.getCustomParams().put("treenodes", nodesJson);
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	/**
	 * A blank result means nothing was chosen, so the model is left unchanged.
	 */
	private void receiveSelectField(MainEntityType mainType, String returnPropName, String entityKey,
			String sourceCtrlKey, String descFldKey) {
		if (StringUtils.isBlank(returnPropName)) {
			return;
		}
		// The caption is built from the full property path on the source main type, so nested
		// picks get a readable multi-level name.
		String fieldCaption = EntityParseHelper.buildPropFullCaption(mainType, returnPropName);
		// A blank entity key writes header fields; otherwise both values go to the entry's current
		// row.
		if (StringUtils.isBlank(entityKey)) {
			this.getModel().setValue(sourceCtrlKey, returnPropName);
			this.getModel().setValue(descFldKey, fieldCaption);
		} else {
			int row = this.getModel().getEntryCurrentRowIndex(entityKey);
			this.getModel().setValue(sourceCtrlKey, returnPropName, row);
			this.getModel().setValue(descFldKey, fieldCaption, row);
		}
	}

	/**
	 * 显示新建业务校验规则表单
	 */
	private void doShowNewBizRule() {
		// A new rule starts with empty JSON; the result comes back as "btnaddaction" and is
		// appended by doReceiveNewBizRule.
		String bizRuleJson = "";
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_updatedataservice");
		showParameter.getCustomParams().put("crbizruleelement", bizRuleJson);
		showParameter.getCustomParams().put("targetentitynumber", this.plugin.getRuleFormHelper().getTargetEntityNumber());
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, "btnaddaction"));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	private void doReceiveNewBizRule(String returnData) {
		if (StringUtils.isBlank(returnData)) {
			return;
		}
		String bizRuleJson = returnData;
		// The returned rule is appended as a new last row, so its index is the row count minus one
		// after createNewEntryRow.
		CRBizRuleElement bizRule = SerializationUtils.fromJsonString(bizRuleJson, CRBizRuleElement.class);
		String entityKey = "bizrulepolicy";
		this.getModel().createNewEntryRow(entityKey);
		int row = this.getModel().getEntryRowCount(entityKey) - 1;
		this.getModel().setValue("br_id", bizRule.getId(), row);
		this.getModel().setValue("br_bizruleitem", bizRuleJson, row);
		this.getModel().setValue("br_bizruledesc", bizRule.getDescription().toString(), row);
	}

	/**
	 * 修改业务校验规则
	 */
	private void doClickBizRule() {
		String entityKey = "bizrulepolicy";
		AbstractGrid grid = this.getView().getControl(entityKey);
		// Edits the focused row of the rule grid; a focus row of -1 means none is focused, so a
		// tip is shown and no form opens.
		int row = grid.getEntryState().getFocusRow();
		if (row == -1) {
			this.getView().showTipNotification(ResManager.loadKDString("请选中一行再进行操作。", "ConvertRuleEdit_76", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}
		String bizRuleJson = (String) this.getModel().getValue("br_bizruleitem", row);
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_updatedataservice");
		showParameter.getCustomParams().put("crbizruleelement", bizRuleJson);
		showParameter.getCustomParams().put("targetentitynumber", this.plugin.getRuleFormHelper().getTargetEntityNumber());
		// The result returns under the description key and is written by doReceiveBizRule into the
		// entry's current row.
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, "br_bizruledesc"));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	private void doReceiveBizRule(String returnData) {
		if (StringUtils.isBlank(returnData)) {
			return;
		}
		String bizRuleJson = returnData;
		// Replaces the stored rule JSON and its description on the current row; blank data leaves
		// the row untouched.
		CRBizRuleElement bizRule = SerializationUtils.fromJsonString(bizRuleJson, CRBizRuleElement.class);
		String entityKey = "bizrulepolicy";
		int row = this.getModel().getEntryCurrentRowIndex(entityKey);
		this.getModel().setValue("br_bizruleitem", bizRuleJson, row);
		this.getModel().setValue("br_bizruledesc", bizRule.getDescription().toString(), row);
	}

	/**
	 * Opens the editor that fits the current mapping row's convert type: the formula editor, the
	 * by-condition editor, or a base-data, item-class or combo picker for constants.
	 */
	private void doClickFieldFormula() {
		String entityKey = "fieldmappolicy";
		String targetFld = "ftargetfield";
		String convertTypeFld = "fconverttype";
		String formulaFld = "ffieldformula";
		String formulaDescFld = "ffieldformuladesc";

		MainEntityType targetMainType = this.plugin.getRuleFormHelper().getTgtMainType();
		int row = this.getModel().getEntryCurrentRowIndex(entityKey);
		String targetPropName = (String) this.getModel().getValue(targetFld, row);
		IDataEntityProperty targetProperty = targetMainType.findProperty(targetPropName);
		if (targetProperty == null) {
			return;
		}
		// Attachment targets open no editor at all.
		if (!isPropertySupportFieldFormula(targetProperty)) {
			return;
		}
		// The source field tree is cached on the plugin; it is rebuilt when missing or when the
		// cached tree's item-class hiding does not match this target, e.g. a cached tree built for
		// a text target is rebuilt for a base-data target.
		String billNodeJson = RuleCacheHelper.getSourceBillTreeNode(this.plugin);
		boolean isHideItemClassProp = targetProperty instanceof TextProp;
		boolean isHideItemClassPropByCache = RuleCacheHelper.isHideItemClassProp(this.plugin);
		if ((StringUtils.isBlank(billNodeJson))
				|| ((isHideItemClassProp) && (!isHideItemClassPropByCache))
				|| ((!isHideItemClassProp) && (isHideItemClassPropByCache))) {
			MainEntityType sourceMainType = this.plugin.getRuleFormHelper().getSrcMainType();
			BillTreeBuildParameter parameter = new BillTreeBuildParameter(sourceMainType);
			parameter.setIncludePKField(true);
			if (isHideItemClassProp) {
				parameter.getForbidClassTypes().add(ItemClassProp.class);
			}
			// The hiding flag is stored together with the rebuilt tree so the next call can test
			// whether the cached tree still fits.
			RuleCacheHelper.setIsHideItemClassProp(this.plugin, isHideItemClassProp);

			TreeNode billTreeNode = EntityParseHelper.buildBillTreeNodes(parameter);
			billNodeJson = RuleCacheHelper.putSourceBillTreeNode(this.plugin, billTreeNode);
		}
		String convertType = (String) this.getModel().getValue(convertTypeFld, row);
		// A blank convert type opens nothing, though the tree cache may already have been
		// refreshed above.
		if (StringUtils.isBlank(convertType)) {
			return;
		}
		if (FieldConvertType.Formula.getValue() == Integer.parseInt(convertType)) {
			String formula = (String) this.getModel().getValue(formulaFld, row);
			// An empty formula is replaced by the JSON of a fresh CRFormula so the editor always
			// gets a valid object.
			if (StringUtils.isBlank(formula)) {
				CRFormula crFormula = new CRFormula();
				formula = SerializationUtils.toJsonString(crFormula);
			}
			this.showFormulaForm(formula, this.plugin.getRuleFormHelper().getSrcMainType().getName(), billNodeJson,
					formulaDescFld);
		} else if (FieldConvertType.ByCondition.getValue() == Integer.parseInt(convertType)) {
			String formula = (String) this.getModel().getValue(formulaFld, row);
			if (StringUtils.isBlank(formula)) {
				// Likewise, an empty by-condition value starts from a fresh CRValByConditions.
				CRValByConditions valByConditions = new CRValByConditions();
				formula = SerializationUtils.toJsonString(valByConditions);
			}
			this.showValByConditionForm(formula, billNodeJson, formulaDescFld, targetProperty);
		} else if (FieldConvertType.CONSTANT.getValue() == Integer.parseInt(convertType)) {
            // Both calls put their values on this view's own show parameter, not on the picker's.
            trySetInitOrgFuncIdForOrgProp(targetProperty, this.getView().getFormShowParameter());
		    trySetConstantFormula();
			// Item-class targets are tested before general base-data targets so that their type
			// field can be taken into account.
			if ((targetProperty instanceof ItemClassProp)) {
				CloseCallBack closeCallBack = new CloseCallBack(this.plugin, formulaDescFld);
                DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) this.getModel().getDataEntity(true).get("fieldmappolicy");
                CRFormula crFormula = null;
                // Looks for the mapping row whose target is the item class's type field; if that
                // row has a constant formula, its expression (the chosen type) drives the picker,
                // and the last match wins.
                for (DynamicObject dynamicObject : dynamicObjects) {
                    if (StringUtils.equals(((ItemClassProp) targetProperty).getTypePropName(), dynamicObject.get("ftargetfield").toString())) {
                        if (!StringUtils.isEmpty((String) dynamicObject.get("ffieldformula"))) {
                            crFormula = SerializationUtils.fromJsonString((String) dynamicObject.get("ffieldformula"), CRFormula.class);
                        }
                    }
                }
                if (crFormula != null) {
                    SelectBasedataValue.get().showF7List(crFormula.getExpression(), this.getView(), closeCallBack);
                } else {
                    SelectBasedataValue.get().showF7List((BasedataProp) targetProperty, this.getView(), closeCallBack);
                }
			} else if ((targetProperty instanceof BasedataProp)) {
				CloseCallBack closeCallBack = new CloseCallBack(this.plugin, formulaDescFld);
				SelectBasedataValue.get().showF7List((BasedataProp) targetProperty, this.getView(), closeCallBack);
			} else if ((targetProperty instanceof ComboProp)) {
				// Combo targets get the combo item selector; other constant targets open nothing.
				showComboForm((ComboProp) targetProperty, formulaDescFld);
			}
		}
	}

	/**
	 * 目标字段为组织时，把其组织职能作为初始组织职能参数传入
	 *
	 * @param targetProperty
	 * @param formShowParameter
	 */
    private void trySetInitOrgFuncIdForOrgProp(IDataEntityProperty targetProperty, FormShowParameter formShowParameter) {
        // Failures here are only logged, so opening the picker never fails because of the
        // org-function hint.
        try {
            if ((targetProperty instanceof OrgProp) && StringUtils.isNotBlank(((OrgProp) targetProperty).getOrgFunc())) {
                formShowParameter.getCustomParams().put("initOrgFuncId", ((OrgProp) targetProperty).getOrgFunc());
            }
        } catch (Exception e) {
            log.warn("trySetInitOrgFuncIdForOrgProp eror is " + e);
        }

    }

    /**
     * 尝试设置初始化的公式
     */
    private void trySetConstantFormula() {
        // Passes the current row's formula JSON, when present, as a custom parameter of this view;
        // errors are logged and ignored.
        try {
            int row = this.getModel().getEntryCurrentRowIndex("fieldmappolicy");
            Object formula = this.getModel().getValue("ffieldformula", row);
            if (StringUtils.isNotBlank(formula)) {
                this.getView().getFormShowParameter().setCustomParam("CONSTANT_CRFORMULA_JSON", formula);
            }
        } catch (Exception e) {
            log.warn("trySetConstantFormula eror is " + e);
        }
    }

    private boolean isPropertySupportFieldFormula(IDataEntityProperty targetProperty) {
        // 排除附件类型
		return !(targetProperty instanceof AttachmentProp);
	}

	/**
	 * Builds a constant formula from the first selected row only: its name becomes the display
	 * text and its primary key the expression.
	 */
	private void doReceiceFieldConstant(ListSelectedRowCollection returnData) {
		if (StringUtils.isBlank(returnData) || returnData.size() == 0) return;
		CRFormula formula = new CRFormula();
		formula.setExprTran(returnData.get(0).getName());
		formula.setExpression(returnData.get(0).getPrimaryKeyValue().toString());
		String json = SerializationUtils.toJsonString(formula);
		String entityKey = "fieldmappolicy";
		String formulaFld = "ffieldformula";
		String formulaDescFld = "ffieldformuladesc";
		// Writes to the current field-mapping row.
		if (StringUtils.isBlank(entityKey)) {
			this.getModel().setValue(formulaFld, json);
			this.getModel().setValue(formulaDescFld, formula.getExprTran());
		} else {
			int row = this.getModel().getEntryCurrentRowIndex(entityKey);
			this.getModel().setValue(formulaFld, json, row);
			this.getModel().setValue(formulaDescFld, formula.getExprTran(), row);
		}
	}

	/**
	 * Formula and Constant results are both stored as CRFormula JSON; every other convert type is
	 * treated as a by-condition result.
	 */
	private void doReceiveFieldFormula(String returnData) {
		if (StringUtils.isBlank(returnData)) {
			return;
		}
		String entityKey = "fieldmappolicy";
		String convertTypeFld = "fconverttype";
		String formulaFld = "ffieldformula";
		String formulaDescFld = "ffieldformuladesc";
		int row = this.getModel().getEntryCurrentRowIndex(entityKey);
		String convertType = (String) this.getModel().getValue(convertTypeFld, row);
		if ((FieldConvertType.Formula.getValue() == Integer.parseInt(convertType))
				|| (FieldConvertType.CONSTANT.getValue() == Integer.parseInt(convertType))) {
			receiveFormula(returnData, entityKey, formulaFld, formulaDescFld);
		} else {
			receiveValByCondition(returnData, entityKey, formulaFld, formulaDescFld);
		}
	}

	private void showComboForm(ComboProp comboProp, String sourceCtrlKey) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("ide_comboitemsselect");
		showParameter.getCustomParams().put("comboProp", getComboItems(comboProp));
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	/**
	 * Serializes the combo's items through the DC JSON serializer so the selector gets the
	 * platform's map form; if the map has no "Items" key, the raw item list is sent instead.
	 */
	private Object getComboItems(ComboProp comboProp) {
		List<ValueMapItem> items = comboProp.getComboItems();
		ComboToJsonSerializer comboJson = new ComboToJsonSerializer();
		comboJson.setItems(items);
		List<IDataEntityType> dts = new ArrayList<>();
		dts.add(OrmUtils.getDataEntityType(ComboItemsEditPlugin.ComboJsonSerializer.class));
		// The binder is given the type of ComboItemsEditPlugin.ComboJsonSerializer as its known
		// type list.
		DcJsonSerializer serializer = new DcJsonSerializer(new ListDcxmlBinder(false, dts));
		Map<String, Object> mapCombo = serializer.serializeToMap(comboJson, null);
		return mapCombo.containsKey("Items") ? mapCombo.get("Items") : items;
	}

	/**
	 * Serialization holder for combo items; the collection annotation tells the serializer that
	 * list elements are ValueMapItem.
	 */
	public static class ComboToJsonSerializer {
		public ComboToJsonSerializer() {
		}

		private List<ValueMapItem> items = new ArrayList<>();

		@CollectionPropertyAttribute(collectionItemPropertyType = ValueMapItem.class)
		public List<ValueMapItem> getItems() {
			return this.items;
		}

		public void setItems(List<ValueMapItem> items) {
			this.items = items;
		}
	}

	/**
	 * The formula editor gets the formula JSON, the source entity number, the field tree and the
	 * cached function types XML; its result returns under sourceCtrlKey.
	 */
	private void showFormulaForm(String formulaJson, String entityNumber, String fieldNodes, String sourceCtrlKey) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_formula");
		showParameter.getCustomParams().put("formula", formulaJson);
		showParameter.getCustomParams().put("entitynumber", entityNumber);
		showParameter.getCustomParams().put("treenodes", fieldNodes);
		String funcsXML = RuleCacheHelper.getFuncsXML(this.plugin);
		showParameter.getCustomParams().put("functiontypes", funcsXML);
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	/**
	 * Stores the formula JSON and its expression description; blank JSON (a cancelled editor)
	 * changes nothing.
	 */
	private void receiveFormula(String formulaJson, String entryEntityKey, String formulaFldKey, String descFldKey) {
		if (StringUtils.isNotBlank(formulaJson)) {
			CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
			if (StringUtils.isBlank(entryEntityKey)) {
				this.getModel().setValue(formulaFldKey, formulaJson);
				this.getModel().setValue(descFldKey, formula.getExprDesc());
			} else {
				int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
				this.getModel().setValue(formulaFldKey, formulaJson, row);
				this.getModel().setValue(descFldKey, formula.getExprDesc(), row);
			}
		}
	}

	/**
	 * Base-data targets also pass their base entity id and, for org fields, the org function, so
	 * the editor can offer matching values.
	 */
	private void showValByConditionForm(String json, String fieldNodes, String sourceCtrlKey,
			IDataEntityProperty targetProperty) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_valbycondition");
		showParameter.getCustomParams().put("crvalbyconditions", json);
		showParameter.getCustomParams().put("entitynumber", this.plugin.getRuleFormHelper().getSrcMainType().getName());
		showParameter.getCustomParams().put("treenodes", fieldNodes);
		if ((targetProperty instanceof BasedataProp)) {
			showParameter.getCustomParams().put("baseentityid", ((BasedataProp) targetProperty).getBaseEntityId());
			this.trySetInitOrgFuncIdForOrgProp(targetProperty, showParameter);
		}
		String funcsXML = RuleCacheHelper.getFuncsXML(this.plugin);
		showParameter.getCustomParams().put("functiontypes", funcsXML);
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	/**
	 * Stores the by-condition JSON with its description, on the header or on the entry's current
	 * row.
	 */
	private void receiveValByCondition(String json, String entryEntityKey, String formulaFldKey, String descFldKey) {
		if (StringUtils.isNotBlank(json)) {
			CRValByConditions valByConditions = SerializationUtils.fromJsonString(json, CRValByConditions.class);
			if (StringUtils.isBlank(entryEntityKey)) {
				this.getModel().setValue(formulaFldKey, json);
				this.getModel().setValue(descFldKey, valByConditions.getDescription());
			} else {
				int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
				this.getModel().setValue(formulaFldKey, json, row);
				this.getModel().setValue(descFldKey, valByConditions.getDescription(), row);
			}
		}
	}

	/**
	 * Same parameters as showConditionForm but opens the advanced filter form; its result is
	 * handled by receiveFilterCondition.
	 */
	private void showFilterAdvConditionForm(String conditionJson, String entityNumber, boolean onlyHeadFields, String fieldNodes, String sourceCtrlKey) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_filteradv_condition");
		showParameter.getCustomParams().put("formula", conditionJson);
		showParameter.getCustomParams().put("entitynumber", entityNumber);
		showParameter.getCustomParams().put("onlyheadfield", String.valueOf(onlyHeadFields));
		showParameter.getCustomParams().put("treenodes", fieldNodes);
		String funcsXML = RuleCacheHelper.getFuncsXML(this.plugin);
		showParameter.getCustomParams().put("functiontypes", funcsXML);
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(showParameter);
	}
	/**
	 * The condition form takes the condition JSON under the "formula" parameter; onlyHeadFields is
	 * sent as the text "true" or "false".
	 */
	private void showConditionForm(String conditionJson, String entityNumber, boolean onlyHeadFields, String fieldNodes, String sourceCtrlKey) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_condition");
		showParameter.getCustomParams().put("formula", conditionJson);
		showParameter.getCustomParams().put("entitynumber", entityNumber);
		showParameter.getCustomParams().put("onlyheadfield", String.valueOf(onlyHeadFields));
		showParameter.getCustomParams().put("treenodes", fieldNodes);
		String funcsXML = RuleCacheHelper.getFuncsXML(this.plugin);
		showParameter.getCustomParams().put("functiontypes", funcsXML);
		showParameter.setCloseCallBack(new CloseCallBack(this.plugin, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	/**
	 * Saves the run condition JSON and its expression description; closedCallBack passes a blank
	 * entry key, so header fields are written.
	 */
	private void receiveCondition(String conditionJson, String entryEntityKey, String conditionFldKey,
			String descFldKey) {
		if (StringUtils.isNotBlank(conditionJson)) {
			CRCondition condition = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
			if (StringUtils.isBlank(entryEntityKey)) {
				this.getModel().setValue(conditionFldKey, conditionJson);
				this.getModel().setValue(descFldKey, condition.getExprDesc());
			} else {
				int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
				this.getModel().setValue(conditionFldKey, conditionJson, row);
				this.getModel().setValue(descFldKey, condition.getExprDesc(), row);
			}
		}
	}

	/**
	 * On an entry row this also copies the condition id into ft_id and its description into
	 * advfilterdesc, and uses the expression translation as the visible text.
	 */
	private void receiveFilterCondition(String conditionJson, String entryEntityKey, String conditionFldKey,
										String descFldKey) {
		if (StringUtils.isNotBlank(conditionJson)) {
			CRCondition condition = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
			if (StringUtils.isBlank(entryEntityKey)) {
				this.getModel().setValue(conditionFldKey, conditionJson);
				this.getModel().setValue(descFldKey, condition.getExprDesc());
			} else {
				int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
				this.getModel().setValue(conditionFldKey, conditionJson, row);
				this.getModel().setValue(descFldKey, condition.getExprTran(), row);
				this.getModel().setValue("ft_id", condition.getId(), row);
				this.getModel().setValue("advfilterdesc", condition.getDescription(), row);
			}
		}
	}

	/**
	 * SourceField keeps the chosen source field but drops any formula; every other type clears the
	 * source field too, so a row never holds both kinds of value.
	 */
	private void convertTypeChanged(int row) {
		String convertType = (String) this.getModel().getValue("fconverttype", row);
		if (StringUtils.isBlank(convertType)) {
			return;
		}
		if (FieldConvertType.SourceField.getValue() == Integer.parseInt(convertType)) {
			this.getModel().setValue("ffieldformula", "", row);
			this.getModel().setValue("ffieldformuladesc", "", row);
		} else {
			this.getModel().setValue("fsourcefield", "", row);
			this.getModel().setValue("fsourcefieldname", "", row);
			this.getModel().setValue("ffieldformula", "", row);
			this.getModel().setValue("ffieldformuladesc", "", row);
		}
	}

	/**
	 * Each mode combo enables its field grid and add/delete buttons only in group-by-field mode,
	 * and asks before its fields are cleared.
	 */
	public void groupByChanged(String key, boolean isPopUpTips) {
		if ("g_billcombo".equalsIgnoreCase(key)) {
            String value = (String) this.getModel().getValue(key);
            setEnable(Boolean.valueOf(String.valueOf(GroupByMode.GroupByField.getValue()).equals(value)), new String[]{"g_billentry", "g_billadd", "g_billdel"});
            String confirmTip = ResManager.loadKDString("调整分单策略将清除分单依据字段，请确认是否继续？", "ConvertRuleEdit_100", "bos-botp-formplugin", new Object[0]);
            confirmClearEntryData("g_billdel", value, confirmTip, isPopUpTips);
        } else if ("g_entrycombo".equalsIgnoreCase(key)) {
            String value = (String) this.getModel().getValue(key);
            setEnable(Boolean.valueOf(String.valueOf(GroupByMode.GroupByField.getValue()).equals(value)), new String[]{"g_entry", "g_entryadd", "g_entrydel"});
            String confirmTip = ResManager.loadKDString("调整单据体行合并策略将清除分单依据字段，请确认是否继续？", "ConvertRuleEdit_101", "bos-botp-formplugin", new Object[0]);
            confirmClearEntryData("g_entrydel", value, confirmTip, isPopUpTips);
        } else if ("g_subentrycombo".equalsIgnoreCase(key)) {
            String value = (String) this.getModel().getValue(key);
            setEnable(Boolean.valueOf(String.valueOf(GroupByMode.GroupByField.getValue()).equals(value)), new String[]{"g_subentry", "g_subentryadd", "g_subentrydel"});
            String confirmTip = ResManager.loadKDString("调整子单据体行合并策略将清除分单依据字段，请确认是否继续？", "ConvertRuleEdit_102", "bos-botp-formplugin", new Object[0]);
            confirmClearEntryData("g_subentrydel", value, confirmTip, isPopUpTips);
        }
	}

	private void confirmClearEntryData(String delType, String value, String confirmTip, boolean isPopUpTips) {
		// Confirmation is asked only when leaving group-by-field mode with tips allowed; the
		// callback id is the delete key, so the answer is handled by whatever listens for that
		// key.
		if (!String.valueOf(GroupByMode.GroupByField.getValue()).equals(value) && isPopUpTips) {
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(delType);
			this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, confirmCallBacks);
		}
	}

    /**
     * Sends a client-side "setEnable" action that sets the enabled state of all given control keys
     * at once.
     */
    public void setEnable(Boolean value, String... ctlKeys) {
        Map<String, Object> enableMap = new HashMap<>(16);
        enableMap.put("policy", "");
        enableMap.put("enable", value);
        enableMap.put("keys", ctlKeys);
        this.getView().getService(IClientViewProxy.class).addAction("setEnable", enableMap);
    }

	public void groupByClick(String sourceFldKey) {
		switch (sourceFldKey) {
		  case "g_billadd":
		  case "g_entryadd":
		  case "g_subentryadd":
			  // Add buttons open a picker limited to the source link entities, with the primary
			  // key included and attachments and pictures left out.
			  GetRuleHelper getRuleHelper = new GetRuleHelper(this.view, this.plugin, extControlDomain);
			  HashSet<String> selectEntitys = getRuleHelper.getSourceLinkEntitys();
		      BillTreeBuildParameter parameter = new BillTreeBuildParameter(this.plugin.getRuleFormHelper().getSrcMainType());
		      parameter.getSelectedEntity().addAll(selectEntitys);
		      parameter.setIncludePKField(true);
		      parameter.getForbidClassTypes().add(AttachmentProp.class);
		      parameter.getForbidClassTypes().add(PictureProp.class);
			  // Multi-select base data is added to the forbidden reference-property types.
			  parameter.getForbidRefPropFieldTypes().add(MulBasedataProp.class);

		      TreeNode srcBillNode = EntityParseHelper.buildBillTreeNodes(parameter);
		      String gEntryKey = "";
		      if ("g_billadd".equals(sourceFldKey)) {
		        gEntryKey = "g_billentry";
		      } else if ("g_entryadd".equals(sourceFldKey)) {
		        gEntryKey = "g_entry";
		      } else if ("g_subentryadd".equals(sourceFldKey)) {
		        gEntryKey = "g_subentry";
		      }

		      // The callback key "groupby_" + grid key lets groupAddRow find the grid, e.g.
		      // "groupby_g_entry".
		      showSelectFieldForm(srcBillNode, "groupby_" + gEntryKey);
		      break;
          case "g_billdel":
          case "g_entrydel":
          case "g_subentrydel":
		      String key = groupByDelToEntry(sourceFldKey);
		      EntryGrid grid = getView().getControl(key);
		      // Deletion uses the grid's selected rows; with none selected a tip is shown and
		      // nothing changes.
		      int[] selectRows = grid.getEntryState().getSelectedRows();

              LockExtControlModel baseInfo = new BillGroupModel();
              List<PageLockModel> lockModels = baseInfo.buildLockModels(this.getView());
              DynamicObject[] objects = grid.getEntryData().getDataEntitys();
		      if ((selectRows == null) || (selectRows.length <= 0)) {
		        this.getView().showTipNotification(ResManager.loadKDString("请选择要删除的行。", "ConvertRuleEdit_104", "bos-botp-formplugin", new Object[0]));
		        return;
		      }

              String ruleId = (String) this.getModel().getValue("fid");
              RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this.plugin);
              String userIsv = RuleIsvHelper.getUserIsv();
              String ruleIsv = (String) this.getModel().getValue("isv_tag");
              RuleTreeNode currentRuleNode = rootRuleNode.searchRule(ruleId);
		      //只有当前租户或者当前产品下创建时，才可以修改；根租户ISV默认可以修改
		      if (!RuleIsvHelper.isKindeeIsv() && (!userIsv.equals(ruleIsv) || !"0".equals(currentRuleNode.getDevType()))) {
                  // A user ISV that differs from the rule's ISV leaves the switch, so no row is
                  // deleted.
                  if (userIsv != null && !userIsv.equals(ruleIsv)) {
                      break;
                  }
                  boolean canDelete = true;
                  // Factory group-by fields are taken from the root ancestor rule, so only those
                  // fields stay protected.
                  GroupByPolicy policy = getRootGroupByPolicy(rootRuleNode.searchRule(ruleId), this.plugin);
                  for (PageLockModel pageLock : lockModels) {
                      if (pageLock.getType() == 0 && pageLock.getLockFields() != null && pageLock.getLockFields().length > 0) {
                          Set<String> lockFields = new HashSet<>(Arrays.asList(pageLock.getLockFields()));
                          Set<String> unLockFields = pageLock.getUnlockFields();
                          Set<String> newUnLockFields = new HashSet<>(16);

                          // Unlock entries may carry a prefix before a "|" and only the part after
                          // the last "|" is compared, e.g. "g_billentry|billno" becomes "billno".
                          Iterator<String> iterator = unLockFields.iterator();
                          while (iterator.hasNext()) {
                              String unlockField = iterator.next();
                              String newUnlockField = unlockField.substring(unlockField.lastIndexOf("|") + 1);
                              newUnLockFields.add(newUnlockField);
                          }

                          // 先收集可删除的行再一次删除，避免逐行删除导致行号偏移
                          List<Integer> deleteRows = new ArrayList<>();
                          for (int i = 0; i < selectRows.length; i++) {
                              String fieldKey = (String) objects[selectRows[i]].get(key + "key");
                              // A selected row may be removed if its field is explicitly unlocked,
                              // if its grid's combo field is locked but the field is not in the
                              // factory policy, or if that combo field is not locked at all;
                              // others show a tip and stay.
                              if (newUnLockFields.contains(fieldKey) ||
                                      ((lockFields.contains("g_billcombo_field") && !policy.getGroupByField().contains(fieldKey) && sourceFldKey.equals("g_billdel")) ||
                                              ((lockFields.contains("g_entrycombo_field")) && !policy.getGroupByField2().contains(fieldKey) && sourceFldKey.equals("g_entrydel")) ||
                                              ((lockFields.contains("g_subentrycombo_field")) && !policy.getGroupByField3().contains(fieldKey) && sourceFldKey.equals("g_subentrydel")) ||
                                              !lockFields.contains("g_billcombo_field") && sourceFldKey.equals("g_billdel") ||
                                              !lockFields.contains("g_entrycombo_field") && sourceFldKey.equals("g_entrydel") ||
                                              !lockFields.contains("g_subentrycombo_field") && sourceFldKey.equals("g_subentrydel"))) {
                                  deleteRows.add(selectRows[i]);
                              } else {
                                  getView().showTipNotification(ResManager.loadKDString("出厂设置字段禁止删除。", "ConvertRuleEdit_103", "bos-botp-formplugin", new Object[0]));
                              }
                          }
                          if (!deleteRows.isEmpty()) {
                              this.getModel().deleteEntryRows(key, deleteRows.stream().mapToInt(Integer::intValue).toArray());
                          }
                          // Once any lock model has been applied, the unconditional delete below
                          // is skipped.
                          canDelete = false;
                      }
                  }
                  if (canDelete) {
                      this.getModel().deleteEntryRows(key, selectRows);
                  }
              } else {
                  this.getModel().deleteEntryRows(key, selectRows);
              }
              break;
		}
	}

	/**
	 * Walks up the parent chain until a rule with no parent; that root's group-by policy is
	 * returned only when its ISV is one of the fixed ISV list, otherwise an empty
	 * policy is used.
	 */
	private GroupByPolicy getRootGroupByPolicy(RuleTreeNode currentRuleNode, ConvertRuleEdit plugin) {
        RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(plugin);
        ConvertRuleMetadata metadata = currentRuleNode.deserialize(rootRuleNode);
        if (StringUtils.isBlank(metadata.getParentId()) && Arrays.asList("kingdee,kdxk".split(",")).contains(metadata.getIsv())) {
            return metadata.getRuleElement().getGroupByPolicy();
        } else if (StringUtils.isNotBlank(metadata.getParentId())) {
            String ruleId = metadata.getParentId();
            if (StringUtils.isNotBlank(ruleId)) {
                RuleTreeNode node = rootRuleNode.searchRule(ruleId);
                return getRootGroupByPolicy(node, plugin);
            }
            return new GroupByPolicy("");
        } else {
            return new GroupByPolicy("");
        }
    }

	/**
	 * Maps a group-by delete button to its grid key; unknown keys give an empty string.
	 */
	public String groupByDelToEntry(String delKey) {
		String entryKey = "";
		if ("g_billdel".equalsIgnoreCase(delKey)) {
			entryKey = "g_billentry";
		}
		if ("g_entrydel".equalsIgnoreCase(delKey)) {
			entryKey = "g_entry";
		}
		if ("g_subentrydel".equalsIgnoreCase(delKey)) {
			entryKey = "g_subentry";
		}
		return entryKey;
	}

	/**
	 * Strips the 8-character "groupby_" prefix to recover the grid key, then picks the key and
	 * name columns for that grid.
	 */
	public void groupAddRow(String callbackKey, Object returnData) {
		  String entryKey = callbackKey.substring(8);
	      String fieldKey = "";
	      String fieldName = "";
	      MainEntityType srcMainType = this.plugin.getRuleFormHelper().getSrcMainType();
	      if ("g_billentry".equals(entryKey)) {
	        fieldKey = "g_billentrykey";
	        fieldName = "g_billentryname";
	      } else if ("g_entry".equals(entryKey)) {
	        fieldKey = "g_entrykey";
	        fieldName = "g_entryname";
	      } else if ("g_subentry".equals(entryKey)) {
	        fieldKey = "g_subentrykey";
	        fieldName = "g_subentryname";
	      }
	      if (!StringUtils.isBlank(returnData)) {
	        String fieldCaption = EntityParseHelper.buildPropFullCaption(srcMainType, (String)returnData);
	        EntryGrid grid = this.getView().getControl(entryKey);
	        DynamicObject[] data = grid.getEntryData().getDataEntitys();
	        boolean addFlag = true;
	        // A field already listed in the grid is not added again, so each group-by field
	        // appears only once.
	        for (DynamicObject row : data) {
	          if (row.get(fieldKey).equals(returnData)) {
	            addFlag = false;
	            break;
	          }
	        }
	        if (addFlag) {
	          // The new row stores the chosen property path and its full caption.
	          int row = this.getModel().createNewEntryRow(entryKey);
	          this.getModel().setValue(fieldKey, returnData, row);
	          this.getModel().setValue(fieldName, fieldCaption, row);
	        }
	      }
	}

    /**
     * Both bill types must be resolved, otherwise the test form is silently not opened.
     */
    public void doTestBillTypeMap() {
        if (this.plugin.getRuleFormHelper().getSrcMainType() == null) {
            return;
        }
        String sourceEntityNumber = this.plugin.getRuleFormHelper().getSrcMainType().getName();

        if (this.plugin.getRuleFormHelper().getTgtMainType() == null) {
            return;
        }
        String targetEntityNumber = this.plugin.getRuleFormHelper().getTgtMainType().getName();

        GetRuleHelper helper = new GetRuleHelper(this.getView(), this.plugin,this.extControlDomain);
        // The current bill-type mapping is read from the model into a fresh rule element so the
        // test form gets the settings in their serialized policy form.
        ConvertRuleElement rule = new ConvertRuleElement();
        helper.getBillTypeMapPolicy(rule);
        String billTypeMapPolicy = SerializationUtils.toJsonString(rule.getBillTypeMapPolicy());

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_billtypemaptest");
        showParameter.getCustomParams().put("billtypemappolicy", billTypeMapPolicy);
        showParameter.getCustomParams().put("sourceentitynumber", sourceEntityNumber);
        showParameter.getCustomParams().put("targetentitynumber", targetEntityNumber);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
}
