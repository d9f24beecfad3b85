// Stand-in for the phone directory site and for the app maker's version file: an HTTP server on
// 127.0.0.1 over the made-up listings in listings.tsv (name, sign, address, phones). It answers
// the three searches that the app builds, 20 listings a page, in the markup that PageScraper
// reads, and serves the other files beside it by name (versionCode.json).
package directory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectoryServer {

    private static final int PAGE_SIZE = 20;

    private final List<String[]> listings = new ArrayList<>();
    private final HttpServer server;

    public DirectoryServer() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                DirectoryServer.class.getResourceAsStream("listings.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                listings.add(line.split("\t", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL, such as http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String qs = query.getOrDefault("qs", "").trim();
        String dv = query.getOrDefault("dv", "").trim();
        int page = Integer.parseInt(query.getOrDefault("p", "1"));
        List<String[]> found = new ArrayList<>();
        for (String[] listing : listings) {
            boolean match;
            if (path.equals("/ricerca")) {
                match = contains(listing[0], qs) && contains(listing[2], dv);
            } else if (path.equals("/ricerca-da-indirizzo")) {
                match = !dv.isEmpty() && contains(listing[2], dv);
            } else if (path.equals("/ricerca-da-numero")) {
                String digits = qs.replaceAll("\\D", "");
                match = !digits.isEmpty() && listing[3].replaceAll("\\D", "").contains(digits);
            } else {
                serveFile(exchange, path.substring(1));
                return;
            }
            if (match) {
                found.add(listing);
            }
        }
        String terms = escape((qs + " " + dv).trim());
        StringBuilder html = new StringBuilder("<html><head><title>" + terms + " | PagineBianche</title></head><body>");
        if (found.isEmpty()) {
            html.append("<div class=\"ebox\">Nessun risultato per ").append(terms).append("</div>");
        } else {
            html.append("<p class=\"listing-n-result\"><b>").append(found.size()).append("</b> risultati per ")
                    .append(terms).append("</p>");
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * PAGE_SIZE); i++) {
                String[] listing = found.get(i);
                html.append("<div class=\"item_sx vcard\"><div class=\"org fn\"><h2>").append(listing[0]).append("</h2></div>");
                if (!listing[1].isEmpty()) {
                    html.append("<span class=\"insegna capitalize\">").append(listing[1]).append("</span>");
                }
                html.append("<span itemprop=\"address\">").append(listing[2]).append(" ").append(listing[3])
                        .append("</span><div class=\"tel\">").append(listing[3]).append("</div></div>");
            }
        }
        send(exchange, 200, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        InputStream in = name.isEmpty() ? null : DirectoryServer.class.getResourceAsStream(name);
        if (in == null) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        try (InputStream file = in) {
            send(exchange, 200, file.readAllBytes(), name.endsWith(".json") ? "application/json" : "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase().contains(part.toLowerCase());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
