// Stand-in for the FCM legacy HTTP endpoint: a local server that records each message and counts its tokens.
package fcm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FcmServer {

    /** One accepted message: the parsed JSON body and the Authorization header it came with. */
    public static class Message {
        public final JSONObject body;
        public final String authorization;

        Message(JSONObject body, String authorization) {
            this.body = body;
            this.authorization = authorization;
        }
    }

    private final List<Message> messages = new CopyOnWriteArrayList<Message>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** Listens on an ephemeral port of the loopback address. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fcm/send", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** The address to set as system property edutech.fcm.url. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        String host = address.getAddress().getHostAddress();
        if (address.getAddress() instanceof Inet6Address) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + address.getPort() + "/fcm/send";
    }

    public void stop() {
        server.stop(0);
    }

    /** The messages accepted so far, oldest first. */
    public List<Message> messages() {
        return new ArrayList<Message>(messages);
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "Only POST is accepted");
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty value after key= is accepted here, while FCM also answers 401 to server
        // keys it does not know.
        if (authorization == null || !authorization.startsWith("key=") || authorization.length() == 4) {
            reply(exchange, 401, "Unauthorized");
            return;
        }
        JSONObject body;
        try {
            body = new JSONObject(read(exchange.getRequestBody()));
        } catch (JSONException e) {
            reply(exchange, 400, "The request body is not JSON: " + e.getMessage());
            return;
        }
        messages.add(new Message(body, authorization));
        int success = 0;
        int failure = 0;
        JSONArray results = new JSONArray();
        JSONArray tokens = body.optJSONArray("registration_ids");
        try {
            for (int i = 0; tokens != null && i < tokens.length(); i++) {
                Object token = tokens.opt(i);
                JSONObject result = new JSONObject();
                // Any non-empty string counts as delivered, while FCM also fails tokens that are
                // unregistered or malformed.
                if (token instanceof String && !((String) token).isEmpty()) {
                    success++;
                    result.put("message_id", "0:" + System.currentTimeMillis() + "%" + Long.toHexString(random.nextLong()));
                } else {
                    failure++;
                    result.put("error", "InvalidRegistration");
                }
                results.put(result);
            }
            JSONObject response = new JSONObject();
            response.put("multicast_id", random.nextLong() & Long.MAX_VALUE);
            response.put("success", success);
            response.put("failure", failure);
            // This is fixed at 0, while FCM counts the results that carry a replacement
            // registration_id.
            response.put("canonical_ids", 0);
            response.put("results", results);
            reply(exchange, 200, response.toString());
        } catch (JSONException e) {
            reply(exchange, 500, e.getMessage());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                status == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
