/*
 * Keeps the conversion rule designer's state in the form's page cache, so that every request of the
 * form sees the same rules: the rule tree (each node with its design JSON and its new, changed and
 * deleted flags, stored as a flat list in tree order), the default rule id, the cached source field
 * tree of the formula editors and whether it hides item-class fields, and the formula function types.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.common.RuleIsvHelper;

/**
 * Static helpers that keep each piece of designer state as a string under its own page-cache key.
 * The rule tree is parsed or written whole on every call, so a change to a returned tree stays
 * local until putRootRuleNode stores it again.
 */
class RuleCacheHelper {
    private static final String ROOT_RULE_NODE = "rootRuleNode";
    private static final String DEF_RULE_ID = "defRuleId";
    private static final String SOURCE_BILL_TREE_NODE = "sourceBillTreeNode";
    private static final String HIDE_ITEM_CLASS_PROP = "isHideItemClassProp";
    private static final String FUNCS_XML = "funcsXML";
    /**
     * JSON property on each cached row that holds the id of the node the row hangs under. It is
     * null for the root. It is separate from parentId, which is the rule's own parent-rule data
     * and is copied through unchanged.
     */
    private static final String TREE_PARENT = "treeParent";

    /**
     * 缓存中的规则树
     */
    @SuppressWarnings("unchecked")
    public static RuleTreeNode getRootRuleNode(AbstractFormPlugin plugin) {
        // Each call builds a new tree from the cached string. Callers that change a node must
        // write the tree back with putRootRuleNode, or later requests will not see the change.
        String json = plugin.getView().getPageCache().get(ROOT_RULE_NODE);
        if (StringUtils.isBlank(json)) {
            // With nothing cached, the result is a tree built from an empty list rather than null,
            // so the first request works before anything has been stored.
            return RuleTreeNode.BuildRuleTree(new ArrayList<>());
        }
        // Nodes are looked up by id while the rows are read. This works because addNode writes
        // every parent before its children, so the parent lookup below finds a node that is
        // already built.
        Map<String, RuleTreeNode> nodes = new HashMap<>();
        RuleTreeNode root = null;
        for (Object item : JSON.parseArray(json)) {
            JSONObject data = (JSONObject) item;
            RuleTreeNode node = new RuleTreeNode(data.getString("id"), data.getString("name"),
                    data.getString("parentId"), data.getString("devType"), data.getString("designJson"));
            // getBooleanValue returns false for a missing key, so absent flags read as false.
            node.setDefRule(data.getBooleanValue("defRule"));
            node.setEnabled(data.getBooleanValue("enabled"));
            node.setCanModify(data.getBooleanValue("canModify"));
            node.setNewed(data.getBooleanValue("newed"));
            node.setChanged(data.getBooleanValue("changed"));
            node.setDeleted(data.getBooleanValue("deleted"));
            JSONArray localeItems = data.getJSONArray("localeItems");
            List<Map<String, Map<String, Object>>> items = new ArrayList<>();
            // The loop guard accepts a missing localeItems array and produces an empty list in
            // that case.
            for (int i = 0; localeItems != null && i < localeItems.size(); i++) {
                // The cast goes through Object because JSONObject's inner map is not typed as the
                // nested map the node expects. This unchecked conversion is what the annotation on
                // the method suppresses.
                items.add((Map<String, Map<String, Object>>) (Object) localeItems.getJSONObject(i).getInnerMap());
            }
            node.setLocaleItems(items);
            node.getLocaleIds().addAll(data.getJSONArray("localeIds").toJavaList(String.class));
            // A row whose treeParent matches no earlier row becomes the root. With rows written by
            // addNode, only the first row (written with a null treeParent) does. For example, rows
            // A(null), B(A), C(B) give root A with child B, and C under B.
            RuleTreeNode parent = nodes.get(data.getString(TREE_PARENT));
            if (parent == null) {
                root = node;
            } else {
                // Children are keyed by id, so a second row with the same id under the same parent
                // replaces the first.
                parent.getChildren().put(node.getId(), node);
            }
            // The node is registered only after it is attached, so later rows can name it as their
            // treeParent.
            nodes.put(node.getId(), node);
        }
        return root;
    }

    /**
     * Replaces the whole cached tree with a flat pre-order list: each node followed by its
     * subtree.
     */
    public static void putRootRuleNode(AbstractFormPlugin plugin, RuleTreeNode rootRuleNode) {
        JSONArray list = new JSONArray();
        // The root is written with a null treeParent, which is how getRootRuleNode recognises it.
        addNode(list, rootRuleNode, null);
        plugin.getView().getPageCache().put(ROOT_RULE_NODE, list.toJSONString());
    }

    /**
     * 先写父节点再写子节点，读取时据此挂回父节点
     */
    private static void addNode(JSONArray list, RuleTreeNode node, String treeParent) {
        // The property names written here must match the ones read back in getRootRuleNode. A name
        // written under a different key would read as null or false.
        JSONObject data = new JSONObject();
        data.put("id", node.getId());
        data.put("name", node.getName());
        data.put("parentId", node.getParentId());
        data.put("devType", node.getDevType());
        data.put("designJson", node.getDesignJson());
        data.put("defRule", node.isDefRule());
        data.put("enabled", node.isEnabled());
        data.put("canModify", node.isCanModify());
        data.put("newed", node.isNewed());
        data.put("changed", node.isChanged());
        data.put("deleted", node.isDeleted());
        data.put("localeItems", node.getLocaleItems());
        data.put("localeIds", node.getLocaleIds());
        data.put(TREE_PARENT, treeParent);
        list.add(data);
        for (RuleTreeNode child : node.getChildren().values()) {
            // Children are written after their parent row has been added, which keeps the
            // parent-first order the reader relies on.
            addNode(list, child, node.getId());
        }
    }

    public static void putDefRuleId(AbstractFormPlugin plugin, String ruleId) {
        plugin.getView().getPageCache().put(DEF_RULE_ID, ruleId);
    }

    public static String getDefRuleId(AbstractFormPlugin plugin) {
        return plugin.getView().getPageCache().get(DEF_RULE_ID);
    }

    /**
     * 缓存中的规则，没有时为null
     */
    public static ConvertRuleMetadata getRule(AbstractFormPlugin plugin, String ruleId) {
        // A blank id returns null straight away, without parsing the cached tree.
        if (StringUtils.isBlank(ruleId)) {
            return null;
        }
        RuleTreeNode rootRuleNode = getRootRuleNode(plugin);
        RuleTreeNode node = rootRuleNode.searchRule(ruleId);
        // The node's design JSON is turned back into metadata. The whole tree's root is passed
        // along to deserialize as well.
        return node == null ? null : node.deserialize(rootRuleNode);
    }

    /**
     * 新增的规则属于当前开发商，挂在其父规则下（没有父规则时挂在根下）
     */
    public static RuleTreeNode addRule(AbstractFormPlugin plugin, ConvertRuleMetadata ruleMetadata) {
        RuleTreeNode rootRuleNode = getRootRuleNode(plugin);
        String currentIsv = RuleIsvHelper.getUserIsv();
        // The rule is stamped with the current user's developer before its node is built, so
        // buildRuleNode receives the stamped metadata.
        ruleMetadata.setIsv(currentIsv);
        // A parent is looked up only when parentId is non-blank. An id not found in the tree also
        // gives null, and then the node hangs under the root.
        RuleTreeNode parentNode = StringUtils.isBlank(ruleMetadata.getParentId()) ? null
                : rootRuleNode.searchRule(ruleMetadata.getParentId());
        ConvertRuleMetadata parentRuleMeta = parentNode == null ? null : parentNode.deserialize(rootRuleNode);
        RuleTreeNode node = RuleTreeNode.buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
        // Marked both new and changed, and the flags are kept in the cache by the write below.
        node.setNewed(true);
        node.setChanged(true);
        (parentNode == null ? rootRuleNode : parentNode).getChildren().put(node.getId(), node);
        // The tree is stored immediately, so the cache already holds the returned node.
        putRootRuleNode(plugin, rootRuleNode);
        return node;
    }

    /**
     * 标记删除，返回接着显示的规则（没有时为null）
     */
    public static RuleTreeNode deleteRule(AbstractFormPlugin plugin, String ruleId) {
        RuleTreeNode rootRuleNode = getRootRuleNode(plugin);
        RuleTreeNode node = rootRuleNode.searchRule(ruleId);
        // An unknown id flags nothing, but the tree is still written back unchanged.
        if (node != null) {
            // Deletion only sets the flag. The node stays in the tree and in the cache with
            // deleted set to true.
            node.setDeleted(true);
        }
        putRootRuleNode(plugin, rootRuleNode);
        // The next rule to show is the first node from mergeAllChildren that is not flagged
        // deleted. If every node is flagged, the result is null.
        for (RuleTreeNode next : rootRuleNode.mergeAllChildren()) {
            if (!next.isDeleted()) {
                return next;
            }
        }
        return null;
    }

    public static String getSourceBillTreeNode(AbstractFormPlugin plugin) {
        return plugin.getView().getPageCache().get(SOURCE_BILL_TREE_NODE);
    }

    public static String putSourceBillTreeNode(AbstractFormPlugin plugin, TreeNode billTreeNode) {
        // The serialized JSON is returned as well as cached, so the caller can use it without
        // reading the cache again.
        String json = SerializationUtils.toJsonString(billTreeNode);
        plugin.getView().getPageCache().put(SOURCE_BILL_TREE_NODE, json);
        return json;
    }

    public static boolean isHideItemClassProp(AbstractFormPlugin plugin) {
        // Boolean.parseBoolean gives false for null or for anything other than "true" (ignoring
        // case), so an unset flag means item-class fields are shown.
        return Boolean.parseBoolean(plugin.getView().getPageCache().get(HIDE_ITEM_CLASS_PROP));
    }

    public static void setIsHideItemClassProp(AbstractFormPlugin plugin, boolean isHideItemClassProp) {
        plugin.getView().getPageCache().put(HIDE_ITEM_CLASS_PROP, String.valueOf(isHideItemClassProp));
    }

    /**
     * 公式编辑器可用的函数类型
     */
    public static String getFuncsXML(AbstractFormPlugin plugin) {
        String xml = plugin.getView().getPageCache().get(FUNCS_XML);
        // Built only when the page cache has no value yet. Later calls on the same page reuse the
        // stored XML.
        if (StringUtils.isBlank(xml)) {
            xml = FunctionTypes.get().toXml();
            plugin.getView().getPageCache().put(FUNCS_XML, xml);
        }
        return xml;
    }
}
