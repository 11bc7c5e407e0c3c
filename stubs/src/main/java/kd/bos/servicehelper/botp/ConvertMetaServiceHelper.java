// Stand-in for the host platform's class: conversion rules, routes, link settings and table definitions, over
// the rule store (host.Rules) and the run's entities (a bill's "linkSet": {"items": [{"parentEntityKey"}],
// "convRulePlugIns": [{"className"}]}; "tableId" of a bill or entry).
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.LinkSetElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertPath;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleWriter;

public class ConvertMetaServiceHelper {

    /**
     * The bills a bill converts with: for a push its targets, for a draw its sources, each with the
     * enabled rules of the route.
     */
    public static List<ConvertBill> loadConvertBills(String entityNumber, ConvertOpType opType) {
        boolean draw = opType == ConvertOpType.Draw;
        Map<String, ConvertBill> bills = new LinkedHashMap<>();
        for (ConvertRuleMetadata meta : draw ? host.Rules.convertRules(null, entityNumber)
                : host.Rules.convertRules(entityNumber, null)) {
            ConvertRuleElement rule = meta.getRuleElement();
            if (!rule.isEnabled()) {
                continue;
            }
            String other = draw ? rule.getSourceEntityNumber() : rule.getTargetEntityNumber();
            ConvertBill bill = bills.computeIfAbsent(other, n -> {
                ConvertBill b = new ConvertBill(n);
                b.setEntityName(entityName(n));
                return b;
            });
            ConvertOpRule opRule = new ConvertOpRule();
            opRule.setRuleId(rule.getId());
            opRule.setRuleName(rule.getName().toString());
            opRule.setVisibled(rule.isVisibled());
            opRule.setVisibledCtrl(rule.isVisibledCtrl());
            opRule.setDrawVisibled(rule.isDrawVisibled());
            bill.getRules().add(opRule);
        }
        return new ArrayList<>(bills.values());
    }

    /** The enabled rules of a bill pair. */
    public static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
        List<ConvertRuleElement> rules = new ArrayList<>();
        for (ConvertRuleMetadata meta : host.Rules.convertRules(sourceEntityNumber, targetEntityNumber)) {
            if (meta.getRuleElement().isEnabled()) {
                rules.add(meta.getRuleElement());
            }
        }
        return rules;
    }

    /** Every bill pair that has a rule, once. */
    public static List<ConvertPath> loadAllConvertPaths() {
        Map<String, ConvertPath> paths = new LinkedHashMap<>();
        for (ConvertRuleMetadata meta : host.Rules.convertRules(null, null)) {
            String src = meta.getRuleElement().getSourceEntityNumber();
            String tgt = meta.getRuleElement().getTargetEntityNumber();
            paths.computeIfAbsent(src + "->" + tgt, k -> {
                ConvertPath path = new ConvertPath();
                path.setSourceEntityNumber(src);
                path.setSourceEntityName(entityName(src));
                path.setTargetEntityNumber(tgt);
                path.setTargetEntityName(entityName(tgt));
                return path;
            });
        }
        return new ArrayList<>(paths.values());
    }

    public static ConvertRuleMetadata loadMeta(String ruleId, boolean withParent) {
        return host.Rules.loadConvert(ruleId);
    }

    /** The rules of the ids the store has. */
    public static List<ConvertRuleMetadata> batchLoadMeta(String[] ruleIds, boolean withParent) {
        List<ConvertRuleMetadata> list = new ArrayList<>();
        for (String id : ruleIds) {
            ConvertRuleMetadata meta = host.Rules.loadConvert(id);
            if (meta != null) {
                list.add(meta);
            }
        }
        return list;
    }

    /** Every rule of a bill pair. */
    public static List<ConvertRuleMetadata> loadMetas(String sourceEntityNumber, String targetEntityNumber) {
        return host.Rules.convertRules(sourceEntityNumber, targetEntityNumber);
    }

    public static void save(ConvertRuleMetadata meta) {
        ConvertRuleWriter.save(meta);
    }

    public static void delete(String[] ruleIds) {
        for (String id : ruleIds) {
            host.Rules.deleteConvert(id);
        }
    }

    public static void saveDefaultStatus(ConvertRuleMetadata meta) {
        ConvertRuleWriter.saveDefaultStatus(meta);
    }

    /** A bill's link settings, or null when the run gives it none. */
    public static LinkSetElement loadLinkSet(String entityNumber) {
        JSONObject def = host.Platform.section("entities").getJSONObject(entityNumber);
        JSONObject linkSet = def == null ? null : def.getJSONObject("linkSet");
        return linkSet == null ? null : linkSet.toJavaObject(LinkSetElement.class);
    }

    public static TableDefine loadTableDefine(Long tableId) {
        String[] t = tableId == null ? null : host.Platform.table(tableId);
        return t == null ? null : define(tableId, t[0], t[1]);
    }

    /** The table of a bill (entity key = the bill's number) or of one of its entries, or null. */
    public static TableDefine loadTableDefine(String entityNumber, String entityKey) {
        JSONObject def = host.Platform.section("entities").getJSONObject(entityNumber);
        Long tableId = def == null ? null
                : entityNumber.equals(entityKey) ? def.getLong("tableId") : entryTableId(def, entityKey);
        return tableId == null ? null : define(tableId, entityNumber, entityKey);
    }

    public static TableDefine loadMainTableDefine(String entityNumber) {
        return loadTableDefine(entityNumber, entityNumber);
    }

    private static Long entryTableId(JSONObject def, String key) {
        JSONObject entries = def.getJSONObject("entries");
        if (entries == null) {
            return null;
        }
        for (String name : entries.keySet()) {
            Long id = name.equals(key) ? entries.getJSONObject(name).getLong("tableId")
                    : entryTableId(entries.getJSONObject(name), key);
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    private static TableDefine define(Long tableId, String entityNumber, String entityKey) {
        TableDefine define = new TableDefine();
        define.setTableId(tableId);
        define.setEntityNumber(entityNumber);
        define.setEntityKey(entityKey);
        return define;
    }

    private static String entityName(String number) {
        MainEntityType type = host.Platform.entity(number);
        return type == null ? number : type.getDisplayName().toString();
    }
}
