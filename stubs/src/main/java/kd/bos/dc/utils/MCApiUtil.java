// Stand-in for the host platform's class: posts a JSON request to a management-center service over HTTP.
package kd.bos.dc.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class MCApiUtil {

    public static String callMcApiService(String url, String contentType, Map<String, String> header,
            Map<String, Object> params) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setConnectTimeout(5000);
        con.setReadTimeout(5000);
        con.setRequestProperty("Content-Type", contentType);
        if (header != null) {
            for (Map.Entry<String, String> h : header.entrySet()) {
                con.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        try (OutputStream out = con.getOutputStream()) {
            out.write(JSON.toJSONString(params).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            con.disconnect();
        }
    }
}
