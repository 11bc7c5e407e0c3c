// Stand-in for the host platform's class: returns the given text, formatted with its arguments.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args != null && args.length > 0) {
            return String.format(text, args);
        }
        return text;
    }

    public static String getLocaleString(String text, String key, String project) {
        return text;
    }
}
