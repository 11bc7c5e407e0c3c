// Part of the host example: a small stand-in for the management-center server, on 127.0.0.1 at a free
// port. GetDbInstanceListService answers the database instances that the scenario's "mc" data lists for
// the posted dataCenterId ({"dataCenters": {accountId: [{number, name}]}}).
package host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

public class McServer {
    private static HttpServer server;

    /** Starts the server if the scenario has "mc" data, and points mc.server.url at it. */
    public static synchronized void start(JSONObject mc) throws IOException {
        stop();
        if (mc == null) {
            System.clearProperty("mc.server.url");
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/kapi/app/mc/GetDbInstanceListService", exchange -> {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            String dataCenterId = request == null ? null : request.getString("dataCenterId");
            JSONObject centers = mc.getJSONObject("dataCenters");
            JSONArray instances = centers == null || dataCenterId == null ? null : centers.getJSONArray(dataCenterId);
            JSONObject answer = new JSONObject();
            answer.put("errorcode", instances == null ? 404 : 100);
            answer.put("data", instances == null ? new JSONArray() : instances);
            byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("mc.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
