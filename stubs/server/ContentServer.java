/*
 * Stand-in content server (not the real hosts' servers). It serves the files of one folder by
 * path, for GET and POST, over http and https, and keeps the last request body of each path
 * beside its file as "<path>.request", so a run can read what the app sent. It holds no answers
 * of its own: what it serves is what the folder holds; a missing file is a 404.
 *
 *   java stubs/server/ContentServer.java FOLDER [HTTP_PORT [HTTPS_PORT KEYSTORE.p12 PASSWORD]]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer implements HttpHandler {
    private final File root;
    private HttpServer http;
    private HttpsServer https;

    public ContentServer(File root) {
        this.root = root;
    }

    public File getRoot() {
        return root;
    }

    /** Starts http on httpPort and, when a keystore is given, https on httpsPort; loopback only. */
    public void start(int httpPort, int httpsPort, File keystore, String password) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 16);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        if (keystore != null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, password.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 16);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path).getCanonicalFile();
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean inside = file.toPath().startsWith(root.getCanonicalFile().toPath());
            if (inside && "POST".equals(exchange.getRequestMethod())) {
                file.getParentFile().mkdirs();
                Files.write(new File(file.getPath() + ".request").toPath(), body);
            }
            if (!inside || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] content = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws Exception {
        ContentServer server = new ContentServer(new File(args[0]));
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        File keystore = args.length > 3 ? new File(args[3]) : null;
        server.start(httpPort, httpsPort, keystore, args.length > 4 ? args[4] : "changeit");
        System.out.println("serving " + args[0] + " on http " + httpPort
                + (keystore != null ? " and https " + httpsPort : ""));
    }
}
