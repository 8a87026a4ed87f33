/*
 * Sends HTTP requests to a server whose base URL is read from a system property on each call. get
 * builds a query string, blocks for the answer and parses it as a JSON object. post writes a JSON
 * body on one background thread and only logs what fails. Both go through open, which sets
 * 10-second timeouts, and read, which rejects any status but 200 and collects the body as UTF-8.
 */
package com.heyzap.internal;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Talks to the SDK's server, whose address is the system property SERVER_URL_PROPERTY.
 */
public final class APIClient {

    public static final String SERVER_URL_PROPERTY = "ads.server.url";
    /**
     * With one thread, reports go out one at a time in the order post was called, so a slow report
     * delays those after it.
     */
    private static final Executor REPORTS = Executors.newSingleThreadExecutor();

    private APIClient() {
    }

    /**
     * Blocks until the server answers with a JSON object; a refusal throws an IOException.
     */
    public static JSONObject get(final String path, final Map<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The first parameter opens the query with '?' and later ones join with '&'. Only
            // values are URL-encoded and keys go in as given, e.g. {a: "x y"} gives "?a=x+y". A
            // null value is sent as the text null.
            query.append(query.length() == 0 ? '?' : '&').append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        // An empty map leaves the path unchanged.
        HttpURLConnection connection = open(path + query);
        // A body that is not a JSON object makes the JSONObject constructor throw, and that
        // reaches the caller.
        return new JSONObject(read(connection));
    }

    /**
     * Sends the report in the background; a failure is only logged.
     */
    public static void post(final String path, final JSONObject report) {
        REPORTS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(path);
                    // Asking for the output stream with output enabled turns the default GET into
                    // a POST.
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(report.toString().getBytes("UTF-8"));
                    out.close();
                    // Reading completes the request, so a status other than 200 ends up in the
                    // warning below; the body is dropped.
                    read(connection);
                } catch (Exception e) {
                    // Any failure, a missing server property included, is logged once and not
                    // retried.
                    Logger.warn("Report to " + path + " failed: " + e);
                }
            }
        });
    }

    private static HttpURLConnection open(final String path) throws IOException {
        // Read on every call, so the property may be set or changed after the class is loaded.
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server == null) {
            throw new IOException("No server set in " + SERVER_URL_PROPERTY);
        }
        // The path is joined directly onto the server value with no separator added.
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        // 10,000 ms for connecting and 10,000 ms for each read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static String read(final HttpURLConnection connection) throws IOException {
        // Only 200 passes; other 2xx codes such as 204 throw too.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server answered " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        // Decoded only after all bytes are in, so a multi-byte character split across two chunks
        // still decodes.
        return body.toString("UTF-8");
    }

}
