// Replacement for Tencent's place web service (not reachable here): an HTTP server on 127.0.0.1
// that answers /ws/place/v1/search, /suggestion and /explore from the places in stubs/places.tsv
// (id, city, title, address, lat, lng): titles with the keyword, in the city and the radius,
// nearest to the request's point first, at most page_size (10 by default).
package placeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PlaceService {
    private final HttpServer server;
    private final List<String[]> places;

    private PlaceService() throws IOException {
        places = Files.readAllLines(Paths.get("stubs/places.tsv")).stream()
                .map(line -> line.split("\t")).collect(Collectors.toList());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ws/place/v1/", this::handle);
        server.start();
    }

    /** Starts the service on a free port. */
    public static PlaceService start() throws IOException {
        return new PlaceService();
    }

    /** The address to give the setting tencent.ws.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        // The key parameter is never checked here, while Tencent's service rejects a request
        // without a valid key.
        String keyword = query.getOrDefault("keyword", "");
        // boundary=region(city,auto_extend[,lat,lng]) or nearby(lat,lng,radius[,auto_extend]),
        // else location=lat,lng
        String boundary = query.getOrDefault("boundary", "(" + query.getOrDefault("location", "") + ")");
        String[] args = boundary.substring(boundary.indexOf('(') + 1, boundary.length() - 1).split(",");
        boolean region = boundary.startsWith("region(");
        // auto_extend is ignored here, so a region search never reaches past the city, unlike
        // Tencent's service.
        String city = region ? args[0] : null;
        int at = region ? 2 : 0;
        double[] from = args.length > at + 1 ? new double[]{Double.parseDouble(args[at]), Double.parseDouble(args[at + 1])} : null;
        double radius = boundary.startsWith("nearby(") ? Double.parseDouble(args[2]) : Double.MAX_VALUE;
        Stream<String[]> hits = places.stream()
                .filter(p -> p[2].contains(keyword) && (city == null || p[1].equals(city)))
                .filter(p -> from == null || distance(from, p) <= radius);
        if (from != null) {
            hits = hits.sorted(Comparator.comparingDouble(p -> distance(from, p)));
        }
        // page_index is ignored here, so only the first page ever comes back, unlike Tencent's
        // service.
        int size = Integer.parseInt(query.getOrDefault("page_size", "10"));
        JSONArray data = new JSONArray();
        try {
            for (String[] p : hits.limit(size).collect(Collectors.toList())) {
                data.put(new JSONObject().put("id", p[0]).put("title", p[2]).put("address", p[3]).put("location",
                        new JSONObject().put("lat", Double.parseDouble(p[4])).put("lng", Double.parseDouble(p[5]))));
            }
            byte[] body = new JSONObject().put("status", 0).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Metres between a point and a place, on a sphere of the Earth's mean radius. */
    private static double distance(double[] from, String[] place) {
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(Double.parseDouble(place[4]));
        double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(place[5]) - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
