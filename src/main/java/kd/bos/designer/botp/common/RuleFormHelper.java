/*
 * Gives a rule designer form its bill pair: the source and target bill numbers from the form's custom
 * parameters SourceBill and TargetBill, their entity types (read once, on first use), and the source
 * bill's bill types as combo items keyed by their value.
 */
package kd.bos.designer.botp.common;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class RuleFormHelper {

    /**
     * 单据类型基础资料
     */
    private static final String BOS_BILLTYPE = "bos_billtype";
    private AbstractFormPlugin plugin;
    private MainEntityType srcMainType;
    private MainEntityType tgtMainType;

    public RuleFormHelper(AbstractFormPlugin plugin) {
        this.plugin = plugin;
    }

    public String getSourceEntityNumber() {
        return plugin.getView().getFormShowParameter().getCustomParam("SourceBill");
    }

    public String getTargetEntityNumber() {
        return plugin.getView().getFormShowParameter().getCustomParam("TargetBill");
    }

    public MainEntityType getSrcMainType() {
        if (srcMainType == null && StringUtils.isNotBlank(getSourceEntityNumber())) {
            srcMainType = EntityMetadataCache.getDataEntityType(getSourceEntityNumber());
        }
        return srcMainType;
    }

    public MainEntityType getTgtMainType() {
        if (tgtMainType == null && StringUtils.isNotBlank(getTargetEntityNumber())) {
            tgtMainType = EntityMetadataCache.getDataEntityType(getTargetEntityNumber());
        }
        return tgtMainType;
    }

    /**
     * 源单的单据类型
     */
    public Map<String, ComboItem> buildSourceBillTypeItems() {
        Map<String, ComboItem> items = new LinkedHashMap<>();
        DynamicObject[] billTypes = BusinessDataServiceHelper.load(BOS_BILLTYPE, "id,name,billformid",
                new QFilter[] { new QFilter("billformid", "=", getSourceEntityNumber()) });
        for (DynamicObject billType : billTypes) {
            String value = String.valueOf(billType.getPkValue());
            items.put(value, new ComboItem(new LocaleString(billType.getString("name")), value));
        }
        return items;
    }
}
