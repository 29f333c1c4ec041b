/*
 * Stand-in for the ad server (an ad service, not rebuilt): a JDK HTTP server on this machine for
 * the tests and the example. It answers the player request (POST /catalog_frame) with a viewingId
 * and a userEngagement.engagementCompleteUrl, both made from the posted offer id, serves that
 * thank-you page, answers tracking hits with a short body, and records every request it
 * receives: tracking hits, client errors and duration posts.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdServerStandIn {
    private final HttpServer server;
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private final AtomicInteger viewings = new AtomicInteger();

    public AdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * Every request so far as "METHOD /path" followed by " body" when it had one.
     */
    public List<String> hits() {
        return new ArrayList<>(hits);
    }

    /**
     * Waits up to five seconds for a request whose line starts with the given text.
     */
    public String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String hit : hits) {
                if (hit.startsWith(prefix)) {
                    return hit;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No request " + prefix + " in " + hits);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().toString();
        hits.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
        String answer = "";
        String type = "text/plain";
        int status = 200;
        try {
            if (path.startsWith("/catalog_frame")) {
                String viewingId = new JSONObject(body).getString("offer_id") + "-viewing-" + viewings.incrementAndGet();
                answer = new JSONObject()
                        .put("viewingId", viewingId)
                        .put("userEngagement", new JSONObject().put("engagementCompleteUrl", url() + "/thank_you/" + viewingId))
                        .toString();
                type = "application/json";
            } else if (path.startsWith("/thank_you/")) {
                answer = "<html><body>Thank you for watching.</body></html>";
                type = "text/html";
            } else if (path.startsWith("/track/")) {
                answer = "ok";
            }
        } catch (JSONException e) {
            status = 400;
            answer = e.getMessage();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
