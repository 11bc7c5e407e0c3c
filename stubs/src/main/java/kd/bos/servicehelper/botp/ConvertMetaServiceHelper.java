// Stand-in for the host platform's class: conversion metadata: the bills a bill converts with, from the run's
// "convertRules" (each {sourceEntityNumber, targetEntityNumber}), and main table definitions.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.TableDefine;

public class ConvertMetaServiceHelper {

    /** Push: the targets of the rules from the bill; draw: the sources of the rules to it. */
    public static List<ConvertBill> loadConvertBills(String entityNumber, ConvertOpType opType) {
        boolean push = opType == ConvertOpType.Push;
        List<String> numbers = new ArrayList<>();
        JSONArray rules = host.Platform.data().getJSONArray("convertRules");
        for (int i = 0; rules != null && i < rules.size(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            if (entityNumber.equals(rule.getString(push ? "sourceEntityNumber" : "targetEntityNumber"))) {
                String other = rule.getString(push ? "targetEntityNumber" : "sourceEntityNumber");
                if (!numbers.contains(other)) {
                    numbers.add(other);
                }
            }
        }
        List<ConvertBill> bills = new ArrayList<>();
        for (String n : numbers) {
            bills.add(new ConvertBill(n));
        }
        return bills;
    }

    public static TableDefine loadMainTableDefine(String entityNumber) {
        JSONObject def = host.Platform.section("entities").getJSONObject(entityNumber);
        return def == null || def.getLong("tableId") == null ? null
                : EntityMetadataCache.loadTableDefine(def.getLong("tableId"));
    }
}
