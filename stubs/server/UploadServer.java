// Stands in for the config server that UploadConfigActivity posts saved configs to, an outside
// service that can't be had here. It listens on this machine's loopback address, keeps each POST
// to /upload as an XML file in the folder it is given and answers 201; anything else is refused.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadServer {

    public static final String UPLOAD_PATH = "/upload";

    private static final AtomicInteger uploadCount = new AtomicInteger();

    /**
     * Arguments: port and folder. Runs until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: UploadServer <port> <folder>");
            System.exit(2);
        }
        File folder = new File(args[1]);
        HttpServer server = start(Integer.parseInt(args[0]), folder);
        System.out.println("Upload server: http://localhost:" + server.getAddress().getPort() + UPLOAD_PATH
                + ", keeping uploads in " + folder.getAbsolutePath());
    }

    /**
     * Starts the server on the loopback address; port 0 takes a free port, which
     * getAddress().getPort() tells. Stop it with stop(0).
     */
    public static HttpServer start(int port, final File folder) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create folder " + folder);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if (!UPLOAD_PATH.equals(exchange.getRequestURI().getPath())) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    if (!"POST".equals(exchange.getRequestMethod())) {
                        exchange.getResponseHeaders().set("Allow", "POST");
                        exchange.sendResponseHeaders(405, -1);
                        return;
                    }
                    byte[] body;
                    try (InputStream in = exchange.getRequestBody()) {
                        body = in.readAllBytes();
                    }
                    File file = new File(folder, fileName(exchange.getRequestURI().getRawQuery()));
                    Files.write(file.toPath(), body);
                    System.out.println("Stored upload: " + file.getAbsolutePath() + " (" + body.length + " bytes)");
                    exchange.sendResponseHeaders(201, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    /**
     * The query's name (letters, digits, space, '_' and '-' kept, anything else made '_', so it
     * stays inside the folder), or a numbered name when there is none; ".xml" appended.
     */
    private static String fileName(String rawQuery) throws UnsupportedEncodingException {
        String name = "";
        if (rawQuery != null) {
            for (String parameter : rawQuery.split("&")) {
                if (parameter.startsWith("name=")) {
                    name = URLDecoder.decode(parameter.substring(5), "UTF-8").replaceAll("[^A-Za-z0-9 _-]", "_").trim();
                }
            }
        }
        if (name.isEmpty()) {
            name = "upload-" + uploadCount.incrementAndGet();
        }
        return name + ".xml";
    }
}
