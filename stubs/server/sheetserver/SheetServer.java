/*
 * Stand-in for the sheet web service that Splash reads, which can't be had here. GET with the
 * query parameter id reads the folder <root>/<id>: one tab-separated file per sheet, <sheet>.tsv,
 * whose header row names the columns. It answers {"<sheet>":[{"<column>":"<cell>", ...}, ...]},
 * one object per row; an unknown id gets 404.
 * Alone: java stubs/server/sheetserver/SheetServer.java <port> <root>, e.g. 8080 stubs/sheets.
 */
package sheetserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SheetServer {
    /** Serves root on 127.0.0.1:port; port 0 takes a free one (see getAddress()). */
    public static HttpServer start(int port, Path root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String id = param(exchange.getRequestURI().getRawQuery(), "id");
            Path sheets = id == null ? null : root.resolve(id);
            int status = 404;
            byte[] body = "unknown sheet id".getBytes(UTF_8);
            if (sheets != null && Files.isDirectory(sheets)) {
                status = 200;
                body = json(sheets).getBytes(UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), UTF_8);
            }
        }
        return null;
    }

    public static String json(Path sheets) throws IOException {
        List<Path> files;
        try (Stream<Path> list = Files.list(sheets)) {
            files = list.filter(f -> f.toString().endsWith(".tsv")).sorted().collect(Collectors.toList());
        }
        StringBuilder out = new StringBuilder("{");
        for (Path file : files) {
            List<String> lines = Files.readAllLines(file, UTF_8);
            String[] header = lines.get(0).split("\t", -1);
            String sheet = file.getFileName().toString().replaceFirst("\\.tsv$", "");
            out.append(out.length() > 1 ? "," : "").append(quote(sheet)).append(":[");
            String rowSep = "";
            for (String line : lines.subList(1, lines.size())) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                out.append(rowSep).append('{');
                for (int c = 0; c < header.length; c++) {
                    out.append(c > 0 ? "," : "").append(quote(header[c])).append(':')
                            .append(quote(c < cells.length ? cells[c] : ""));
                }
                out.append('}');
                rowSep = ",";
            }
            out.append(']');
        }
        return out.append('}').toString();
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Sheets of " + args[1] + " at http://127.0.0.1:"
                + server.getAddress().getPort() + "/?id=");
    }
}
