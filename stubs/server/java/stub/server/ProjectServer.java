/*
 * Stand-in for the project server that the app's ws package calls (it can't be had here): serves
 * the smartprogress.mobile endpoints over HTTP and HTTPS on this machine only, with HTTP Basic
 * auth, JSON in and out. Its data comes from stubs/server/data.json, its HTTPS key from
 * stubs/server/server.p12 (the app trusts its certificate through res/raw/clienttruststore).
 *
 * Start: java stub.server.ProjectServer HTTP_PORT HTTPS_PORT   (see the README)
 */
package stub.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class ProjectServer {

    private static final String PREFIX = "/smartprogress.mobile/";
    private static final char[] KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD".toCharArray();

    private final File home;
    private final ProjectData data;
    private final File uploads;
    private final ObjectMapper mapper = new ObjectMapper();
    private HttpServer http;
    private HttpsServer https;

    /** home holds data.json, server.p12 and files/, the files served by download/. */
    public ProjectServer(File home) throws IOException {
        this.home = home;
        this.data = new ProjectData(new File(home, "data.json"));
        this.uploads = Files.createTempDirectory("uploads").toFile();
    }

    /** Port 0 takes a free port; httpPort() and httpsPort() tell which. */
    public void start(int httpPort, int httpsPort) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext(PREFIX, this::handle);
            server.start();
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public File uploads() {
        return uploads;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(home, "server.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, Object> user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"project server\"");
                send(exchange, 401, "application/json", new byte[0]);
                return;
            }
            String endpoint = exchange.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Object answer;
            switch (endpoint) {
                case "getData":
                    answer = data.getData(user);
                    break;
                case "getItems":
                    answer = data.getItems(mapper.readValue(exchange.getRequestBody(), Map.class));
                    break;
                case "check":
                    answer = data.check(query.get("barcode"));
                    break;
                case "suggest":
                    answer = data.values("props." + query.get("key"), query.get("projectId"));
                    break;
                case "getFilterValues":
                    answer = data.values(query.get("property"), query.get("projectId"));
                    break;
                case "saveItemChanges":
                    answer = data.apply((List<Map<String, Object>>) mapper.readValue(exchange.getRequestBody(), Map.class).get("events"));
                    break;
                case "uploadFiles":
                    answer = upload(exchange);
                    break;
                default:
                    if (endpoint.startsWith("download/")) {
                        download(exchange, new File(endpoint).getName());
                    } else {
                        send(exchange, 404, "text/plain", new byte[0]);
                    }
                    return;
            }
            send(exchange, 200, "application/json", mapper.writeValueAsBytes(answer));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> authenticate(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return pair.length == 2 ? data.user(pair[0], pair[1]) : null;
    }

    /** Stores each FILES part under the FILE_NAMES value at the same position. */
    private boolean upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        List<String> names = new ArrayList<>();
        List<byte[]> files = new ArrayList<>();
        int position = indexOf(body, boundary, 0);
        while (position >= 0 && body.length > position + boundary.length + 1 && body[position + boundary.length] != '-') {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), position);
            int next = indexOf(body, boundary, headersEnd);
            String headers = new String(body, position, headersEnd - position, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (headers.contains("name=\"FILE_NAMES\"")) {
                names.add(new String(content, StandardCharsets.UTF_8));
            } else if (headers.contains("name=\"FILES\"")) {
                files.add(content);
            }
            position = next;
        }
        for (int i = 0; i < Math.min(names.size(), files.size()); i++) {
            Files.write(new File(uploads, new File(names.get(i)).getName()).toPath(), files.get(i));
        }
        return names.size() == files.size();
    }

    private void download(HttpExchange exchange, String name) throws IOException {
        File file = new File(uploads, name);
        if (!file.isFile()) {
            file = new File(new File(home, "files"), name);
        }
        if (file.isFile()) {
            String type = Files.probeContentType(file.toPath());
            send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        ProjectServer server = new ProjectServer(new File(args.length > 2 ? args[2] : "stubs/server"));
        server.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("Project server stand-in: http://127.0.0.1:" + server.httpPort()
                + " and https://127.0.0.1:" + server.httpsPort());
    }
}
