// Stand-in for the shop's server, JDK only: serves the files of its folder (by file name, under any
// path) and takes the app's multipart photo uploads (any POST), keeping them in <folder>/uploads and
// answering with a JSON array of the names it kept. In a served .json file, {host} becomes the
// host:port the request was sent to, so the advert's urls point back at this server.
// Run: java stubs/server/ShopServer.java <port> [folder]   (folder defaults to stubs/server/www)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        String folder = args.length > 1 ? args[1] : "stubs/server/www";
        HttpServer server = start(Integer.parseInt(args[0]), new File(folder));
        System.out.println("ShopServer on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ serving " + folder);
    }

    /** Starts the server on 127.0.0.1 (port 0 takes a free one); stop it with server.stop(0). */
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File folder) throws IOException {
        int code = 200;
        String type;
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            type = "application/json; charset=utf-8";
            body = upload(exchange, new File(folder, "uploads"));
        } else {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            File file = new File(folder, name);
            type = name.endsWith(".json") ? "application/json; charset=utf-8"
                    : name.endsWith(".png") ? "image/png" : "application/octet-stream";
            if (name.isEmpty() || !file.isFile()) {
                code = 404;
                type = "text/plain";
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (name.endsWith(".json")) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                        .replace("{host}", host).getBytes(StandardCharsets.UTF_8);
            } else {
                body = Files.readAllBytes(file.toPath());
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Saves each file part of a multipart/form-data body; answers ["name", ...]. */
    private static byte[] upload(HttpExchange exchange, File dir) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // ISO-8859-1 maps every byte to one char, so the parts can be cut as text and written back as bytes.
        String data = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        List<String> saved = new ArrayList<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at >= 0) {
            String boundary = "--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
            for (String part : data.split(Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                Matcher m = FILENAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
                if (!m.find() || !part.endsWith("\r\n")) {
                    continue;
                }
                String raw = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String name = new File(raw).getName();
                if (name.isEmpty()) {
                    continue;
                }
                dir.mkdirs();
                Files.write(new File(dir, name).toPath(),
                        part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                saved.add(name);
            }
        }
        StringBuilder json = new StringBuilder("[");
        for (String name : saved) {
            json.append(json.length() > 1 ? "," : "").append('"').append(name.replace("\"", "\\\"")).append('"');
        }
        return json.append(']').toString().getBytes(StandardCharsets.UTF_8);
    }
}
