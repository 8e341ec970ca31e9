// Stand-in for the ad-configuration server (outside the app): serves one JSON file on loopback.
// Usage: java AdsConfigServer <port> [file]; the default file is stubs/ads_helper_cm_scanner_new.json.
package com.privetor.pdf.document.scanner.cmscanner.freescan.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AdsConfigServer {
    public static final String DEFAULT_FILE = "stubs/ads_helper_cm_scanner_new.json";

    /** Starts serving file at /<its name> on 127.0.0.1:port (0 picks a free port); other paths get 404. */
    public static HttpServer start(int port, Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String path = "/" + file.getFileName();
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals(path) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "Not found".getBytes();
            exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path file = Paths.get(args.length > 1 ? args[1] : DEFAULT_FILE);
        HttpServer server = start(port, file);
        System.out.println("Serving " + file + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
