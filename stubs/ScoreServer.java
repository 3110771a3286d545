// Stand-in for the game's online score server, which can't be had: a plain HTTP server on the port
// given as its argument that keeps the submitted scores in memory. The game reaches it as its HTTP
// proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>). Start: java stubs/ScoreServer.java <port>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    record Entry(String game, String name, int score, String series, String email, String country) {
    }

    private static final List<Entry> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.ISO_8859_1));
            }
        }
        int status = 200;
        StringBuilder body = new StringBuilder();
        switch (exchange.getRequestURI().getPath()) {
            case "/backend/scoresubmission.asp" -> entries.add(new Entry(query.get("game"), query.get("name"),
                    Integer.parseInt(query.get("score")), query.get("series"), query.get("email"), query.get("country")));
            case "/backend/globalhighscore.asp" -> {
                // The game reads exactly ten rows of name~~score~~; a place with no score is null~~null~~.
                List<Entry> top = entries.stream().filter(entry -> entry.game().equals(query.get("game")))
                        .sorted(Comparator.comparingInt(Entry::score).reversed()).toList();
                int rows = Integer.parseInt(query.getOrDefault("top", "10"));
                for (int i = 0; i < rows; i++) {
                    body.append(i < top.size() ? top.get(i).name() + "~~" + top.get(i).score() + "~~" : "null~~null~~");
                }
            }
            default -> status = 404;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
