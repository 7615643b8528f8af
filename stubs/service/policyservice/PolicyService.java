/*
 * Stand-in for the maker's registration service, which can't be had here. It answers on a
 * loopback port that the app reaches as its proxy: register.php, over https only (a CONNECT
 * tunnel, with a key that keytool makes at start for policy-service.example), says "Successful" when name, phone and regId are all given, else
 * "Failed"; verify.php, the maker's licence check, always says "Unverified".
 * Run it with: java stubs/service/policyservice/PolicyService.java PORT
 */
package policyservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class PolicyService {

    public final ServerSocket socket;
    /** Holds the service's key and trusts its certificate, for a client to trust it too. */
    public final SSLContext tls = SSLContext.getInstance("TLS");

    public PolicyService(int port) throws Exception {
        Path file = Files.createTempDirectory("policy-service").resolve("key.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", file.toString(),
                "-storepass", "stand-in", "-keyalg", "RSA", "-dname", "CN=policy-service.example",
                "-ext", "san=dns:policy-service.example").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance(file.toFile(), "stand-in".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "stand-in".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        socket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    serve(client, false);
                } catch (IOException e) {
                    if (!socket.isClosed()) e.printStackTrace();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** One request, as a proxy (absolute URL or CONNECT) or inside the tunnel (path). */
    private void serve(Socket client, boolean secure) throws IOException {
        InputStream in = client.getInputStream();
        String[] request = readLine(in).split(" ");
        int length = 0;
        for (String line; !(line = readLine(in)).isEmpty(); ) {
            if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
        }
        OutputStream out = client.getOutputStream();
        if (request[0].equals("CONNECT")) {
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            try (SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), false)) {
                tunnel.setUseClientMode(false);
                serve(tunnel, true);
            }
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(in.readNBytes(length), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) form.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8).trim());
        }
        String path = request.length > 1 ? request[1] : "", answer = "HTTP/1.1 404 Not Found";
        if (secure && path.endsWith("/PolicyManager/register.php")) {
            answer = !form.getOrDefault("name", "").isEmpty() && !form.getOrDefault("phone", "").isEmpty()
                    && !form.getOrDefault("regId", "").isEmpty() ? "Successful" : "Failed";
        } else if (path.endsWith("/PolicyManager/verify.php")) {
            answer = "Unverified";
        }
        String status = answer.startsWith("HTTP") ? answer : "HTTP/1.1 200 OK";
        out.write((status + "\r\nContent-Length: " + answer.length() + "\r\nConnection: close\r\n\r\n" + answer)
                .getBytes(StandardCharsets.US_ASCII));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new PolicyService(port);
        System.out.println("Policy service stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
