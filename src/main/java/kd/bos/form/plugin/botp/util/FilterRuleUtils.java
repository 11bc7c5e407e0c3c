/*
 * Narrows the convertible bills of a push to the rules whose run condition at least one selected source
 * bill meets; a rule without a run condition always stays. Bills left without rules are dropped. The bills
 * returned are new objects, so the parameter's list is never changed.
 */
package kd.bos.form.plugin.botp.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class FilterRuleUtils {

    /**
     * Returns an empty list for a null bill list. Otherwise opParameter must name the source
     * entity and carry the selected rows.
     */
    public List<ConvertBill> getFilterBills(List<ConvertBill> bills, ConvertOpParameter opParameter) {
        List<ConvertBill> filterBills = new ArrayList<>();
        if (bills == null) {
            return filterBills;
        }
        MainEntityType srcType = EntityMetadataCache.getDataEntityType(opParameter.getEntityNumber());
        // The filter on the selected rows' primary keys is built once and reused for every rule
        // check, so each check looks only at the bills the user picked.
        QFilter selectedFilter = new QFilter(srcType.getPrimaryKey().getName(), "in",
                opParameter.getSelectedRows().getPrimaryKeyValues());
        for (ConvertBill bill : bills) {
            // Each kept bill is a copy with its number, name and third system but an empty rule
            // list. Rules are added to the copy, and the input bill is never touched.
            ConvertBill filterBill = new ConvertBill(bill.getEntityNumber());
            filterBill.setEntityName(bill.getEntityName());
            filterBill.setThirdSystem(bill.getThirdSystem());
            for (ConvertOpRule rule : bill.getRules()) {
                // Rules are checked one at a time in input order, so the kept rules keep their
                // order. Each check costs one metadata load and, when a condition exists, one
                // query.
                if (meetRunCondition(rule.getRuleId(), srcType, selectedFilter)) {
                    filterBill.getRules().add(rule);
                }
            }
            // A bill whose rules all failed their run conditions is left out entirely.
            if (!filterBill.getRules().isEmpty()) {
                filterBills.add(filterBill);
            }
        }
        return filterBills;
    }

    private boolean meetRunCondition(String ruleId, MainEntityType srcType, QFilter selectedFilter) {
        ConvertRuleMetadata meta = ConvertMetaServiceHelper.loadMeta(ruleId, false);
        CRCondition runCondition = meta == null ? null : meta.getRuleElement().getRunCondition();
        FilterCondition condition = runCondition == null ? null : runCondition.getFilterCondition();
        // If the rule's metadata cannot be loaded, it has no run condition, or its condition has
        // no filter rows, the rule counts as met.
        if (condition == null || condition.getFilterRow().isEmpty()) {
            return true;
        }
        QFilter filter = new FilterBuilder(srcType, condition).getQFilter();
        // Only the primary key field is loaded, with the selected-rows filter and the run
        // condition both applied. The rule passes when at least one selected source bill matches.
        DynamicObject[] srcBills = BusinessDataServiceHelper.load(srcType.getName(), srcType.getPrimaryKey().getName(),
                new QFilter[] { selectedFilter, filter });
        return srcBills.length > 0;
    }
}
