package directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the directions web service, on this machine's loopback address: for
 * ?origin=lat,lng&amp;destination=lat,lng it answers one route of two steps, first along the
 * origin's latitude to the destination's longitude, then to the destination. Anything else gets
 * the status INVALID_REQUEST and no route.
 */
public class DirectionsServer implements HttpHandler {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new DirectionsServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String body;
        try {
            // Only a numeric "lat,lng" parses here; a place name, which the real service geocodes,
            // ends as INVALID_REQUEST.
            double[] from = point(query.get("origin"));
            double[] to = point(query.get("destination"));
            double[] corner = {from[0], to[1]};
            // Steps carry only start and end locations, without the distance, duration and encoded
            // polyline that real responses give.
            body = "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":["
                    + step(from, corner) + "," + step(corner, to) + "]}]}]}";
        } catch (RuntimeException e) {
            body = "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static String step(double[] start, double[] end) {
        return String.format(Locale.US,
                "{\"start_location\":{\"lat\":%s,\"lng\":%s},\"end_location\":{\"lat\":%s,\"lng\":%s}}",
                start[0], start[1], end[0], end[1]);
    }
}
