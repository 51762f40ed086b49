/*
 * Stand-in for the location server (not reachable here): a small local server on 127.0.0.1 that
 * answers the location tracking's JSON POSTs under any base path: {base}channel-auth issues a
 * token for a device, {base}location and {base}locations check the Channel-Auth-Token header and
 * store the reports, answering responseCode "200" (and, for a batch, resultList with each stored
 * subTrnscId) or "310" for an unknown token. Run alone with: java stubs/server/LocationServer.java [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationServer {

    private final HttpServer http;
    /** Devices by the token issued to them. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Every report stored, as the JSON text of one location. */
    public final List<String> reports = new ArrayList<>();
    private boolean verbose;

    public LocationServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public LocationServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL that startLocationService takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/lwprt/";
    }

    /** The jobSttusSe of the stored reports, in order. */
    public synchronized List<String> jobs() {
        List<String> jobs = new ArrayList<>();
        for (String report : reports) jobs.add(field(report, "jobSttusSe"));
        return jobs;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        if (path.endsWith("/channel-auth")) {
            String device = field(body, "deviceId");
            if (device == null || device.isEmpty()) {
                answer = answer("400", "no device", "");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, device);
                answer = answer("200", "OK", ",\"crtfcTkn\":\"" + token + "\"");
            }
        } else if (path.endsWith("/location") || path.endsWith("/locations")) {
            String token = exchange.getRequestHeaders().getFirst("Channel-Auth-Token");
            if (token == null || !tokens.containsKey(token)) {
                answer = answer("310", "auth token expired", "");
            } else if (path.endsWith("/location")) {
                reports.add(body);
                if (verbose) System.out.println("report " + body);
                answer = answer("200", "OK", "");
            } else {
                StringBuilder results = new StringBuilder();
                Matcher report = Pattern.compile("\\{[^{}]*\\}").matcher(body);
                while (report.find()) {
                    reports.add(report.group());
                    if (verbose) System.out.println("report " + report.group());
                    if (results.length() > 0) results.append(',');
                    results.append("{\"subTrnscId\":\"").append(field(report.group(), "subTrnscId")).append("\",\"resultCode\":\"200\"}");
                }
                answer = answer("200", "OK", ",\"resultList\":[" + results + "]");
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(String code, String message, String more) {
        return "{\"responseCode\":\"" + code + "\",\"responseMsg\":\"" + message + "\"" + more + "}";
    }

    /** A field of a flat JSON object, as text (quotes removed), or null. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|[^,}\\]]+)").matcher(json);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1).trim()) : null;
    }

    public static void main(String[] args) throws Exception {
        LocationServer server = new LocationServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        server.verbose = true;
        System.out.println("location server at " + server.url());
    }
}
