/*
 * Stand-in for the content update service, run as `java stubs/servers/ContentServer.java PORT FOLDER`.
 * It serves the newest <bundleId>.sqlite file of FOLDER on loopback:
 *   POST .../service/mcdsMeta    -> {"statusCode":"SUCCESS","item":[{contentId, bundleId, name, sizeInBytes,
 *                                   publishedTimeStamp}]}, the time stamp being the file's modification time (UTC);
 *   POST .../service/mcdsContent -> the requested bundle zipped (application/zip), or {"statusCode":"ERROR"} for
 *                                   a bundle that the folder does not hold.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    static final String SUFFIX = ".sqlite";
    static final Pattern BUNDLE = Pattern.compile("\"bundleToDownloadId\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, folder);
            }
        });
        server.start();
        System.out.println("content service on port " + server.getAddress().getPort() + " serving " + folder);
    }

    static void handle(HttpExchange exchange, File folder) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        File[] bundles = folder.listFiles((dir, name) -> name.endsWith(SUFFIX));
        if (path.endsWith("/service/mcdsMeta")) {
            File newest = null;
            for (File bundle : bundles == null ? new File[0] : bundles) {
                if (newest == null || bundle.lastModified() > newest.lastModified()) {
                    newest = bundle;
                }
            }
            String item = "";
            if (newest != null) {
                String id = newest.getName().substring(0, newest.getName().length() - SUFFIX.length());
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                item = String.format("{\"contentId\":\"%s\",\"bundleId\":\"%s\",\"name\":\"%s\",\"sizeInBytes\":%d,\"publishedTimeStamp\":\"%s\"}",
                        id, id, newest.getName(), newest.length(), utc.format(newest.lastModified()));
            }
            send(exchange, "application/json", "{\"statusCode\":\"SUCCESS\",\"item\":[" + item + "]}");
        } else if (path.endsWith("/service/mcdsContent")) {
            Matcher bundleId = BUNDLE.matcher(request);
            String wanted = bundleId.find() ? bundleId.group(1) + SUFFIX : null;
            File requested = null;
            for (File bundle : bundles == null ? new File[0] : bundles) {
                if (bundle.getName().equals(wanted)) {
                    requested = bundle;
                }
            }
            if (requested == null) {
                send(exchange, "application/json", "{\"statusCode\":\"ERROR\"}");
                return;
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
                zip.putNextEntry(new ZipEntry(requested.getName()));
                Files.copy(requested.toPath(), zip);
            }
            send(exchange, "application/zip", zipped.toByteArray());
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    static void send(HttpExchange exchange, String type, String body) throws IOException {
        send(exchange, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
