/*
 * Fetches a URL with an HTTP GET and returns the whole response body decoded as UTF-8, turning any
 * I/O failure into a CustomException that names the URL.
 */
package com.ixvetor.callernameannouncer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionUtil {

    // HTTP GET of url; the body of the answer
    public static String getData(String url) throws CustomException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies in chunks of up to 4096 bytes until read returns -1 at end of stream,
                // writing only the n bytes filled on each pass.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                // Runs before the outer catch, so the connection is released even when reading
                // throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new CustomException("GET " + url + " failed", e);
        }
    }
}
