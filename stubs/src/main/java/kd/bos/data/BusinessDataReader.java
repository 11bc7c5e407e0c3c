// Stand-in for the host platform's class: reads stored objects by primary key, and fills the referenced base data of objects: a reference holding only an id gets the stored object.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class BusinessDataReader {

    public static void loadRefence(Object[] dataEntitys, IDataEntityType type) {
        for (Object o : dataEntitys) {
            DynamicObject obj = (DynamicObject) o;
            for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
                Object v = obj.get(p.getName());
                if (p instanceof DynamicComplexProperty && v instanceof DynamicObject) {
                    DynamicObject ref = (DynamicObject) v;
                    DynamicObject stored = host.Platform.find(ref.getDataEntityType().getName(), ref.getPkValue());
                    obj.set(p.getName(), stored == null ? ref : stored);
                }
            }
        }
    }

    /** The stored object of a key: a write-back rule's design meta from the rule store, else the run's row. */
    public static Object read(Object pk, IDataEntityType type, boolean loadReferenceData) {
        if ("DesignWriteBackRuleMeta".equals(type.getName())) {
            kd.bos.metadata.botp.WriteBackRuleMetadata meta = host.Rules.loadWriteBack(String.valueOf(pk));
            return meta == null ? null : meta.convertToDesignMeta(null);
        }
        return host.Platform.find(type.getName(), pk);
    }

    /** The stored design metas of the ids found: conversion or write-back rules, by the type's name. */
    public static Object[] load(Object[] ids, IDataEntityType type) {
        java.util.List<Object> list = new java.util.ArrayList<>();
        for (Object id : ids) {
            Object design = "DesignConvertRuleMeta".equals(type.getName()) ? host.RuleFiles.design(String.valueOf(id), true)
                    : "DesignWriteBackRuleMeta".equals(type.getName()) ? host.RuleFiles.design(String.valueOf(id), false)
                    : null;
            if (design != null) {
                list.add(design);
            }
        }
        return list.toArray();
    }
}
