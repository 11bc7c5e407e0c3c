/*
 * Builds ExtControlElement lists from the configured settings, one list for the "data" source and
 * one for "wbData". loadExtPropertyConfigList checks the master switch, serves a cached list if it
 * is younger than ten minutes, and otherwise loads the settings, splits them by type into global
 * and multi, then by module into the element types of ExtControlModelEnum. Each setting becomes
 * its own element holding one param, and the finished list is cached with its build time before it
 * is returned.
 */
package kd.bos.designer.botp.extcontrol.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;

/**
 * 将基础配置转换为模型
 *
 */
public class ConvertConfigToModel {


    /**
     * Elements for the "data" source; empty when the master switch is off or nothing is
     * configured.
     */
    public static List<ExtControlElement> convertGlobalConfig() {
        return loadExtPropertyConfigList("data");
    }

    /**
     * Same as the above for the "wbData" source, which uses the "_wb" module names.
     */
    public static List<ExtControlElement> convertWbGlobalConfig() {
        return loadExtPropertyConfigList("wbData");
    }

    /**
     * Only the five "_wb" modules are read here; a group that is missing yields null from the map,
     * and the builder skips it.
     */
    private static void convertWbMultiConfig(List<ExtControlElement> defaultElements, List<BotpExtPropertyConfig> multiConfigs) {
        Map<String, List<BotpExtPropertyConfig>> multiMap = multiConfigs.stream().collect(Collectors.groupingBy(BotpExtPropertyConfig::getModelType));
        constructMultiExtControlElement(defaultElements, multiMap.get("baseInfo_wb"), ExtControlModelEnum.BASE_INFO_WB.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("rewriteformula_wb"), ExtControlModelEnum.REWRITE_FORMULA_WB.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("businessrule_wb"), ExtControlModelEnum.BUSINESS_RULE_WB.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("closesource_wb"), ExtControlModelEnum.CLOSE_SOURCE_WB.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("excesscheck_wb"), ExtControlModelEnum.EXCESS_CHECK_WB.getType());
    }

    /**
     * Overload of the public no-argument method, told apart only by its parameters; this one fills
     * the list passed in and returns nothing.
     */
    private static void convertWbGlobalConfig(List<ExtControlElement> defaultElements, List<BotpExtPropertyConfig> globalConfigs) {
        Map<String, List<BotpExtPropertyConfig>> globalMap = globalConfigs.stream().collect(Collectors.groupingBy(BotpExtPropertyConfig::getModelType));
        constructExtControlElement(defaultElements, globalMap.get("baseInfo_wb"), ExtControlModelEnum.BASE_INFO_WB.getType());
        constructExtControlElement(defaultElements, globalMap.get("rewriteformula_wb"), ExtControlModelEnum.REWRITE_FORMULA_WB.getType());
        constructExtControlElement(defaultElements, globalMap.get("businessrule_wb"), ExtControlModelEnum.BUSINESS_RULE_WB.getType());
        constructExtControlElement(defaultElements, globalMap.get("closesource_wb"), ExtControlModelEnum.CLOSE_SOURCE_WB.getType());
        constructExtControlElement(defaultElements, globalMap.get("excesscheck_wb"), ExtControlModelEnum.EXCESS_CHECK_WB.getType());
    }

    /**
     * Modules are added in a fixed order, so the output keeps this module order and, within a
     * module, the order of the loaded settings.
     */
    private static void convertMultiConfig(List<ExtControlElement> defaultElements, List<BotpExtPropertyConfig> multiConfigs) {
        Map<String, List<BotpExtPropertyConfig>> multiMap = multiConfigs.stream().collect(Collectors.groupingBy(BotpExtPropertyConfig::getModelType));
        constructMultiExtControlElement(defaultElements, multiMap.get("baseInfo"), ExtControlModelEnum.BASE_INFO.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("linkEntry"), ExtControlModelEnum.LINK_ENTRY.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("billTypeMapping"), ExtControlModelEnum.BILLTYPE_MAPING.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("fieldMapping"), ExtControlModelEnum.FIELD_MAPING.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("attachmentMapping"), ExtControlModelEnum.ATTACHMENT_MAPPING.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("billGroup"), ExtControlModelEnum.BILL_GROUP.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("dataRange"), ExtControlModelEnum.DATA_RANGE.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("businessRule"), ExtControlModelEnum.BUSINESS_RULE.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("extendPlugin"), ExtControlModelEnum.EXTEND_PLUGIN.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("advancedOption"), ExtControlModelEnum.ADVANCED_OPTION.getType());
        constructMultiExtControlElement(defaultElements, multiMap.get("advDataRange"), ExtControlModelEnum.ADVDATA_RANGE.getType());
    }

    /**
     * Mirrors convertMultiConfig for global settings over the same eleven modules.
     */
    private static void convertGlobalConfig(List<ExtControlElement> defaultElements, List<BotpExtPropertyConfig> globalConfigs) {
        Map<String, List<BotpExtPropertyConfig>> globalMap = globalConfigs.stream().collect(Collectors.groupingBy(BotpExtPropertyConfig::getModelType));
        constructExtControlElement(defaultElements, globalMap.get("baseInfo"), ExtControlModelEnum.BASE_INFO.getType());
        constructExtControlElement(defaultElements, globalMap.get("linkEntry"), ExtControlModelEnum.LINK_ENTRY.getType());
        constructExtControlElement(defaultElements, globalMap.get("billTypeMapping"), ExtControlModelEnum.BILLTYPE_MAPING.getType());
        constructExtControlElement(defaultElements, globalMap.get("fieldMapping"), ExtControlModelEnum.FIELD_MAPING.getType());
        constructExtControlElement(defaultElements, globalMap.get("attachmentMapping"), ExtControlModelEnum.ATTACHMENT_MAPPING.getType());
        constructExtControlElement(defaultElements, globalMap.get("billGroup"), ExtControlModelEnum.BILL_GROUP.getType());
        constructExtControlElement(defaultElements, globalMap.get("dataRange"), ExtControlModelEnum.DATA_RANGE.getType());
        constructExtControlElement(defaultElements, globalMap.get("businessRule"), ExtControlModelEnum.BUSINESS_RULE.getType());
        constructExtControlElement(defaultElements, globalMap.get("extendPlugin"), ExtControlModelEnum.EXTEND_PLUGIN.getType());
        constructExtControlElement(defaultElements, globalMap.get("advancedOption"), ExtControlModelEnum.ADVANCED_OPTION.getType());
        constructExtControlElement(defaultElements, globalMap.get("advDataRange"), ExtControlModelEnum.ADVDATA_RANGE.getType());
    }

    /**
     * Emits one global-condition element per setting rather than one per module, so three
     * "baseInfo" settings give three elements, each with a single param.
     */
    private static void constructExtControlElement(List<ExtControlElement> defaultElements, List<BotpExtPropertyConfig> moduleConfigs, int modelType) {
        if (moduleConfigs != null && moduleConfigs.size() > 0) {
            for (BotpExtPropertyConfig extPropertyConfig : moduleConfigs) {
                ExtControlElement globalCondition = ExtControlElement.createNewInstanceByGlobalCondition(modelType);
                ExtControlParam extControlParam = new ExtControlParam();
                extControlParam.addParam(new ExtControlParam.Param(extPropertyConfig.getKey(), extPropertyConfig.getEnable(), extPropertyConfig.getMustInput(), extPropertyConfig.getNoDelete()));
                globalCondition.setExtControlParam(extControlParam);
                defaultElements.add(globalCondition);
            }
        }
    }

    /**
     * Identical to constructExtControlElement except that elements are made as multi-select ones.
     */
    private static void constructMultiExtControlElement(List<ExtControlElement> defaultElements, List<BotpExtPropertyConfig> moduleConfigs, int modelType) {
        if (moduleConfigs != null && moduleConfigs.size() > 0) {
            for (BotpExtPropertyConfig extPropertyConfig : moduleConfigs) {
                ExtControlElement multiSelect = ExtControlElement.createNewInstanceByMultiSelect(modelType);
                ExtControlParam extControlParam = new ExtControlParam();
                extControlParam.addParam(new ExtControlParam.Param(extPropertyConfig.getKey(), extPropertyConfig.getEnable(), extPropertyConfig.getMustInput(), extPropertyConfig.getNoDelete()));
                multiSelect.setExtControlParam(extControlParam);
                defaultElements.add(multiSelect);
            }
        }
    }

    /**
     * The key selects both the cache entry and the loader source, and only "data" or "wbData" lead
     * to a module mapping.
     */
    private static List<ExtControlElement> loadExtPropertyConfigList(String key) {
//      总开关
        if (!ExtensibleHelper.getParamExtPropertyConfig()) {
            // Dropping the entry while the switch is off means that, once it is turned back on,
            // the list is rebuilt rather than an old one being served.
            BotpExtPropertyConfigLocalCacheHelper.removeConfigCache(key);
            return new ArrayList<>(0);
        }
//      读取缓存
        BotpExtPropertyConfigCache configCache = BotpExtPropertyConfigLocalCacheHelper.getConfigCache(key);
        // The entry is built at t=0. A read at t=600001 gives a difference above 600000, so the
        // list is rebuilt; at exactly t=600000 the cached list is still used.
        if (configCache != null && System.currentTimeMillis() - configCache.getCheckVersionTimeMillis() > BotpExtPropertyConfigLocalCacheHelper.TIME_OUT_MILLIS) {
            //超过缓存时间，移除缓存，转入下次重置缓存。
            BotpExtPropertyConfigLocalCacheHelper.removeConfigCache(key);
            configCache = null;
        }
        if (configCache != null) {
            // The cached list instance itself goes to every caller, so changing it changes what
            // later callers get until the entry expires.
            return configCache.getExtControlElements();
        } else {
            List<BotpExtPropertyConfig> extPropertyConfigs = ExtensibleHelper.loadExtPropertyConfigList(key);
            // An empty load is not cached, so while nothing is configured the loader runs on every
            // call.
            if (extPropertyConfigs == null || extPropertyConfigs.size() == 0) {
                return new ArrayList<>(0);
            }
            List<ExtControlElement> defaultElements = new ArrayList<>(extPropertyConfigs.size());
            // Collectors.groupingBy throws NullPointerException if any setting has a null type;
            // types other than "global" and "multi" are ignored below.
            Map<String, List<BotpExtPropertyConfig>> collect = extPropertyConfigs.stream().collect(Collectors.groupingBy(BotpExtPropertyConfig::getType));

            // 转换 Global
            List<BotpExtPropertyConfig> globalConfigs = collect.getOrDefault("global", new ArrayList<>(0));
            // For any other key neither branch runs, and an empty list is still cached below.
            if(key.equals("data")){
                convertGlobalConfig(defaultElements, globalConfigs);
            }else if (key.equals("wbData")){
                convertWbGlobalConfig(defaultElements, globalConfigs);
            }
            // 转换 Multi
            List<BotpExtPropertyConfig> multiConfigs = collect.getOrDefault("multi", new ArrayList<>(0));
            if(key.equals("data")){
                convertMultiConfig(defaultElements, multiConfigs);
            }else if (key.equals("wbData")){
                convertWbMultiConfig(defaultElements, multiConfigs);
            }

            BotpExtPropertyConfigCache botpExtPropertyConfigCache = new BotpExtPropertyConfigCache();
            botpExtPropertyConfigCache.setExtControlElements(defaultElements);
            // The timestamp is taken after the build, so the ten-minute window starts when the
            // list is complete.
            botpExtPropertyConfigCache.setCheckVersionTimeMillis(System.currentTimeMillis());
            BotpExtPropertyConfigLocalCacheHelper.putConfigCache(key, botpExtPropertyConfigCache);
            return defaultElements;
        }
    }
}
