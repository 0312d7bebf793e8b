/*
 * Stand-in for the maker's cloud server, which cannot be had: one JDK HttpServer that answers the
 * platform methods (platform/api/..., reached through the PlatformUrl setting) and the tenant
 * methods (api/..., client/..., reached through the shakehands HostName, which points back here).
 * Requests are JSON POSTs; replies are JSON with Code "0" on success or Code/Message on refusal.
 * The one other path is the newest version's package, which the version reply's URL names.
 * Data starts from seed.json beside this class (see CloudApi for what is checked and kept).
 *
 * Command line: java -cp target/classes cloud.standin.CloudServer [port [bind-address]]
 * (port 8080 and 127.0.0.1 by default). Tests: CloudServer.start(0), getPort(), stop(); the codes
 * that account binding sends: sentCode(account) (they are
 * printed too).
 */
package cloud.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CloudServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final CloudApi api;
    private volatile boolean verbose;

    private CloudServer(InetSocketAddress address, Map<String, Object> seed) throws IOException {
        api = new CloudApi(seed);
        server = HttpServer.create(address, 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the loopback address; port 0 takes a free port. */
    public static CloudServer start(int port) throws IOException {
        return start(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    private static CloudServer start(InetSocketAddress address) throws IOException {
        CloudServer s = new CloudServer(address, loadSeed());
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/": the value for the PlatformUrl setting. */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    /** The code that OperatorBindAdd last sent to an account (a phone, e-mail or QQ), or null. */
    public String sentCode(String account) {
        synchronized (api) {
            return api.sentCodes.get(account);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static Map<String, Object> loadSeed() throws IOException {
        try (InputStream in = CloudServer.class.getResourceAsStream("seed.json")) {
            if (in == null)
                throw new IOException("seed.json is not on the class path");
            return Json.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestURI().getPath();
            while (method.startsWith("/"))
                method = method.substring(1);
            byte[] file = api.download(method);
            if (file != null) {
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, file.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file);
                }
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, Object> req;
            try {
                req = Json.parseObject(body.trim().isEmpty() ? "{}" : body);
            } catch (IllegalArgumentException e) {
                send(exchange, HttpURLConnection.HTTP_OK, Json.of("Code", "400", "Message", "请求格式错误"));
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty())
                host = server.getAddress().getAddress().getHostAddress() + ":" + getPort();
            Map<String, Object> reply;
            try {
                reply = api.call(method, req, host);
            } catch (CloudApi.Refusal r) {
                reply = Json.of("Code", r.code, "Message", r.getMessage());
            }
            if (reply == null) {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, Json.of("Code", "404", "Message", "Not Found"));
                return;
            }
            if (verbose)
                System.out.println(method + " -> " + reply.get("Code") + " " + Json.str(reply, "Message"));
            send(exchange, HttpURLConnection.HTTP_OK, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, Json.of("Code", "500", "Message", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, Map<String, Object> reply) throws IOException {
        byte[] data = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String bind = args.length > 1 ? args[1] : "127.0.0.1";
        CloudServer s = start(new InetSocketAddress(InetAddress.getByName(bind), port));
        s.verbose = true;
        System.out.println("Cloud stand-in listening on http://" + bind + ":" + s.getPort()
                + "/ (set the app's PlatformUrl to this; tenant demo, operators 1001/123456 and 1002/000000)");
    }
}
