// Stand-in for the SDK's server (not the real one): serves the mediation config file on 127.0.0.1 and keeps the reports it is sent.
package com.heyzap.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GET /mediate?publisher_id=... answers the config file, and 400 without a publisher id. A POST
 * to any other path is kept in reports as "path body".
 */
public final class SdkServer implements HttpHandler {

    public static final String CONFIG = "stubs/mediation-config.json";

    public final List<String> reports = new CopyOnWriteArrayList<>();
    public final String url;
    private final HttpServer server;
    private final byte[] config;

    private SdkServer(final Path config) throws IOException {
        this.config = Files.readAllBytes(config);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Starts on an ephemeral port with the config file at the given path.
     */
    public static SdkServer start(final String configPath) throws IOException {
        return new SdkServer(Path.of(configPath));
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] answer = "{}".getBytes("UTF-8");
        int status = 200;
        if (path.equals("/mediate")) {
            if (query != null && query.matches("(.*&)?publisher_id=[^&]+.*")) {
                answer = config;
            } else {
                status = 400;
            }
        } else {
            reports.add(path + " " + read(exchange.getRequestBody()));
        }
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static String read(final InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return body.toString("UTF-8");
    }

}
