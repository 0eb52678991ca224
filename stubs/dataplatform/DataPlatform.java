/*
 * Stand-in for the data platform that the export tool queries: a small server on loopback, written
 * from its callers here (DpUtil, NormalTable, InfoCode, ObjInfos), for the tests and for trying the
 * program on this machine. It is not the real data platform.
 */
package dataplatform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import utils.ConfigUtil;

public class DataPlatform {

    /**
     * Serves POST /dao/<database>/<table>/<queryType> from <dataDir>/<database>/<table>.json, one
     * JSON object a line, read on each request. Port 0 takes a free port.
     */
    public static HttpServer start(int port, String dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/dao/", exchange -> {
            // "", "dao", database, table, queryType
            String[] parts = exchange.getRequestURI().getPath().split("/");
            JSONObject body = JSON.parseObject(exchange.getRequestBody(), StandardCharsets.UTF_8, JSONObject.class);
            JSONArray criterias;
            if ("combine_select".equals(parts[4])) {
                criterias = body.getJSONArray("Criterias");
            } else if ("select".equals(parts[4])) {
                criterias = new JSONArray();
                criterias.add(body.getJSONObject("Criteria"));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            JSONArray content = new JSONArray();
            File file = new File(dataDir, parts[2] + "/" + parts[3] + ".json");
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    JSONObject row = line.trim().isEmpty() ? null : JSON.parseObject(line);
                    if (row != null && matchesAny(row, criterias)) {
                        content.add(row);
                    }
                }
            }
            JSONObject result = new JSONObject();
            result.put("Content", content);
            byte[] bytes = result.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    private static boolean matchesAny(JSONObject row, JSONArray criterias) {
        for (int i = 0; i < criterias.size(); i++) {
            if (matches(row, criterias.getJSONObject(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each key must match: null matches a null or missing field, {"in": [...]} a field equal to one
     * of the list, any other value an equal field.
     */
    private static boolean matches(JSONObject row, JSONObject criteria) {
        for (Map.Entry<String, Object> entry : criteria.entrySet()) {
            Object want = entry.getValue();
            Object have = row.get(entry.getKey());
            boolean ok = want == null ? have == null
                : want instanceof JSONObject ? ((JSONObject) want).getJSONArray("in").contains(have)
                : want.equals(have);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Arguments: [port [dataDir]], by default the port of dataPlatform.baseUrl in config.properties
     * and stubs/data.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
            : URI.create(ConfigUtil.getProperty("dataPlatform.baseUrl")).getPort();
        String dataDir = args.length > 1 ? args[1] : "stubs/data";
        start(port, dataDir);
        System.out.println("data platform stand-in on http://localhost:" + port + " serving " + dataDir);
    }
}
