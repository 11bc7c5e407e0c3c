// Stand-in for the host platform's class: settings of a cache: timeout (seconds) and size;
// the stand-in's local cache neither expires nor evicts, so it takes them and keeps none.
package kd.bos.cache;

public class CacheConfigInfo {
    public void setTimeout(int timeout) {
    }

    public void setMaxMemSize(int maxMemSize) {
    }
}
