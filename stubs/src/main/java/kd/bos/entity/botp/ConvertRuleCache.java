// Stand-in for the host platform's class: conversion rules by id, read from the rule store.
package kd.bos.entity.botp;

public class ConvertRuleCache {

    /** The rule of an id, or null when the store has none. */
    public static ConvertRuleElement loadRule(String ruleId) {
        kd.bos.metadata.botp.ConvertRuleMetadata meta = host.Rules.loadConvert(ruleId);
        return meta == null ? null : meta.getRuleElement();
    }
}
