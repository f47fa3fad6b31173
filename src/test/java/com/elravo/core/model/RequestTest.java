/*
 * Runs Request.fetch end to end against an HTTP server on a free loopback port in the same
 * process. The server records the method, the path with its query, the X-Test header and the body
 * into seen, then replies with the status and answer the test set beforehand. EchoRequest adds one
 * query, one header and one form field and parses a code, msg and value envelope. Each test can
 * therefore check both what went over the wire and how errors are mapped.
 */
package com.elravo.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RequestTest {

    private HttpServer server;
    /**
     * Written on the server's thread and read by the test after fetch returns. It holds only the
     * last request.
     */
    private String seen;
    private int status;
    private String answer;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which base() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads the whole request body before replying.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Test") + " " + body;
            byte[] out = answer.getBytes("UTF-8");
            // Status and answer must be set before a request. The length sent is the exact byte
            // count of the answer.
            exchange.sendResponseHeaders(status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Reads the server's envelope the way the SDK's requests do: a non-zero code is an error. */
    private static class EchoRequest extends Request<String> {
        final String url;
        final UrlMethod method;

        EchoRequest(String url, UrlMethod method) {
            this.url = url;
            this.method = method;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public UrlMethod getMethod() {
            return method;
        }

        @Override
        public HashMap<String, String> createHeaders() {
            // Starts from the base headers, so the SDK's defaults stay and X-Test is added on top.
            HashMap<String, String> headers = super.createHeaders();
            headers.put("X-Test", "h");
            return headers;
        }

        @Override
        public ArrayList<KeyValuePair> createQueries() {
            ArrayList<KeyValuePair> queries = super.createQueries();
            // The space in "g 1" shows the query encoding: it arrives as "g+1".
            queries.add(new KeyValuePair("game_id", "g 1"));
            return queries;
        }

        @Override
        public ArrayList<KeyValuePair> createData() {
            ArrayList<KeyValuePair> data = super.createData();
            // The ampersand shows the form encoding: it arrives as "%26", so it is not read as a
            // field separator.
            data.add(new KeyValuePair("account", "a&b"));
            return data;
        }

        @Override
        public String parseResponse(UrlResponse response) {
            JSONObject json;
            try {
                json = new JSONObject(new String(response.content, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                // A body that is not JSON becomes an ApiCallException with a default ApiError.
                throw new ApiCallException(new ApiError());
            }
            // A missing code counts as 0, which means success.
            int code = json.optInt("code", 0);
            if (code != 0) {
                // ServerCode maps the server's code to the SDK's error code, and the raw code and
                // msg are kept beside it.
                throw new ApiCallException(new ApiError(ServerCode.covertApiErrorCode(code),
                        json.optString("msg"), code));
            }
            return json.optString("value");
        }
    }

    private String base() {
        // Read after start, so the port is the one the system picked.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/x";
    }

    @Test
    public void postSendsQueriesInTheUrlAndDataAsFormBodyAndGetPutsBothInTheUrl() {
        status = 200;
        answer = "{\"value\":\"done\"}";

        assertEquals("done", new EchoRequest(base(), UrlMethod.POST).fetch());
        // POST keeps the query in the URL and sends the data as the form body "account=a%26b".
        assertEquals("POST /api/x?game_id=g+1 h account=a%26b", seen);

        assertEquals("done", new EchoRequest(base(), UrlMethod.GET).fetch());
        // GET appends the data to the query after "&" and sends an empty body, which leaves a
        // trailing space in seen.
        assertEquals("GET /api/x?game_id=g+1&account=a%26b h ", seen);
    }

    @Test
    public void serverErrorBodyBecomesTheMappedApiError() {
        status = 500;
        // Even with status 500, fetch parses the body, as the raw code 1002 and its msg in the
        // assertions show.
        answer = "{\"code\":1002,\"msg\":\"token expired\"}";
        try {
            new EchoRequest(base(), UrlMethod.POST).fetch();
            fail("expected ApiCallException");
        } catch (ApiCallException e) {
            // Server code 1002 maps to SDK error 10005, and ApiError reports it as a logout.
            assertEquals(10005, e.errorCode);
            assertTrue(e.getError().isLogout());
            assertEquals(1002, e.getError().getApiCode());
            assertEquals("token expired", e.getError().getReason());
        }
    }

    @Test
    public void deadPortGivesTheNetworkError() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        // Binding port 0 and then closing the socket leaves a port that almost surely has no
        // listener, so the connection is refused.
        socket.close();
        try {
            new EchoRequest("http://127.0.0.1:" + port + "/api/x", UrlMethod.POST).fetch();
            fail("expected ApiCallException");
        } catch (ApiCallException e) {
            // A connection failure gives 10004 both on the exception and in its ApiError.
            assertEquals(10004, e.errorCode);
            assertEquals(10004, e.getError().getCode());
        }
    }
}
