/*
 * Builds the field tree of a bill that the rule designers and the formula and condition editors
 * offer: the main entity at the root, its entries below it, and under each entity its fields.
 * Base data fields carry the fields of the referred entity as children ("org.number"). What is
 * offered follows a BillTreeBuildParameter: the selected entities (none selected means all),
 * forbidden field classes, classes that are not expanded as references, the matched property or
 * class, the primary key, and the fields hidden or disabled for the form.
 */
package kd.bos.designer.botp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static and keep no state between calls, so each call builds a new tree from the
 * parameter alone.
 */
public class EntityParseHelper {

	/**
	 * 构建单据字段树
	 */
	public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
		MainEntityType mainType = parameter.getMainType();
		// The root uses an empty parent id and the main entity's name as its id; every child node
		// takes its parent's id as its parent id, which is how the tree links up.
		TreeNode root = new TreeNode("", mainType.getName(), caption(mainType.getDisplayName(), mainType.getName()));
		root.setIsOpened(true);
		// Maps each visited entity name to its node so that an entry can be hung under the node of
		// its parent entity.
		Map<String, TreeNode> entityNodes = new HashMap<>();
		for (EntityType entity : mainType.getAllEntities().values()) {
			// An empty selection means every entity. With a selection of only one entry, the main
			// entity is skipped, so its fields are missing, but the root still exists and the
			// entry is placed under it.
			boolean selected = parameter.getSelectedEntity().isEmpty()
					|| parameter.getSelectedEntity().contains(entity.getName());
			if (!selected) {
				continue;
			}
			// The main entity reuses the root node, so its fields sit directly under the root.
			TreeNode entityNode = root;
			if (entity != mainType) {
				// If the parent's name is not in the map yet (the parent was not selected, or has
				// not been reached in the iteration), the entry goes directly under the root.
				TreeNode parentNode = entityNodes.getOrDefault(entity.getParent().getName(), root);
				entityNode = new TreeNode(parentNode.getId(), entity.getName(),
						caption(entity.getDisplayName(), entity.getName()));
				parentNode.addChild(entityNode);
			}
			entityNodes.put(entity.getName(), entityNode);
			if (parameter.isIncludePKField() && entity.getPrimaryKey() != null) {
				// On the main entity the key keeps its bare name. On an entry named "entryentity"
				// whose key is "id", the node id is "entryentity.id". The caption is null, so
				// caption() falls back to this name.
				String pkName = entity == mainType ? entity.getPrimaryKey().getName()
						: entity.getName() + "." + entity.getPrimaryKey().getName();
				entityNode.addChild(new TreeNode(entityNode.getId(), pkName, caption(null, pkName)));
			}
			for (IDataEntityProperty prop : entity.getFields().values()) {
				if (isOffered(parameter, prop)) {
					entityNode.addChild(buildFieldNode(parameter, entityNode.getId(), prop));
				}
			}
		}
		return root;
	}

	/**
	 * The checks run in order and the first failing one excludes the field. A matched property
	 * requires exactly the same runtime class, so a subclass is rejected. A matched class type
	 * uses isInstance, so subclasses pass.
	 */
	private static boolean isOffered(BillTreeBuildParameter parameter, IDataEntityProperty prop) {
		for (Class<?> forbid : parameter.getForbidClassTypes()) {
			if (forbid.isInstance(prop)) {
				return false;
			}
		}
		if (parameter.isOnlyPhysicsField() && StringUtils.isBlank(prop.getAlias())) {
			return false;
		}
		if (parameter.getMatchedProperty() != null && parameter.getMatchedProperty().getClass() != prop.getClass()) {
			return false;
		}
		if (parameter.getMatchedClassType() != null && !parameter.getMatchedClassType().isInstance(prop)) {
			return false;
		}
		return !parameter.isFormDisVisitField(prop);
	}

	private static TreeNode buildFieldNode(BillTreeBuildParameter parameter, String parentId, IDataEntityProperty prop) {
		TreeNode node = new TreeNode(parentId, prop.getName(), caption(prop.getDisplayName(), prop.getName()));
		node.setDisabled(parameter.isFormDisableField(prop.getName()));
		// ORs every forbidden type, so the field is left unexpanded if it is an instance of any
		// one of them.
		boolean forbidRef = false;
		for (Class<?> forbid : parameter.getForbidRefPropFieldTypes()) {
			forbidRef = forbidRef || forbid.isInstance(prop);
		}
		if (prop instanceof BasedataProp && !forbidRef) {
			IDataEntityType refType = ((BasedataProp) prop).getComplexType();
			for (IDataEntityProperty refProp : refType.getProperties()) {
				// Skips the referred entity's primary key and nested complex properties, so a
				// reference expands one level only. Child ids take the form "org.number".
				if (refProp != refType.getPrimaryKey() && !(refProp instanceof DynamicComplexProperty)) {
					node.addChild(new TreeNode(node.getId(), prop.getName() + "." + refProp.getName(),
							caption(refProp.getDisplayName(), refProp.getName())));
				}
			}
		}
		return node;
	}

	/**
	 * 字段全路径标题：分录字段前加分录标题，引用字段逐级拼接，如 "组织.编码"
	 */
	public static String buildPropFullCaption(MainEntityType mainType, String propPath) {
		// Traced for "org.number" with org on entry "entry": "Entry caption.Org caption.Number
		// caption". If the first segment is unknown, the path comes back unchanged.
		String[] names = propPath.split("\\.");
		IDataEntityProperty prop = mainType.findProperty(names[0]);
		if (prop == null) {
			return propPath;
		}
		StringBuilder fullCaption = new StringBuilder();
		// Only fields that do not sit on the main entity get the caption of their owning entity as
		// a prefix.
		if (prop.getParent() != null && prop.getParent() != mainType) {
			fullCaption.append(caption(prop.getParent().getDisplayName(), prop.getParent().getName())).append('.');
		}
		fullCaption.append(caption(prop.getDisplayName(), names[0]));
		for (int i = 1; i < names.length; i++) {
			// Each later segment is resolved only while the previous property is a
			// DynamicComplexProperty. Once a segment is unresolved, it and every segment after it
			// appear as raw names.
			IDataEntityType refType = prop instanceof DynamicComplexProperty ? ((DynamicComplexProperty) prop).getComplexType()
					: null;
			prop = refType == null ? null : refType.getProperties().get(names[i]);
			fullCaption.append('.').append(prop == null ? names[i] : caption(prop.getDisplayName(), names[i]));
		}
		return fullCaption.toString();
	}

	private static String caption(LocaleString name, String defaultCaption) {
		// A null name, or a blank value in the current locale, falls back to the given default.
		return name == null || StringUtils.isBlank(name.getLocaleValue()) ? defaultCaption : name.getLocaleValue();
	}
}
