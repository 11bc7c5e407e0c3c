// Stand-in for the host platform's class: turns a filter condition on an entity into a script and a
// readable description ("金额 大于 10 且 文本 等于 A").
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType mainType;
    private final FilterCondition condition;

    public FilterBuilder(MainEntityType mainType, FilterCondition condition) {
        this.mainType = mainType;
        this.condition = condition;
    }

    public FilterBuilder(FilterBuilderParameter parameter) {
        this(parameter.getMainType(), parameter.getFilterCondition());
    }

    /** [0] the script, [1] the description. */
    public String[] buildFilterScript() {
        StringBuilder script = new StringBuilder();
        StringBuilder desc = new StringBuilder();
        // Rows are joined strictly in order and their left and right brackets are never read,
        // unlike the platform's builder, which groups rows by those brackets; rows A, B (or), C
        // (and) give the script "A OR B AND C" here.
        for (SimpleFilterRow row : condition.getFilterRow()) {
            if (script.length() > 0) {
                boolean or = "1".equals(row.getLogic());
                script.append(or ? " OR " : " AND ");
                desc.append(or ? " 或 " : " 且 ");
            }
            List<String> quoted = new ArrayList<>();
            List<String> plain = new ArrayList<>();
            for (Object v : row.getValue()) {
                quoted.add(v instanceof Number ? v.toString() : "'" + v + "'");
                plain.add(String.valueOf(v));
            }
            String op = row.getCompareType();
            boolean noValue = op.endsWith("null");
            script.append(row.getFieldName()).append(' ').append(op);
            desc.append(caption(row.getFieldName())).append(' ').append(word(op));
            if (!noValue) {
                script.append(' ').append("in".equals(op) ? "(" + String.join(", ", quoted) + ")" : quoted.get(0));
                desc.append(' ').append(String.join("、", plain));
            }
        }
        return new String[] { script.toString(), desc.toString() };
    }

    /** The condition as one filter on the entity's bills (an entry's field is reached through its entry); null without rows. */
    public QFilter getQFilter() {
        QFilter all = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            String op = row.getCompareType();
            String path = row.getFieldName();
            IDataEntityProperty p = mainType.findProperty(path.split("\\.")[0]);
            for (IDataEntityType t = p == null ? null : p.getParent(); t instanceof EntryType; t = t.getParent()) {
                path = t.getName() + "." + path;
            }
            QFilter f = new QFilter(path, op, "in".equals(op) ? row.getValue() : row.getValue().isEmpty() ? null : row.getValue().get(0));
            // Each row is chained onto the filter built so far, so rows A, B (or), C (and) give
            // ((A or B) and C); row brackets are ignored, unlike the platform's builder.
            all = all == null ? f : "1".equals(row.getLogic()) ? all.or(f) : all.and(f);
        }
        return all;
    }

    /** The captions along a field path, e.g. "org.number" gives "组织.编码". */
    private String caption(String path) {
        IDataEntityType type = mainType;
        List<String> parts = new ArrayList<>();
        for (String name : path.split("\\.")) {
            IDataEntityProperty p = type instanceof MainEntityType ? ((MainEntityType) type).findProperty(name)
                    : type == null ? null : type.getProperties().get(name);
            if (p == null) {
                parts.add(name);
                type = null;
                continue;
            }
            parts.add(p.getDisplayName() == null || p.getDisplayName().getLocaleValue() == null ? name
                    : p.getDisplayName().getLocaleValue());
            type = p instanceof DynamicComplexProperty ? ((DynamicComplexProperty) p).getComplexType() : null;
        }
        return String.join(".", parts);
    }

    private static String word(String op) {
        switch (op) {
            case "=":
                return "等于";
            case "!=":
                return "不等于";
            case ">":
                return "大于";
            case ">=":
                return "大于或等于";
            case "<":
                return "小于";
            case "<=":
                return "小于或等于";
            case "like":
                return "包含";
            case "in":
                return "在其中";
            case "is null":
                return "为空";
            case "is not null":
                return "不为空";
            default:
                return op;
        }
    }
}
