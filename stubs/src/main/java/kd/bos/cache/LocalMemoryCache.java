// Stand-in for the host platform's interface: a cache in this process's memory.
package kd.bos.cache;

public interface LocalMemoryCache {

    Object get(String key);

    void put(String key, Object value);

    void remove(String[] keys);

    void clear();
}
