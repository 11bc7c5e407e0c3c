/*
 * Builds and walks an in-memory tree of conversion rules. BuildRuleTree turns each
 * ConvertRuleMetadata into a node through buildRuleNode, which keeps the rule as a JSON design
 * snapshot built against its parent rule, then hangs every node under its parent or under a
 * synthetic root with id "0". buildTreeNodes and buildTreeNode render nodes as TreeNode items
 * labelled by buildTreeNodeName. deserialize turns a snapshot back into metadata and first
 * rebuilds the parent rule by searching from the root, so it must be given the tree's root. The
 * newed, changed and deleted flags are only stored and read here.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleTemplate;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.common.RuleIsvHelper;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.lang.LangWriter;

class RuleTreeNode {
   private static final String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";
   private String id;
   private String name;
   private String parentId;
   private String devType;
   private String designJson;
   private boolean defRule;
   private boolean enabled;
   private boolean canModify;
   private boolean newed;
   private boolean changed;
   private boolean deleted;
   /**
    * One map per locale item of the source rule, each mapping an item key to its per-locale
    * values; deserialize hands this list to LangWriter.
    */
   private List<Map<String, Map<String, Object>>> localeItems = new ArrayList<>();
   /**
    * Union of the locale keys found across localeItems; deserialize removes entries from this same
    * set, so it shrinks after the first call.
    */
   private Set<String> localeIds = new HashSet<>();
   /**
    * Keyed by child rule id. Only the five-argument constructor creates this map, so a node made
    * with the no-argument constructor has null here and getChildren, buildTreeNodes and
    * mergeAllChildren then fail.
    */
   private Map<String, RuleTreeNode> children;

   @Deprecated
   public RuleTreeNode() {
   }

   /**
    * The designJson argument is stored as given; defRule, enabled and canModify stay false until
    * their setters are called.
    */
   public RuleTreeNode(String id, String name, String parentId, String devType, String designJson) {
      this.id = id;
      this.name = name;
      this.parentId = parentId;
      this.devType = devType;
      this.designJson = designJson;
      this.newed = false;
      this.changed = false;
      this.deleted = false;
      this.children = new HashMap();
   }

   public List<Map<String, Map<String, Object>>> getLocaleItems() {
      return this.localeItems;
   }

   public void setLocaleItems(List<Map<String, Map<String, Object>>> localeItems) {
      this.localeItems = localeItems;
   }

   public String getId() {
      return this.id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getParentId() {
      return this.parentId;
   }

   public void setParentId(String parentId) {
      this.parentId = parentId;
   }

   public String getDevType() {
      return this.devType;
   }

   public void setDevType(String devType) {
      this.devType = devType;
   }

   public String getDesignJson() {
      return this.designJson;
   }

   public void setDesignJson(String designJson) {
      this.designJson = designJson;
   }

   public Map<String, RuleTreeNode> getChildren() {
      return this.children;
   }

   public boolean isDefRule() {
      return this.defRule;
   }

   public void setDefRule(boolean defRule) {
      this.defRule = defRule;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public Set<String> getLocaleIds() {
      return this.localeIds;
   }

   public void setLocaleIds(Set<String> localeIds) {
      this.localeIds = localeIds;
   }

   public boolean isCanModify() {
      return this.canModify;
   }

   public void setCanModify(boolean canModify) {
      this.canModify = canModify;
   }

   public boolean isNewed() {
      return this.newed;
   }

   public void setNewed(boolean newed) {
      this.newed = newed;
   }

   public boolean isChanged() {
      return this.changed;
   }

   public void setChanged(boolean changed) {
      this.changed = changed;
   }

   public boolean isDeleted() {
      return this.deleted;
   }

   public void setDeleted(boolean deleted) {
      this.deleted = deleted;
   }

   /**
    * Indexes the rules by id, builds one node per rule, then links nodes to parents in a second
    * pass, so input order does not matter. A later rule with a duplicate id replaces the earlier
    * one in both maps.
    */
   public static RuleTreeNode BuildRuleTree(List<ConvertRuleMetadata> ruleMetadatas) {
      RuleTreeNode rootNode = new RuleTreeNode("0", ResManager.loadKDString("全部规则", "ConvertRuleEdit_48", "bos-botp-formplugin", new Object[0]), "", "0", "");
      String currentIsv = RuleIsvHelper.getUserIsv();
      Map<String, ConvertRuleMetadata> ruleMap = new HashMap(16);
      Iterator metaIterator = ruleMetadatas.iterator();

      while(metaIterator.hasNext()) {
         ConvertRuleMetadata ruleMetadata = (ConvertRuleMetadata)metaIterator.next();
         ruleMap.put(ruleMetadata.getId(), ruleMetadata);
      }

      Map<String, RuleTreeNode> nodes = new HashMap(16);
      Iterator iterator = ruleMetadatas.iterator();

      while(iterator.hasNext()) {
         ConvertRuleMetadata ruleMetadata = (ConvertRuleMetadata)iterator.next();
         // Stays null when the parent id is blank or names a rule missing from the input list, so
         // buildRuleNode then works without a parent.
         ConvertRuleMetadata parentRuleMeta = null;
         if (StringUtils.isNotBlank(ruleMetadata.getParentId())) {
            parentRuleMeta = ruleMap.get(ruleMetadata.getParentId());
         }

         RuleTreeNode node = buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
         nodes.put(ruleMetadata.getId(), node);
      }

      // Example: A with a blank parent, B with parent A and C with parent X, where X is not in the
      // list, give root{A{B}}; C is built but never attached, so it cannot be reached from the
      // root.
      iterator = nodes.values().iterator();

      while(iterator.hasNext()) {
         RuleTreeNode node = (RuleTreeNode)iterator.next();
         if (StringUtils.isBlank(node.getParentId())) {
            rootNode.children.put(node.getId(), node);
         } else {
            RuleTreeNode parentNode = nodes.get(node.getParentId());
            if (parentNode != null) {
               parentNode.getChildren().put(node.getId(), node);
            }
         }
      }

      return rootNode;
   }

   /**
    * Mutates the passed metadata: when isKindeeIsv is true and the rule has a blank isv, the rule
    * takes currentIsv, which also makes canModify true for it below.
    */
   public static RuleTreeNode buildRuleNode(ConvertRuleMetadata parentRuleMeta, ConvertRuleMetadata ruleMetadata, String currentIsv) {
      ConvertRuleTemplate template = new ConvertRuleTemplate();
      boolean isKingdee = RuleIsvHelper.isKindeeIsv();
      if (isKingdee && StringUtils.isBlank(ruleMetadata.getIsv())) {
         ruleMetadata.setIsv(currentIsv);
      }

      // The XML is built relative to parentRuleMeta; deserialize resolves the parent again and
      // passes it to getMetadata, so both directions must find the same parent.
      String xml = template.buildDiffXml(ruleMetadata, parentRuleMeta, false);
      DesignConvertRuleMeta designMeta = ruleMetadata.convertToDesignMeta(xml);
      String designJson = SerializationUtils.toJsonString(designMeta);
      RuleTreeNode node = new RuleTreeNode(ruleMetadata.getId(), ruleMetadata.getName().toString(), ruleMetadata.getParentId(), ruleMetadata.getDevType(), designJson);
      node.setDefRule(ruleMetadata.getRuleElement().isDefRule());
      node.setEnabled(ruleMetadata.getRuleElement().isEnabled());
      List<Map<String, ILocaleValue<?>>> localeItems = ruleMetadata.getLocaleItems();
      Set<String> localeIds = new HashSet(10);
      List<Map<String, Map<String, Object>>> list = new ArrayList(10);
      Iterator localeIterator = localeItems.iterator();

      // Each outer locale map is new, but its values are the ILocaleValue instances themselves
      // cast to Map, so the node shares them with ruleMetadata.
      while(localeIterator.hasNext()) {
         Map<String, ILocaleValue<?>> localeMap = (Map)localeIterator.next();
         Map<String, Map<String, Object>> localeMapCopy = new HashMap(16);
         Iterator entryIterator = localeMap.entrySet().iterator();

         while(entryIterator.hasNext()) {
            Entry<String, ILocaleValue<?>> entry = (Entry)entryIterator.next();
            localeIds.addAll(entry.getValue().keySet());
            Map<String, Object> map = (Map)entry.getValue();
            localeMapCopy.put(entry.getKey(), map);
         }

         list.add(localeMapCopy);
      }

      node.setLocaleItems(list);
      node.setLocaleIds(localeIds);
      // Editable only when the rule's isv equals the current user's isv; a null on either side
      // gives false unless both are null.
      node.setCanModify(StringUtils.equals(ruleMetadata.getIsv(), currentIsv));
      return node;
   }

   /**
    * Recursive render of this node and all descendants, every node opened; sibling order follows
    * HashMap iteration, so it is not stable.
    */
   public TreeNode buildTreeNodes() {
      TreeNode currNode = new TreeNode();
      currNode.setId(this.id);
      currNode.setText(this.buildTreeNodeName());
      currNode.setIsOpened(true);
      currNode.setChildren(new ArrayList());
      Iterator childIterator = this.children.values().iterator();

      while(childIterator.hasNext()) {
         RuleTreeNode child = (RuleTreeNode)childIterator.next();
         TreeNode childNode = child.buildTreeNodes();
         currNode.addChild(childNode);
      }

      return currNode;
   }

   /**
    * Renders only this node, with empty children but with its parent id set, for callers that
    * assemble the tree themselves.
    */
   public TreeNode buildTreeNode() {
      TreeNode currNode = new TreeNode();
      currNode.setId(this.id);
      currNode.setText(this.buildTreeNodeName());
      currNode.setParentid(this.getParentId());
      currNode.setChildren(new ArrayList());
      currNode.setIsOpened(true);
      return currNode;
   }

   /**
    * Returns null when designJson is blank, which is always the case for the root. Each call also
    * deserializes every ancestor again through recursion, so the cost grows with the depth of the
    * node.
    */
   public ConvertRuleMetadata deserialize(RuleTreeNode rootNode) {
      if (StringUtils.isBlank(this.designJson)) {
         return null;
      } else {
         DesignConvertRuleMeta designMeta = SerializationUtils.fromJsonString(this.designJson, DesignConvertRuleMeta.class);
         String xml = designMeta.getDataXml();
         ConvertRuleMetadata parentRuleMeta = null;
         if (StringUtils.isNotBlank(this.getParentId())) {
            RuleTreeNode parentRuleNode = rootNode.searchRule(this.getParentId());
            if (parentRuleNode != null) {
               parentRuleMeta = parentRuleNode.deserialize(rootNode);
            }
         }

         ConvertRuleTemplate template = new ConvertRuleTemplate();
         ConvertRuleMetadata ruleMetadata = template.getMetadata(xml, parentRuleMeta, designMeta.getIsv());
         String modelType = ruleMetadata.getModelType();
         MetadataSerializer serializer = new MetadataSerializer(modelType);
         serializer.getBinder().setIsv(designMeta.getIsv());
         String curLocaleId = RequestContext.get().getLang().name();
         LangWriter writer = new LangWriter(serializer.getBinder(), ruleMetadata, localeItems);
         // This mutates the node's own localeIds set: null and the current request language are
         // dropped for good, and only the remaining locales go to setLoaceValue.
         localeIds.remove(null);
         localeIds.remove(curLocaleId);
         writer.setLoaceValue(new ArrayList(localeIds));
         ruleMetadata.convertFromDesignMeta(designMeta);
         // Runs after convertFromDesignMeta so that the node's defRule flag is what the result
         // carries.
         ruleMetadata.getRuleElement().setDefRule(this.defRule);
         return ruleMetadata;
      }
   }

   /**
    * Depth-first pre-order list of all descendants, excluding this node; each child is followed
    * directly by its subtree.
    */
   public List<RuleTreeNode> mergeAllChildren() {
      List<RuleTreeNode> allList = new ArrayList();
      Iterator childIterator = this.children.values().iterator();

      while(childIterator.hasNext()) {
         RuleTreeNode rule = (RuleTreeNode)childIterator.next();
         allList.add(rule);
         allList.addAll(rule.mergeAllChildren());
      }

      return allList;
   }

   /**
    * Only this node's own id is compared ignoring case; descendants must match exactly. For
    * example, searching "ab" finds a child with id "AB" only if the search starts at that child.
    * The whole descendant list is rebuilt on every call.
    */
   public RuleTreeNode searchRule(String ruleId) {
      if (this.id.equalsIgnoreCase(ruleId)) {
         return this;
      } else {
         List<RuleTreeNode> allChildren = this.mergeAllChildren();
         Iterator childIterator = allChildren.iterator();

         RuleTreeNode rule;
         do {
            if (!childIterator.hasNext()) {
               return null;
            }

            rule = (RuleTreeNode)childIterator.next();
         } while(!rule.getId().equals(ruleId));

         return rule;
      }
   }

   /**
    * The label has the form "name(dev,status)". The status text depends only on enabled; devType
    * "2", "1" and any other value each select a different localized text. For example, an enabled
    * rule "R1" with devType "1" gets R1 followed by the "1" text and the enabled text in
    * parentheses.
    */
   private String buildTreeNodeName() {
      String status = "";
      if (this.isEnabled()) {
         status = ResManager.loadKDString("已启用", "ConvertRuleEdit_49", "bos-botp-formplugin", new Object[0]);
      } else {
         status = ResManager.loadKDString("已停用", "ConvertRuleEdit_50", "bos-botp-formplugin", new Object[0]);
      }

      String dev = "";
      if (StringUtils.equals(this.getDevType(), "2")) {
         dev = ResManager.loadKDString("扩展", "ConvertRuleEdit_55", "bos-botp-formplugin", new Object[0]);
      } else if (StringUtils.equals(this.getDevType(), "1")) {
         dev = ResManager.loadKDString("继承", "ConvertRuleEdit_56", "bos-botp-formplugin", new Object[0]);
      } else {
         dev = ResManager.loadKDString("原始", "ConvertRuleEdit_57", "bos-botp-formplugin", new Object[0]);
      }

      return String.format("%s(%s,%s)", this.getName(), dev, status);
   }
}
