// Stand-in for the host platform's interface: string values kept for one page.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void put(Map<String, String> values);

    void remove(String key);

    Map<String, String> getAll();

    /** Sends the changed values to the client at once. */
    default void saveChanges() {
    }
}
