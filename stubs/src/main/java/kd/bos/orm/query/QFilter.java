// Stand-in for the host platform's class: a filter "property compare value", joined with and/or, evaluated on rows.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    /** This filter split into the filters that are joined by "and" (an "or" part keeps its filter whole). */
    public QFilter[] recombine() {
        if (!ors.isEmpty()) {
            return new QFilter[] { this };
        }
        List<QFilter> list = new ArrayList<>();
        list.add(new QFilter(property, cp, value));
        for (QFilter f : ands) {
            list.addAll(Arrays.asList(f.recombine()));
        }
        return list.toArray(new QFilter[0]);
    }

    /** Whether every filter holds for a row; null or empty filters hold. */
    public static boolean test(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean test(DynamicObject row) {
        boolean ok = holds(row);
        for (QFilter f : ands) {
            ok = ok && f.test(row);
        }
        for (QFilter f : ors) {
            ok = ok || f.test(row);
        }
        return ok;
    }

    private boolean holds(DynamicObject row) {
        if ("1".equals(property) && "=".equals(cp)) {
            return Integer.valueOf(1).equals(value) || "1".equals(String.valueOf(value));
        }
        List<Object> actuals = new ArrayList<>();
        collect(row, property.split("\\."), 0, actuals);
        for (Object actual : actuals) {
            if (compare(actual)) {
                return true;
            }
        }
        return false;
    }

    /** The values at a dotted path; an entry on the way gives one value per row. */
    private static void collect(Object cur, String[] parts, int i, List<Object> out) {
        if (i == parts.length) {
            out.add(cur instanceof DynamicObject ? ((DynamicObject) cur).getPkValue() : cur);
            return;
        }
        if (cur instanceof DynamicObjectCollection) {
            if (((DynamicObjectCollection) cur).isEmpty()) {
                out.add(null);
            }
            for (DynamicObject r : (DynamicObjectCollection) cur) {
                collect(r, parts, i, out);
            }
            return;
        }
        if (!(cur instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject d = (DynamicObject) cur;
        if (!d.containsProperty(parts[i])) {
            out.add(null);
            return;
        }
        collect(d.get(parts[i]), parts, i + 1, out);
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return contains(value, actual);
            case "not in":
                return !contains(value, actual);
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            case "like":
                return actual != null && actual.toString()
                        .matches(value.toString().replace("%", ".*").replace("_", "."));
            case "ftlike":
                return actual != null && actual.toString().contains(value.toString());
            case ">":
                return order(actual, value) > 0;
            case ">=":
                return order(actual, value) >= 0;
            case "<":
                return order(actual, value) < 0;
            case "<=":
                return order(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("compare type not known: " + cp);
        }
    }

    private static boolean contains(Object values, Object actual) {
        Collection<?> c = values instanceof Collection ? (Collection<?>) values
                : values instanceof Object[] ? Arrays.asList((Object[]) values) : Arrays.asList(values);
        for (Object v : c) {
            if (same(actual, v)) {
                return true;
            }
        }
        return false;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number || a instanceof BigDecimal || b instanceof BigDecimal) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        if (a instanceof Number || b instanceof Number) {
            return a.toString().equals(b.toString());
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.valueOf(a.toString().replace("1", "true")).equals(Boolean.valueOf(b.toString().replace("1", "true")));
        }
        return a.toString().equals(b.toString());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int order(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        try {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        } catch (NumberFormatException e) {
            return ((Comparable) a.toString()).compareTo(b.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp).append(' ');
        sb.append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        for (QFilter f : ands) {
            sb.append(" and (").append(f).append(')');
        }
        for (QFilter f : ors) {
            sb.append(" or (").append(f).append(')');
        }
        return sb.toString();
    }
}
