// Stand-in for the app's remote servers (privacy text, update XML, configs, downloadable files).
// A small HTTP + HTTPS file server on this machine. Files live under files/<host>/<path>
// (and src/test/resources/localserver/<host>/<path> for test fixtures); the host names in the code
// are pointed at 127.0.0.1 by the JVM hosts file (hosts), and HTTPS is trusted through truststore.p12.
// JVM settings: -Djdk.net.hosts.file=stubs/localserver/hosts
//   -Djavax.net.ssl.trustStore=stubs/localserver/truststore.p12 -Djavax.net.ssl.trustStorePassword=localserver
package localserver;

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
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer implements HttpHandler {

    private static final String PASSWORD = "localserver";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static LocalServer instance;

    private final List<File> roots = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    private LocalServer(File base) {
        roots.add(new File(base, "stubs/localserver/files"));
        roots.add(new File(base, "src/test/resources/localserver"));
    }

    /**
     * Starts the server once per JVM on ports 80 and 443 (system properties localserver.http.port
     * and localserver.https.port change them); the project directory is the working directory or
     * localserver.base.
     */
    public static synchronized void start() throws Exception {
        // a system property, since test sandboxes load this class more than once per JVM
        if (instance != null || Boolean.getBoolean("localserver.running")) {
            return;
        }
        File base = new File(System.getProperty("localserver.base", "."));
        LocalServer server = new LocalServer(base);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "localserver");
            thread.setDaemon(true);
            return thread;
        });
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Integer.getInteger("localserver.http.port", 80)), 0);
        server.http.createContext("/", server);
        server.http.setExecutor(executor);
        server.http.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(base, "stubs/localserver/server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1",
                Integer.getInteger("localserver.https.port", 443)), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.https.createContext("/", server);
        server.https.setExecutor(executor);
        server.https.start();
        instance = server;
        System.setProperty("localserver.running", "true");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("localserver: serving on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    private File find(String host, String path) {
        for (File root : roots) {
            File file = new File(new File(root, host), path);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "";
            }
            int colon = host.indexOf(':');
            if (colon >= 0) {
                host = host.substring(0, colon);
            }
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            File file = path.contains("..") ? null : find(host, path);
            if (file == null) {
                byte[] body = ("Not found: " + host + path).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(404, body.length);
                exchange.getResponseBody().write(body);
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            int status = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                // Only the single form bytes=first-last or bytes=first- is read; a suffix range
                // such as bytes=-500 or a list of ranges does not match, and the whole file is
                // sent with 200, where a standard HTTP server would send the requested part.
                Matcher m = RANGE.matcher(range.trim());
                if (m.matches()) {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        end = Math.min(end, Long.parseLong(m.group(2)));
                    }
                    if (start >= length) {
                        exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                        exchange.sendResponseHeaders(416, -1);
                        return;
                    }
                    status = 206;
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
                }
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            long count = end - start + 1;
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(status, head ? -1 : (count == 0 ? -1 : count));
            if (head || count == 0) {
                return;
            }
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(start);
                OutputStream out = exchange.getResponseBody();
                byte[] buffer = new byte[16 * 1024];
                while (count > 0) {
                    int len = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (len < 0) {
                        break;
                    }
                    out.write(buffer, 0, len);
                    count -= len;
                }
            }
        } catch (IOException e) {
            // the client went away (e.g. a cancelled download)
        } finally {
            exchange.close();
        }
    }
}
