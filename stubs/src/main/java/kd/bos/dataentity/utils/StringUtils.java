// Stand-in for the host platform's class: string checks used by the plug-ins.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(Object s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i] == null ? "" : items[i]);
        }
        return sb.toString();
    }

    public static String[] split(String s, String separator) {
        if (s == null) {
            return null;
        }
        return org.apache.commons.lang3.StringUtils.split(s, separator);
    }
}
