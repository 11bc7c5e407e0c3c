// Stand-in for the host platform's class: the temporary file cache: files kept in memory by id, handed out by a URL whose query names the cache (configKey) and the file (id).
package kd.bos.cache.tempfile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCacheDownloadable {
    private static final String CONFIG_KEY = "tempfile";
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Keeps a file and gives its download URL. */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        String id = "tempfile-" + (files.size() + 1);
        try {
            files.put(id, in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "http://localhost/tempfile/download.do?configKey=" + CONFIG_KEY + "&id=" + id;
    }

    /** A kept file, or null. */
    public Content get(String configKey, String id) {
        byte[] bytes = CONFIG_KEY.equals(configKey) ? files.get(id) : null;
        return bytes == null ? null : new Content(bytes);
    }

    public static class Content {
        private final byte[] bytes;

        Content(byte[] bytes) {
            this.bytes = bytes;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(bytes);
        }
    }
}
