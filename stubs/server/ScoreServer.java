import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, keeping its entries in memory. GET ?id=&name=&score=
 * enters a score (a new id for a new player, the same entry again for a known one) and answers
 * "id rank"; GET with no query answers one "name score" line per entry, best first.
 * Run: java stubs/server/ScoreServer.java [port], port 8090 by default.
 */
public final class ScoreServer implements HttpHandler
{
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, Integer> scores = new HashMap<>();

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("Score server stand-in on http://localhost:" + port + "/scores");
    }

    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new ScoreServer());
        server.start();
        return server;
    }

    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = (query == null ? list() : enter(query)).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String enter(String query) throws IOException
    {
        Map<String, String> fields = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        String id = fields.get("id");
        if (id == null || !names.containsKey(id)) {
            id = String.valueOf(names.size() + 1);
        }
        int score = Integer.parseInt(fields.get("score"));
        names.put(id, fields.get("name"));
        scores.put(id, score);
        int rank = 1;
        for (int other : scores.values()) {
            if (other > score) {
                rank++;
            }
        }
        return id + " " + rank;
    }

    private String list()
    {
        List<String> ids = new ArrayList<>(names.keySet());
        ids.sort((a, b) -> scores.get(b) - scores.get(a));
        StringBuilder out = new StringBuilder();
        for (String id : ids) {
            out.append(names.get(id)).append(' ').append(scores.get(id)).append('\n');
        }
        return out.toString();
    }
}
