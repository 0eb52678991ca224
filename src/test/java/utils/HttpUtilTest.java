/*
 * Tests HttpUtil against a loopback HttpServer started once for the class. The server echoes the
 * raw query and the request body as "<query>|<body>", so each assertion shows exactly what
 * HttpUtil sent. Status depends only on the path, which lets the tests see how non-200 replies and
 * refused connections are handled.
 */
package utils;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HttpUtilTest {
    private static HttpServer server;
    private static String base;

    /**
     * A loopback server that answers "<query>|<body>", with 200 on /echo and 404 elsewhere.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 takes a free port and the server listens on loopback only.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[1024];
            // Reads the whole body until read reports no more bytes, so a GET yields an empty body
            // part.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // getRawQuery is null when the URL has no query, which gives the "null|" seen in the
            // 404 case.
            byte[] reply = (exchange.getRequestURI().getRawQuery() + "|" + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
            // The body is sent on 404 too, so a failed result still carries content.
            exchange.sendResponseHeaders("/echo".equals(exchange.getRequestURI().getPath()) ? 200 : 404, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void parseUrlAddsTheQueryAndEncodesItsKeysAndValues() {
        // A query is joined with "?" or with "&" when the URL already has one, and a null query
        // leaves the URL unchanged.
        assertEquals("http://h/p?a=1", HttpUtil.parseUrl("http://h/p", "a=1", false));
        assertEquals("http://h/p?x=1&a=1", HttpUtil.parseUrl("http://h/p?x=1", "a=1", false));
        assertEquals("http://h/p", HttpUtil.parseUrl("http://h/p", (String) null, false));
        // With encoding on, keys and values are form-encoded (space to "+", "/" to "%2F"), while
        // the path and the "=" and "&" separators stay as given.
        assertEquals("http://h/a b?q=a+b&r=%2F", HttpUtil.parseUrl("http://h/a b", "q=a b&r=/", true));
    }

    @Test
    public void getSendsTheParametersAndReturnsTheBody() {
        // LinkedHashMap keeps insertion order, so the query string is predictable.
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("a", 1);
        param.put("b", "x");
        assertEquals("a=1&b=x|", HttpUtil.get(base + "/echo", param));
        param.put("c", "y z");
        // The extra true encodes "y z" as "y+z".
        assertEquals("a=1&b=x&c=y+z|", HttpUtil.get(base + "/echo", param, true));
    }

    @Test
    public void postJsonSendsAStringAsIsAndSerializesOtherBodies() {
        // The empty part before the bar means the request reached the server with an empty query,
        // not a missing one.
        assertEquals("|{ \"k\" : 1 }", HttpUtil.postJson(base + "/echo", null, "{ \"k\" : 1 }"));
        JSONObject body = new JSONObject();
        body.put("k", 1);
        // A non-string body is serialized compactly, without the spaces of the string above.
        assertEquals("|{\"k\":1}", HttpUtil.postJson(base + "/echo", null, body, 1000));
    }

    @Test
    public void onlyA200IsSuccessAndOtherStatusesAreReturnedNotThrown() {
        assertTrue(HttpUtil.sendGet(base + "/echo", null, false, 1000).success());
        // A 404 comes back as a result instead of an exception.
        HttpUtil.HttpResult missing = HttpUtil.post(base + "/missing", "{}", 0);
        assertEquals(Integer.valueOf(404), missing.getStatus());
        assertEquals("null|{}", missing.getContent());
        assertFalse(missing.success());
    }

    @Test(expected = RuntimeException.class)
    public void aRefusedConnectionThrowsRuntimeException() throws IOException {
        // Binds a free port and closes the socket at once, so nothing listens there and the
        // connection is refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        HttpUtil.get("http://localhost:" + port + "/", 0);
    }
}
