/*
 * Stand-in for the app's backend servers, which can't be reached here: the user, event and race API
 * (api.service.example, api.racing.example, api.app.example), the image host (api.imagehost.example)
 * and the maps distance-matrix web service (maps.googleapis.com). JDK only: one HTTPS server on
 * 127.0.0.1:443 answers all of these hosts; data live in memory, seeded from stubs/server/seed.json.
 *
 * The app's URLs stay as written. The test JVM reaches this server through settings alone:
 * -Djdk.net.hosts.file=stubs/server/hosts maps the hosts to 127.0.0.1, and
 * -Djavax.net.ssl.trustStore names the keystore that start() makes with keytool (its certificate
 * carries the hosts as SAN), so the app trusts it. Endpoints and their rules: Backend.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** Set once the server runs in this JVM; guards start() across class loaders. */
    public static final String RUNNING_PROPERTY = "standin.server.running";
    public static final String[] HOSTS = {
        "api.service.example", "api.racing.example", "api.app.example", "api.imagehost.example", "maps.googleapis.com"
    };

    private static boolean verbose;

    private StandInServer() {
    }

    /**
     * Starts the server once per JVM, even when called from classes of different class loaders: runs
     * main() in a process of its own (a test JVM's security providers, such as Robolectric's
     * Conscrypt, don't serve TLS well) and waits until it answers on 127.0.0.1:443. Call it before
     * the first HTTPS request of the JVM, as the default trust store is read only once.
     */
    public static synchronized void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(RUNNING_PROPERTY) != null) {
                return;
            }
            try {
                if (!answers()) {
                    String classes = new File(ClassLoader.getSystemResource("standin/server/StandInServer.class").toURI())
                            .getParentFile().getParentFile().getParent();
                    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                            "-Djavax.net.ssl.trustStore=" + keystore(), "-Djavax.net.ssl.trustStorePassword=" + password(),
                            "-Dstandin.seed=" + seedFile(), "-cp", classes, StandInServer.class.getName())
                            .redirectErrorStream(true).redirectOutput(new File(keystore().getParentFile(), "stand-in-server.log"))
                            .start();
                    Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                    for (int i = 0; i < 600 && !answers(); i++) {
                        if (!process.isAlive()) {
                            throw new IOException("exited with " + process.exitValue());
                        }
                        Thread.sleep(100);
                    }
                }
                System.setProperty(RUNNING_PROPERTY, "https://127.0.0.1:443");
            } catch (Exception e) {
                throw new IllegalStateException("The stand-in server could not start: " + e, e);
            }
        }
    }

    private static boolean answers() {
        try (java.net.Socket socket = new java.net.Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File keystore() {
        return new File(System.getProperty("javax.net.ssl.trustStore", "target/stand-in-server.jks")).getAbsoluteFile();
    }

    private static String password() {
        return System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    /** Serves in this process: makes the keystore if it is missing, loads the seed and binds 127.0.0.1:443. */
    private static void serve() throws Exception {
        File keystore = keystore();
        char[] password = password().toCharArray();
        if (!keystore.exists()) {
            makeKeystore(keystore, new String(password));
        }
        Backend backend = new Backend(seedFile());
        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, password)));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", exchange -> serve(backend, exchange));
        server.start();
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        verbose = true;
        serve();
        System.out.println("Stand-in server on https://127.0.0.1:443 for " + String.join(", ", HOSTS));
        new CountDownLatch(1).await();
    }

    private static void makeKeystore(File keystore, String password) throws IOException, InterruptedException {
        File parent = keystore.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append("dns:").append(host).append(',');
        }
        san.append("ip:127.0.0.1");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-noprompt", "-alias", "stand-in-server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=api.service.example, O=Stand-in server", "-ext", san.toString(),
                "-keystore", keystore.getAbsolutePath(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0 || !keystore.exists()) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private static SSLContext sslContext(File keystore, char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance(keystore, password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** The seed: -Dstandin.seed, else stubs/server/seed.json under the working directory or above these classes. */
    private static Path seedFile() throws IOException {
        String configured = System.getProperty("standin.seed");
        if (configured != null) {
            return Path.of(configured);
        }
        File here = new File(System.getProperty("user.dir"));
        try {
            File classes = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File dir : new File[] {here, classes, classes.getParentFile(), classes.getParentFile().getParentFile()}) {
                if (dir != null && new File(dir, "stubs/server/seed.json").isFile()) {
                    return new File(dir, "stubs/server/seed.json").toPath();
                }
            }
        } catch (Exception e) {
            // no code source: only the working directory is tried
        }
        File seed = new File(here, "stubs/server/seed.json");
        if (!seed.isFile()) {
            throw new IOException("seed.json not found; set -Dstandin.seed");
        }
        return seed.toPath();
    }

    private static void serve(Backend backend, HttpExchange exchange) throws IOException {
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            Map<String, String> query = new LinkedHashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Backend.Reply reply = backend.handle(new Backend.Request(exchange.getRequestMethod().toUpperCase(Locale.ROOT),
                    exchange.getRequestURI().getPath(), query, headers, body));
            if (verbose) {
                System.out.println(Backend.now() + " " + exchange.getRequestMethod() + " " + headers.get("host")
                        + exchange.getRequestURI() + " -> " + reply.code());
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body());
            }
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------- test control

    /** Puts the data back as the seed has it (all users, crews, participations, results, ...). */
    public static String reset() throws IOException {
        return control("POST", "reset", "{}");
    }

    /** Merges settings, e.g. {"currentVersion":54,"minimumVersion":60}; returns them all. */
    public static String settings(String json) throws IOException {
        return control("PUT", "settings", json);
    }

    /** Merges fields into the event whose "UID" the JSON names, e.g. {"UID":"EV1001","checkpoints":[]}. */
    public static String event(String json) throws IOException {
        return control("PUT", "event", json);
    }

    /** The next {@code times} requests whose path starts with {@code path} get {@code code} and {"message"}. */
    public static String failNext(String path, int times, int code, String message) throws IOException {
        return control("POST", "fail", Json.write(Backend.map("path", path, "times", times, "code", code, "message", message)));
    }

    /** Everything the server holds (users, tokens, devices, crews, participations, points, messages, reviews) as JSON. */
    public static String state() throws IOException {
        return control("GET", "state", null);
    }

    /** Calls /standin/{action} through the same host name and trust store the app uses. */
    private static String control(String method, String action, String body) throws IOException {
        start();
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.service.example/standin/" + action).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(bytes);
            }
            String text = bytes.toString(StandardCharsets.UTF_8);
            if (code != 200) {
                throw new IOException("stand-in server answered " + code + ": " + text);
            }
            return text;
        }
    }
}
