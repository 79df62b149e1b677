package com.ixvetor.callernameannouncer;

import com.ixvetor.callernameannouncer.ads.AdsApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** The tests' own ad server on a free local port: the ad list, the clicks and PNG icons of the size the path names. */
class TestAdServer {

    final HttpServer server;
    /**
     * The default reply is config 1 with empty lists. It is volatile because server threads read
     * it while tests replace it.
     */
    volatile String answer = "{\"config_id\":\"1\",\"adds\":{\"startup\":[],\"exit\":[]}}";
    /**
     * Server threads append while the test thread reads, hence copy-on-write lists.
     */
    final List<String> adRequests = new CopyOnWriteArrayList<>();
    final List<String> clicks = new CopyOnWriteArrayList<>();
    final List<String> icons = new CopyOnWriteArrayList<>();

    TestAdServer() throws IOException {
        // Port 0 picks a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ads", exchange -> {
            adRequests.add(exchange.getRequestMethod());
            reply(exchange, answer.getBytes(StandardCharsets.UTF_8), "application/json");
        });
        server.createContext("/clicks", exchange -> {
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                // Records each decoded form field of the click body, such as "slno=21".
                clicks.add(URLDecoder.decode(field, StandardCharsets.UTF_8));
            }
            reply(exchange, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
        });
        server.createContext("/icon/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            icons.add(path);
            // "/icon/480x800.png" gives a 480-wide, 800-tall blank PNG.
            String[] size = path.substring(path.lastIndexOf('/') + 1).replace(".png", "").split("x");
            BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            reply(exchange, png.toByteArray(), "image/png");
        });
        server.start();
        // These fields are static, so every later request in the test process goes to this server.
        AdsApi.Api_server = url("/ads");
        AdsApi.Api_server_clicks = url("/clicks");
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** An ad of the answer's JSON; icon is a size such as "480x800". */
    String ad(String pkg, String slno, String dtype, String gurl, String icon) {
        // The app name is always "App " + slno, which the tests assert on.
        return "{\"package\":\"" + pkg + "\",\"slno\":\"" + slno + "\",\"appname\":\"App " + slno + "\",\"gurl\":\"" + gurl
                + "\",\"addicon\":\"" + url("/icon/" + icon + ".png") + "\",\"dtype\":\"" + dtype + "\"}";
    }

    void answer(String configId, String startupAds, String exitAds) {
        answer = "{\"config_id\":\"" + configId + "\",\"adds\":{\"startup\":[" + startupAds + "],\"exit\":[" + exitAds + "]}}";
    }

    void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The body length is known, so it is sent as a fixed-length response.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
