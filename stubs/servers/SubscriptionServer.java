/*
 * Stand-in for the subscription service, run as `java stubs/servers/SubscriptionServer.java PORT`. The subscription
 * service is a licence server, so this stand-in always refuses: every request (/active, /forgot, /update) is
 * answered with responseCode 5 and a message.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SubscriptionServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                exchange.getRequestBody().readAllBytes();
                byte[] body = "{\"responseCode\":5,\"responseMessage\":\"The User ID or password is not recognized.\"}"
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        System.out.println("subscription service on port " + server.getAddress().getPort());
    }
}
