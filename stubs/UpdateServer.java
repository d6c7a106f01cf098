/*
 * Stand-in for the launcher's update server and crash report server, for local tries and tests.
 * Run: java stubs/UpdateServer.java <port> <folder>   (listens on localhost only)
 *
 * GET  /<name>     serves that file of the folder, 404 when it is missing
 * GET  /meta.xml   the folder's meta.xml as it is, or else metadata made from the folder's launcher.jar
 * GET  /report     200, so that the report url counts as reachable
 * POST /report     stores the report's fields in report-<n>.txt in the folder, answers "OK <n>",
 *                  or "REJECTED" when uuid or content is missing
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarFile;
import java.util.zip.CRC32;

public class UpdateServer {

    private static final AtomicInteger reportCount = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("UpdateServer serving " + args[1] + " on http://localhost:" + args[0] + "/");
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, port, folder);
            } catch (Exception e) {
                e.printStackTrace();
                answer(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, int port, File folder) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        if (name.equals("report")) {
            if (exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer(exchange, 200, storeReport(body, folder).getBytes(StandardCharsets.UTF_8));
            } else {
                answer(exchange, 200, "report url".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        File file = new File(folder, name);
        if (name.equals("meta.xml") && !file.isFile()) {
            answer(exchange, 200, metaData(port, new File(folder, "launcher.jar")).getBytes(StandardCharsets.UTF_8));
        } else if (!name.isEmpty() && !name.contains("..") && file.isFile()) {
            answer(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            answer(exchange, 404, ("not found: " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String metaData(int port, File jar) throws IOException {
        byte[] bytes = Files.readAllBytes(jar.toPath());
        CRC32 crc = new CRC32();
        crc.update(bytes);
        String version;
        try (JarFile jarFile = new JarFile(jar)) {
            version = jarFile.getManifest().getMainAttributes().getValue("Implementation-Version");
        }
        String base = "http://localhost:" + port + "/";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<meta>\n"
                + "  <launcher version=\"" + version + "\" url=\"" + base + "launcher.jar\" fallbackUrl=\"" + base
                + "launcher.jar\" size=\"" + bytes.length + "\" crc=\"" + crc.getValue() + "\"/>\n"
                + "  <support url=\"" + base + "support\" email=\"support@localhost\"/>\n"
                + "  <report url=\"" + base + "report\"/>\n</meta>\n";
    }

    private static String storeReport(String body, File folder) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (fields.getOrDefault("uuid", "").isEmpty() || fields.getOrDefault("content", "").isEmpty()) {
            return "REJECTED";
        }
        int number = reportCount.incrementAndGet();
        StringBuilder text = new StringBuilder();
        fields.forEach((key, value) -> text.append(key).append(": ").append(value).append('\n'));
        Files.write(new File(folder, "report-" + number + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("UpdateServer stored report-" + number + ".txt");
        return "OK " + number;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
