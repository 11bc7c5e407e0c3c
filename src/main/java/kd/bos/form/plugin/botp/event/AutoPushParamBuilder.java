/*
 * Turns a business event into the parameters needed to run an automatic push. withKDBizEvent
 * parses the event's JSON source, uses only its first map, and fills the fields in a fixed order:
 * the operate option, the required-key check, entity number, bill ids and op key with their
 * operate metadata, the push key, the main entity type, and last the AutoPush rules read from that
 * metadata. Every missing or empty piece raises KDBizException with a localized message. Callers
 * read the result through the getters after withKDBizEvent returns.
 */
package kd.bos.form.plugin.botp.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.bizrule.OpBizRule;
import kd.bos.exception.KDBizException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class AutoPushParamBuilder {
    /**
     * Stays null when the source has no non-empty optionPara.
     */
    private OperateOption operateOption;
    private String entityNumber;
    private String opKey;
    /**
     * Raw comma-separated id text; the caller parses it.
     */
    private String billIdsStr;
    private List<OpBizRule> opBizRuleList;
    private Map<String, Object> operateMetaMap;
    private MainEntityType mainEntityType;
    /**
     * Selects which of the collected rules is run; null when the source has no autoPushKey entry.
     */
    private String autoPushKey;

    private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";
    private static final String OPERATE_OPBIZ = "opbiz";

    // 直接访问方法
    public OperateOption getOperateOption() {
        return operateOption;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getBillIdsStr() {
        return billIdsStr;
    }

    public List<OpBizRule> getOpBizRuleList() {
        return opBizRuleList;
    }

    public Map<String, Object> getOperateMetaMap() {
        return operateMetaMap;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public String getAutoPushKey() {
        return autoPushKey;
    }

    public void setAutoPushKey(String autoPushKey) {
        this.autoPushKey = autoPushKey;
    }

    public static AutoPushParamBuilder create() {
        return new AutoPushParamBuilder();
    }

    public AutoPushParamBuilder withKDBizEvent(KDBizEvent evt) {
        if (evt == null || StringUtils.isBlank(evt.getSource())) {
            throw new KDBizException(
                    ResManager.loadKDString("参数为空。", "AutoPushParamBuilder_0", BOS_BOTP_FORMPLUGIN, new Object[0]));
        }
        // The source must be a JSON array of objects; only the first element is read and any
        // others are ignored.
        final List<Map<String, Object>> paramList = SerializationUtils.fromJsonStringToList(evt.getSource(), Map.class);
        if (paramList == null || paramList.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("参数中的source对象为空。", "AutoPushParamBuilder_1"
                    , BOS_BOTP_FORMPLUGIN, new Object[0]));
        }
        Map<String, Object> objectMap = paramList.get(0);
        if (MapUtils.isEmpty(objectMap)) {
            throw new KDBizException(ResManager.loadKDString("source转换为map之后，map为空。", "AutoPushParamBuilder_2"
                    , BOS_BOTP_FORMPLUGIN, new Object[0]));
        }
        // 构建 OperateOption
        buildOperateOption(objectMap);

        // 验证和构建基本参数
        validateRequiredParams(objectMap);
        // Must follow validateRequiredParams because it calls toString on each required value; it
        // also loads operateMetaMap, which buildOpBizRules depends on.
        buildBasicParams(objectMap);
        buildAutoPushKey(objectMap);

        // 构建实体类型和操作业务规则
        buildMainEntityType();
        // Runs last because it reads the operateMetaMap loaded in buildBasicParams.
        buildOpBizRules();

        return this;
    }


    /**
     * 构建 OperateOption
     */
    private void buildOperateOption(Map<String, Object> objectMap) {
        if (objectMap.containsKey("optionPara")) {
            // The value is re-serialized to JSON and parsed as a map, so a nested object under
            // optionPara becomes one option variable per key.
            String optionPara = SerializationUtils.toJsonString(objectMap.get("optionPara"));
            if (!StringUtils.isBlank(optionPara)) {
                Map<String, Object> operateOptions = SerializationUtils.fromJsonString(optionPara, Map.class);
                if (MapUtils.isNotEmpty(operateOptions)) {
                    operateOption = OperateOption.create();
                    for (Map.Entry<String, Object> entry : operateOptions.entrySet()) {
                        operateOption.setVariableValue(entry.getKey(), Objects.toString(entry.getValue(), null));
                    }
                }
            }
        }
    }

    private void buildAutoPushKey(Map<String, Object> objectMap) {
        if (objectMap.containsKey("autoPushKey")) {
            // String.valueOf turns a null value into the text "null", which is not blank, so an
            // explicit null is kept as that text.
            String autoPushKeyValue = String.valueOf(objectMap.get("autoPushKey"));
            if (!StringUtils.isBlank(autoPushKeyValue)) {
                autoPushKey = autoPushKeyValue;
            }
        }
    }

    /**
     * 验证必传参数
     */
    private void validateRequiredParams(Map<String, Object> objectMap) {
        // A missing key and a null value are both rejected here.
        if (objectMap.get("entityNumberPara") == null
                || objectMap.get("billIdsPara") == null
                || objectMap.get("opKeyPara") == null) {
            throw new KDBizException(ResManager.loadKDString("参数中缺少必传参数。", "AutoPushParamBuilder_3"
                    , BOS_BOTP_FORMPLUGIN, new Object[0]));
        }
    }

    /**
     * 构建基本参数
     */
    private void buildBasicParams(Map<String, Object> objectMap) {
        this.entityNumber = objectMap.get("entityNumberPara").toString();
        this.billIdsStr = objectMap.get("billIdsPara").toString();
        this.opKey = objectMap.get("opKeyPara").toString();

        // 获取操作元数据
        this.operateMetaMap = EntityMetadataCache.getDataEntityOperate(entityNumber, opKey);
    }

    /**
     * 构建主实体类型
     */
    private void buildMainEntityType() {
        this.mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
    }

    /**
     * 构建操作业务规则列表
     */
    private void buildOpBizRules() {
        // A missing key and a null value both give the same not-configured error as an empty rule
        // list below.
        if (!operateMetaMap.containsKey(OPERATE_OPBIZ) || operateMetaMap.get(OPERATE_OPBIZ) == null) {
            throw new KDBizException(
                    ResManager.loadKDString("操作没有配置自动下推服务。"
                            , "AutoPushParamBuilder_4", BOS_BOTP_FORMPLUGIN, new Object[0]));
        }
        List<String> opBizRules = (List<String>) this.operateMetaMap.get(OPERATE_OPBIZ);
        List<OpBizRule> opBizRuleList = new ArrayList<>(16);
        OpBizRule rule;
        if (opBizRules != null) {
            for (String bizRuleStr : opBizRules) {
                // Each entry is the JSON text of one rule, and only rules of type "AutoPush" are
                // kept; a list with one AutoPush rule and one other rule yields a one-rule list.
                rule = SerializationUtils.fromJsonString(bizRuleStr, OpBizRule.class);
                if ("AutoPush".equals(rule.getRuleType())) {
                    opBizRuleList.add(rule);
                }
            }
        }
        if (CollectionUtils.isEmpty(opBizRuleList)) {
            throw new KDBizException(ResManager.loadKDString("操作没有配置自动下推服务。", "AutoPushParamBuilder_4"
                    , BOS_BOTP_FORMPLUGIN, new Object[0]));
        }
        this.opBizRuleList = opBizRuleList;
    }
}
