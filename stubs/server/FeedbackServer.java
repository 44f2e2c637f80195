/*
 * Stand-in for the feedback and survey servers that FeedbackDialog names, which can't be reached
 * here. It serves both on 127.0.0.1: POST /api/feedback takes JSON {"email","data"}, keeps it, and
 * answers {"code":0} when both are given, {"code":1} when one is missing or blank and {"code":2} for a body
 * that is not JSON; GET /survey answers 200 with a small page.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackServer {

    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    private FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/feedback", this::feedback);
        server.createContext("/survey", this::survey);
        server.start();
    }

    /**
     * Starts a server on the port; 0 takes a free one.
     */
    public static FeedbackServer start(int port) throws IOException {
        return new FeedbackServer(port);
    }

    public String feedbackUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/feedback";
    }

    public String surveyUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/survey";
    }

    /**
     * The bodies of the feedback posts, in the order they came.
     */
    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void feedback(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "text/plain", "POST only");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(body);
        int code;
        try {
            JSONObject json = new JSONObject(body);
            code = json.optString("email").trim().isEmpty() || json.optString("data").trim().isEmpty() ? 1 : 0;
        } catch (JSONException e) {
            code = 2;
        }
        answer(exchange, 200, "application/json", "{\"code\":" + code + "}");
    }

    private void survey(HttpExchange exchange) throws IOException {
        answer(exchange, 200, "text/html", "<html><body><h1>Survey</h1><p>Tell us about the editor.</p></body></html>");
    }

    private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        FeedbackServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("-Dfeedback.url=" + server.feedbackUrl() + " -Dsurvey.url=" + server.surveyUrl());
    }
}
