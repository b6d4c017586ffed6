/*
 * Runs DzHttpUtil against a JDK HttpServer on loopback that echoes the method, the path with its
 * query, and the request body back as the response. Paths starting with /missing answer 404, and
 * paths starting with /drop break off a chunked response before its end. Blocking calls are
 * checked directly; async calls deliver their listener callbacks through the main looper, which
 * the test pumps while polling for results.
 */
package com.syrovia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HTTP against a server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DzHttpUtilTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back for base below; a backlog of 0 uses
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().toString();
                String sent = DzHttpUtil.readString(exchange.getRequestBody());
                // trim drops the trailing space when no body was sent, so a bare GET of /async
                // echoes as "GET /async".
                byte[] body = (exchange.getRequestMethod() + " " + path + " " + sent).trim().getBytes("UTF-8");
                // A length of 0 makes HttpServer send a chunked body, so the /drop response can be
                // cut off before its closing chunk.
                exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, path.startsWith("/drop") ? 0 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                // A dropped connection ends the chunked body before its last chunk.
                if (path.startsWith("/drop")) {
                    out.flush();
                    throw new IOException("dropped");
                }
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops at once, with no wait for open exchanges, so each test gets a fresh server.
        server.stop(0);
    }

    @Test
    public void aStatusOtherThan200RaisesItsCode() throws IOException {
        try {
            DzHttpUtil.sendGetRequest(base + "/missing", null);
            fail("no DzException");
        } catch (DzException e) {
            assertEquals(404, e.getStatusCode());
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so the encoded parameters come out in the fixed order
     * the expected strings assume.
     */
    static Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("name", "DP30 label");
        params.put("n", "1");
        return params;
    }

    @Test
    public void getAndPostCarryTheirParameters() throws Exception {
        // The space in the value is form-encoded as +. When the URL already has a query, the
        // parameters follow it after &, and a POST sends them as the body instead.
        assertEquals("GET /p?name=DP30+label&n=1",
                DzHttpUtil.readString(DzHttpUtil.sendGetRequest(base + "/p", params())));
        assertEquals("GET /p?a=0&name=DP30+label&n=1",
                DzHttpUtil.readString(DzHttpUtil.sendGetRequest(base + "/p?a=0", params())));
        assertEquals("POST /form name=DP30+label&n=1",
                DzHttpUtil.readString(DzHttpUtil.sendPostRequest(base + "/form", params())));
    }

    static DzHttpUtil.RequestListener listener(final StringBuilder result) {
        return new DzHttpUtil.RequestListener() {
            @Override
            public void onSuccess(String json) {
                result.append("ok ").append(json);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                result.append("failed ").append(errorCode);
            }
        };
    }

    @Test
    public void asyncRequestsAnswerOnTheCallersLooper() throws Exception {
        StringBuilder ok = new StringBuilder(), missing = new StringBuilder(), dropped = new StringBuilder();
        DzHttpUtil.asyncRequest(base + "/async", listener(ok));
        DzHttpUtil.asyncRequest(base + "/missing", DzHttpUtil.HTTPMETHOD_POST, params(), listener(missing));
        DzHttpUtil.asyncRequest(base + "/drop", listener(dropped));
        // Polls up to 250 times, 20 ms apart, about 5 s in all, idling the main looper each time
        // so callbacks posted from the request threads run on it.
        for (int i = 0; i < 250 && (ok.length() == 0 || missing.length() == 0 || dropped.length() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ok GET /async", ok.toString());
        assertEquals("failed 404", missing.toString());
        // A dropped connection has no HTTP status to report, so the failure code is 0, while the
        // 404 arrives as its status code.
        assertEquals("failed 0", dropped.toString());
    }
}
