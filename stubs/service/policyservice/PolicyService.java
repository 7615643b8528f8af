/*
 * Stand-in for the maker's registration service, which can't be had here. It answers on a
 * loopback port, which the app reaches through the http.proxyHost / http.proxyPort setting:
 * register.php says "Successful" when name, phone and regId are all given, else "Failed";
 * verify.php, the maker's licence check, always says "Unverified".
 * Run it with: java stubs/service/policyservice/PolicyService.java PORT
 */
package policyservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class PolicyService {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/PolicyManager/register.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                boolean complete = !form.getOrDefault("name", "").isEmpty()
                        && !form.getOrDefault("phone", "").isEmpty()
                        && !form.getOrDefault("regId", "").isEmpty();
                answer(exchange, complete ? "Successful" : "Failed");
            }
        });
        server.createContext("/PolicyManager/verify.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readForm(exchange);
                answer(exchange, "Unverified");
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim());
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Policy service stand-in on 127.0.0.1:" + port);
    }
}
