// Stand-in for the host platform's class: the conversion engine: builds target bills from the selected source rows by a rule's field mapping (source field, constant, simple formula), stores the pushed bills its rule saves, draws into an open bill, leaves the links pending on the targets (host.Links), and offers target orgs and the draw filter.
package kd.bos.servicehelper.botp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Converts;
import host.Links;
import host.Platform;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertArgs;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.orm.query.QFilter;

public class ConvertServiceHelper {

    /**
     * Pushes the selected rows: one target bill per source bill, by the chosen rule or else the first of the
     * candidate rules whose run condition the bill meets. A target is stored when the args and the rule both
     * save; otherwise it waits unsaved under a cache page id.
     */
    public static ConvertOperationResult push(PushArgs args) {
        long start = System.currentTimeMillis();
        ConvertOperationResult result = start(args);
        MainEntityType tgtType = Platform.entity(args.getTargetEntityNumber());
        List<DynamicObject> unsaved = new ArrayList<>();
        for (Map.Entry<Object, List<ListSelectedRow>> bill : byBill(args).entrySet()) {
            DynamicObject src = Platform.find(args.getSourceEntityNumber(), bill.getKey());
            ConvertRuleElement rule = check(args, bill.getKey(), src, result);
            if (rule == null) {
                continue;
            }
            DynamicObject target = new DynamicObject(tgtType);
            String status = Converts.statusField(tgtType);
            if (status != null) {
                target.set(status, "A");
            }
            convert(rule, src, bill.getValue(), "true".equals(args.getCustomParams().get("botp_pushByBill")), target, true);
            String org = Converts.orgField(tgtType);
            if (args.getDefOrgId() != null && org != null) {
                target.set(org, Platform.convertValue(tgtType.findProperty(org), args.getDefOrgId()));
            }
            if (args.isAutoSave() && rule.isAutoSave()) {
                Platform.save(target);
                result.getTargetBillIds().add(target.getPkValue());
            } else {
                result.getCachePageIds().add(Converts.cacheTarget(target));
                unsaved.add(target);
            }
        }
        result.setTargetDataObjects(unsaved);
        return finish(result, start);
    }

    /** What a draw may pick: the rule's data range as the list filter, the source entry to pick rows of. */
    public static ConvertOperationResult beforeDraw(BeforeDrawArgs args) {
        BeforeDrawOpResult result = new BeforeDrawOpResult();
        result.setSourceEntityNumber(args.getSourceEntityNumber());
        result.setTargetEntityNumber(args.getTargetEntityNumber());
        ConvertRuleMetadata meta = host.Rules.loadConvert(args.getRuleId());
        if (meta == null) {
            result.setMessage("请选择转换规则。");
            return result;
        }
        ConvertRuleElement rule = meta.getRuleElement();
        QFilter filter = filter(rule.getFilterPolicy().getCondition() == null ? null
                : rule.getFilterPolicy().getCondition().getFilterCondition(), args.getSourceEntityNumber());
        result.setDrawFilter(filter == null ? null : SerializationUtils.serializeToBase64(filter));
        result.setDrawSourceLayout(rule.getLinkEntityPolicy().getSourceLayout());
        if (rule.getLinkEntityPolicy().getSourceEntryKey() != null) {
            result.getDrawSelectedEntity().add(rule.getLinkEntityPolicy().getSourceEntryKey());
        }
        result.setSuccess(true);
        return result;
    }

    /**
     * Draws the picked rows into the open target bill of the args' page: a copy of its data with the mapped
     * entry rows added (the entries to clear emptied first). The source bills stay locked for the target page
     * when the args ask for the data mutex.
     */
    public static ConvertOperationResult draw(DrawArgs args) {
        long start = System.currentTimeMillis();
        ConvertOperationResult result = start(args);
        DynamicObject target = copy(host.Forms.page(args.getTargetPageId()).getModel().getDataEntity());
        for (String entry : args.getClearEntrys()) {
            target.getDynamicObjectCollection(entry).clear();
        }
        Set<Object> locks = new LinkedHashSet<>();
        for (Map.Entry<Object, List<ListSelectedRow>> bill : byBill(args).entrySet()) {
            DynamicObject src = Platform.find(args.getSourceEntityNumber(), bill.getKey());
            ConvertRuleElement rule = check(args, bill.getKey(), src, result);
            if (rule != null) {
                convert(rule, src, bill.getValue(), "true".equals(args.getCustomParams().get("botp_pushByBill")), target, false);
                locks.add(src.getPkValue());
            }
        }
        if ("true".equals(args.getCustomParams().get("botp_requiredatamutex"))) {
            Converts.lock(args.getSourceEntityNumber(), locks);
            result.getDataMutexSrcBillIds().addAll(locks);
        }
        result.getCachePageIds().add(args.getTargetPageId());
        List<DynamicObject> targets = new ArrayList<>();
        targets.add(target);
        result.setTargetDataObjects(targets);
        return finish(result, start);
    }

    /** The orgs a push may make its targets in: the main orgs of the selected source bills. */
    public static GetTargetOptionalOrgsResult getTargetOptionalOrgs(GetTargetOptionalOrgsArgs args) {
        GetTargetOptionalOrgsResult result = new GetTargetOptionalOrgsResult();
        String srcOrg = Converts.orgField(Platform.entity(args.getSourceEntityNumber()));
        result.setHasMainOrg(Converts.orgField(Platform.entity(args.getTargetEntityNumber())) != null);
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject bill = Platform.find(args.getSourceEntityNumber(), row.getPrimaryKeyValue());
            DynamicObject org = bill == null || srcOrg == null ? null : bill.getDynamicObject(srcOrg);
            if (org != null && !result.getOrgIds().contains(org.getLong("id"))) {
                result.getOrgIds().add(org.getLong("id"));
            }
        }
        result.setShowTargetOrgCombo(!result.getOrgIds().isEmpty());
        result.setSuccess(true);
        return result;
    }

    /** Lets go of the source bills a draw locked. */
    public static void releaseDataMutex(String entityNumber, Collection<?> billIds) {
        Converts.unlock(entityNumber, billIds);
    }

    private static ConvertOperationResult start(ConvertArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        result.setSourceEntityNumber(args.getSourceEntityNumber());
        result.setTargetEntityNumber(args.getTargetEntityNumber());
        return result;
    }

    /** Successful when every source bill converted fully. */
    private static ConvertOperationResult finish(ConvertOperationResult result, long start) {
        result.setRunSecond((System.currentTimeMillis() - start) / 1000);
        result.setSuccess(!result.getBillReports().isEmpty()
                && result.getBillReports().stream().allMatch(SourceBillReport::isFullSuccess));
        return result;
    }

    /** The selected rows by source bill, in the order picked. */
    private static Map<Object, List<ListSelectedRow>> byBill(ConvertArgs args) {
        Map<Object, List<ListSelectedRow>> bills = new LinkedHashMap<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            Object pk = row.getPrimaryKeyValue() instanceof Number ? (Object) ((Number) row.getPrimaryKeyValue()).longValue()
                    : row.getPrimaryKeyValue();
            bills.computeIfAbsent(pk, k -> new ArrayList<>()).add(row);
        }
        return bills;
    }

    /** Reports a source bill; gives the rule that converts it, or null with the reason. */
    private static ConvertRuleElement check(ConvertArgs args, Object billId, DynamicObject src,
            ConvertOperationResult result) {
        SourceBillReport report = new SourceBillReport();
        report.setBillId(billId);
        result.getBillReports().add(report);
        ConvertRuleElement rule = null;
        if (src == null) {
            report.setMessage("源单不存在。");
        } else if (Converts.isLocked(args.getSourceEntityNumber(), billId)) {
            report.setMessage("源单正被其他单据选单，已锁定。");
        } else {
            report.setBillNo(src.getString(((BillEntityType) src.getDataEntityType()).getBillNo()));
            List<String> ids = new ArrayList<>(args.getRuleIds());
            if (args.getRuleId() != null) {
                ids.clear();
                ids.add(args.getRuleId());
            }
            for (String id : ids) {
                ConvertRuleMetadata meta = host.Rules.loadConvert(id);
                QFilter condition = meta == null ? null : filter(meta.getRuleElement().getRunCondition() == null ? null
                        : meta.getRuleElement().getRunCondition().getFilterCondition(), args.getSourceEntityNumber());
                if (meta != null && meta.getRuleElement().isEnabled() && (condition == null || condition.test(src))) {
                    rule = meta.getRuleElement();
                    break;
                }
            }
            report.setMessage(rule == null ? "没有源单满足条件的转换规则。" : null);
        }
        report.setFullSuccess(rule != null);
        return rule;
    }

    private static QFilter filter(FilterCondition condition, String entityNumber) {
        return condition == null ? null : new FilterBuilder(Platform.entity(entityNumber), condition).getQFilter();
    }

    /**
     * Maps one source bill into the target: header fields once (a push only), then one target entry row per
     * source row: the selected entry rows (all of them for a whole bill), or the bill itself when the rule
     * maps no source entry. Each target row gets a pending link to its source row.
     */
    private static void convert(ConvertRuleElement rule, DynamicObject src, List<ListSelectedRow> selected,
            boolean wholeBill, DynamicObject target, boolean headers) {
        MainEntityType tgtType = (MainEntityType) target.getDataEntityType();
        String srcEntry = entry(rule.getLinkEntityPolicy().getSourceEntryKey(), src.getDataEntityType(), rule, false);
        String tgtEntry = entry(rule.getLinkEntityPolicy().getTargetEntryKey(), tgtType, rule, true);
        List<DynamicObject> rows = new ArrayList<>();
        for (ListSelectedRow picked : selected) {
            if (srcEntry == null) {
                rows.add(src);
                continue;
            }
            for (DynamicObject row : src.getDynamicObjectCollection(srcEntry)) {
                Object pk = picked.getEntryPrimaryKeyValue();
                if (wholeBill || pk == null || String.valueOf(pk).equals(String.valueOf(row.getPkValue()))) {
                    rows.add(row);
                }
            }
        }
        for (FieldMapItem item : rule.getFieldMapPolicy().getFieldMaps()) {
            IDataEntityProperty p = tgtType.findProperty(item.getTargetFieldKey());
            if (headers && p != null && p.getParent() == tgtType) {
                target.set(p.getName(), Platform.convertValue(p, value(item, src, rows.isEmpty() ? src : rows.get(0))));
            }
        }
        for (DynamicObject row : rows) {
            DynamicObject tgtRow = target;
            if (tgtEntry != null) {
                tgtRow = target.getDynamicObjectCollection(tgtEntry).addNew();
                for (FieldMapItem item : rule.getFieldMapPolicy().getFieldMaps()) {
                    IDataEntityProperty p = tgtType.findProperty(item.getTargetFieldKey());
                    if (p != null && p.getParent() == tgtRow.getDataEntityType()) {
                        tgtRow.set(p.getName(), Platform.convertValue(p, value(item, src, row)));
                    }
                }
            }
            Links.Link link = new Links.Link();
            link.sTableId = tableId(src, row);
            link.sBillId = src.getPkValue();
            link.sId = row.getPkValue();
            link.tTableId = tableId(target, tgtRow);
            link.ruleId = rule.getId();
            Links.pending(target, tgtRow, link);
        }
    }

    /** The entry a rule links on one side: the one named, else the entry of the first mapped field in one. */
    private static String entry(String named, Object type, ConvertRuleElement rule, boolean target) {
        if (named != null && !named.isEmpty()) {
            return named;
        }
        for (FieldMapItem item : rule.getFieldMapPolicy().getFieldMaps()) {
            String key = target ? item.getTargetFieldKey() : item.getSourceFieldKey();
            IDataEntityProperty p = key == null ? null : ((MainEntityType) type).findProperty(key.split("\\.")[0]);
            if (p != null && p.getParent() instanceof EntryType
                    && (target || item.getConvertType() == kd.bos.entity.botp.FieldConvertType.SourceField)) {
                return p.getParent().getName();
            }
        }
        return null;
    }

    private static long tableId(DynamicObject bill, DynamicObject row) {
        TableDefine define = ConvertMetaServiceHelper.loadTableDefine(bill.getDataEntityType().getName(),
                row.getDataEntityType().getName());
        return define == null ? 0L : define.getTableId();
    }

    /** A target field's value: a source field (of the row, else of the bill), a constant, or a formula. */
    private static Object value(FieldMapItem item, DynamicObject src, DynamicObject row) {
        String expr = item.getFormula() == null ? "" : item.getFormula().getExpression();
        switch (item.getConvertType()) {
            case SourceField:
                return field(item.getSourceFieldKey(), src, row);
            case CONSTANT:
                return expr.matches("^(['\"]).*\\1$") ? expr.substring(1, expr.length() - 1) : expr.trim();
            case Formula:
                return sum(expr, new int[] { 0 }, src, row);
            default:
                return null;
        }
    }

    private static Object field(String key, DynamicObject src, DynamicObject row) {
        return row != src && row.getDataEntityType().getProperties().containsKey(key.split("\\.")[0])
                ? Platform.path(row, key) : Platform.path(src, key);
    }

    // A formula: fields, numbers and quoted text joined by + - * / with brackets; "+" joins text.
    private static Object sum(String e, int[] at, DynamicObject src, DynamicObject row) {
        Object left = product(e, at, src, row);
        for (char op = peek(e, at); op == '+' || op == '-'; op = peek(e, at)) {
            at[0]++;
            Object right = product(e, at, src, row);
            left = op == '+' && (left instanceof String || right instanceof String)
                    ? String.valueOf(left) + right : arith(left, right, op);
        }
        return left;
    }

    private static Object product(String e, int[] at, DynamicObject src, DynamicObject row) {
        Object left = term(e, at, src, row);
        for (char op = peek(e, at); op == '*' || op == '/'; op = peek(e, at)) {
            at[0]++;
            left = arith(left, term(e, at, src, row), op);
        }
        return left;
    }

    private static Object term(String e, int[] at, DynamicObject src, DynamicObject row) {
        char c = peek(e, at);
        int begin = at[0];
        if (c == '(') {
            at[0]++;
            Object v = sum(e, at, src, row);
            peek(e, at);
            at[0]++;
            return v;
        }
        if (c == '\'' || c == '"') {
            int end = e.indexOf(c, begin + 1);
            at[0] = end + 1;
            return e.substring(begin + 1, end);
        }
        if (c == '-') {
            at[0]++;
            return arith(null, term(e, at, src, row), '-');
        }
        while (at[0] < e.length() && (Character.isLetterOrDigit(e.charAt(at[0])) || ".$_".indexOf(e.charAt(at[0])) >= 0)) {
            at[0]++;
        }
        String token = e.substring(begin, at[0]);
        return token.matches("[0-9.]+") ? new BigDecimal(token) : field(token, src, row);
    }

    private static char peek(String e, int[] at) {
        while (at[0] < e.length() && e.charAt(at[0]) == ' ') {
            at[0]++;
        }
        return at[0] < e.length() ? e.charAt(at[0]) : 0;
    }

    private static BigDecimal arith(Object a, Object b, char op) {
        BigDecimal x = a == null ? BigDecimal.ZERO : new BigDecimal(a.toString());
        BigDecimal y = b == null ? BigDecimal.ZERO : new BigDecimal(b.toString());
        switch (op) {
            case '+':
                return x.add(y);
            case '-':
                return x.subtract(y);
            case '*':
                return x.multiply(y);
            default:
                return x.divide(y, 10, RoundingMode.HALF_UP).stripTrailingZeros();
        }
    }

    /** A copy of a bill whose entries are new lists (of the same rows), so rows added to it stay its own. */
    private static DynamicObject copy(DynamicObject bill) {
        DynamicObject copy = new DynamicObject(bill.getDataEntityType());
        copy.getValues().putAll(bill.getValues());
        for (IDataEntityProperty p : bill.getDataEntityType().getProperties()) {
            if (p instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) p).getItemType() instanceof EntryType) {
                DynamicObjectCollection rows = new DynamicObjectCollection(
                        ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType(), copy);
                rows.addAll(bill.getDynamicObjectCollection(p.getName()));
                copy.set(p.getName(), rows);
            }
        }
        return copy;
    }
}
