/*
 * Stand-in for the company server, which cannot be reached from here. It is a small HTTPS server
 * on 127.0.0.1 that answers the app's form POSTs with the {code, message, data} replies the app
 * reads, working on the data it keeps (seeded from data/*.json beside this file).
 *
 * The app keeps building its real server address. start() points the JVM at this machine instead,
 * from outside the app's code: it sets the JVM's standard https/http proxy properties to a small
 * proxy here, which tunnels each CONNECT to the HTTPS server, and it makes the JVM trust the
 * server's own certificate (made by keytool at the first start of a run).
 *
 * Each area's endpoints are registered by its own *Endpoints class.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {

    /** One endpoint: gets the request, gives the reply (a JSONObject or any text). */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** What the app sent: the endpoint name, the form fields and the headers. */
    public static class Request {
        public final String host;
        public final String endpoint;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Request(String host, String endpoint, Map<String, String> params, Map<String, String> headers) {
            this.host = host;
            this.endpoint = endpoint;
            this.params = params;
            this.headers = headers;
        }

        /** The form field, or "" when the app did not send it. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int otherwise) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        /** The access token of the Authorization header ("Bearer x"), or "". */
        public String bearer() {
            String value = headers.getOrDefault("authorization", "");
            return value.startsWith("Bearer ") ? value.substring(7) : "";
        }
    }

    /** What an endpoint gives for a session the server no longer accepts: HTTP 401, as the real server answers. */
    public static final Object UNAUTHENTICATED = new Object();

    private static final String STORE_PASSWORD = "standin";
    private static final String[] HOSTS = {
            "gpsmsg.prod1.vendor.example", "gpsmsg.prod2.vendor.example", "api.ipify.org"};

    public final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpsServer https;
    private final ServerSocket proxy;
    private volatile boolean running = true;

    private StandInServer(Store store) throws Exception {
        this.store = store;
        SSLContext ssl = sslContext();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptTunnels, "stand-in proxy");
        acceptor.setDaemon(true);
        acceptor.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        for (String scheme : new String[]{"https", "http"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(proxy.getLocalPort()));
        }
        StartEndpoints.register(this);
        MessageEndpoints.register(this);
        ErpNewsEndpoints.register(this);
        HrEndpoints.register(this);
        GeneralAffairEndpoints.register(this);
        AdminEndpoints.register(this);
    }

    /** Starts the stand-in on free ports with fresh data from the seed files. */
    public static StandInServer start() throws Exception {
        return new StandInServer(Store.seeded());
    }

    public void on(String endpoint, Endpoint handler) {
        endpoints.put(endpoint, handler);
    }

    public int proxyPort() {
        return proxy.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            proxy.close();
        } catch (Exception ignored) {
        }
        https.stop(0);
    }

    /** {code, message, data}: the shape of every reply the app reads. */
    public static JSONObject reply(int code, String message, Object data) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("code", code);
            reply.put("message", message);
            if (data != null) {
                reply.put("data", data);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private void serve(HttpExchange exchange) {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            Request request = new Request(host, endpoint, params, headers);

            int status = 200;
            Object body;
            if (host.equals("api.ipify.org")) {
                body = new JSONObject().put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
            } else {
                Endpoint handler = endpoints.get(endpoint);
                if (handler == null) {
                    status = 404;
                    body = "Not Found: " + endpoint;
                } else {
                    synchronized (store) {
                        body = handler.handle(request);
                    }
                    if (body == UNAUTHENTICATED) {
                        status = 401;
                        body = new JSONObject().put("message", "Unauthenticated.");
                    }
                }
            }
            byte[] bytes = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type",
                    body instanceof JSONObject ? "application/json" : "text/html; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                byte[] bytes = ("Server error: " + e).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, bytes.length);
                exchange.getResponseBody().write(bytes);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The proxy side: answers each CONNECT and then copies bytes both ways to the HTTPS server. */
    private void acceptTunnels() {
        while (running) {
            try {
                Socket client = proxy.accept();
                Thread tunnel = new Thread(() -> tunnel(client), "stand-in tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread up = new Thread(() -> copy(c, server));
            up.setDaemon(true);
            up.start();
            copy(server, c);
            up.join();
        } catch (Exception ignored) {
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (Exception ignored) {
        }
    }

    private static SSLContext ssl;

    /** Key and certificate for the server's host names, made by keytool once a run. */
    private static synchronized SSLContext sslContext() throws Exception {
        if (ssl != null) {
            return ssl;
        }
        File file = File.createTempFile("stand-in", ".p12");
        file.delete();
        file.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        String names = "dns:" + String.join(",dns:", HOSTS);
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", "SAN=" + names,
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", STORE_PASSWORD)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }
}
