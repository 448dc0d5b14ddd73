/*
 * Stand-in for the app's server (app-server.example): a small file server that serves the files
 * of a folder over HTTP (127.0.0.1:80) and HTTPS (127.0.0.1:443), with the certificate in
 * stubs/app-server.p12. The JVM finds it through stubs/hosts (-Djdk.net.hosts.file) and trusts it
 * through -Djavax.net.ssl.trustStore=stubs/app-server.p12.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppServer {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final Path folder;
    private final HttpServer httpServer;
    private final HttpsServer httpsServer;
    /** The paths asked for, in order. */
    public final List<String> served = new CopyOnWriteArrayList<>();

    private AppServer(Path folder, String keyStore) throws Exception {
        this.folder = folder.toAbsolutePath().normalize();
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        httpServer.createContext("/", this::serve);
        httpsServer.createContext("/", this::serve);
        httpServer.start();
        httpsServer.start();
    }

    /** Serves the folder, with the key store that the trust store setting names. */
    public static AppServer start(Path folder) throws Exception {
        return new AppServer(folder, System.getProperty("javax.net.ssl.trustStore", "stubs/app-server.p12"));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        served.add(path);
        Path file = folder.resolve(path.substring(1)).normalize();
        byte[] body = file.startsWith(folder) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public void stop() {
        httpServer.stop(0);
        httpsServer.stop(0);
    }

    /** Serves the folder given as the first argument until the process ends. */
    public static void main(String[] args) throws Exception {
        start(Paths.get(args[0]));
    }
}
