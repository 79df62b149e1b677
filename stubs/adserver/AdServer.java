// Stand-in for the maker's ad server and stats server, which cannot be had here: it answers the app's ad list
// from ads.txt beside it, counts the ads' clicks and the installs reported, and serves plain icons, one colour an ad.
// Run: java stubs/adserver/AdServer.java [port] [stats port]   (ports 80 and 443 unless given; AdsApi and the stats
// address point there). The stats server speaks HTTPS with a certificate for stats.example that it makes once with
// the JDK's keytool, in stats.p12 beside it (password changeit).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {

    static final Path DATA = Path.of(System.getProperty("ads.data", "stubs/adserver/ads.txt"));
    static final Path KEYS = Path.of("stubs/adserver/stats.p12");
    static final String PASSWORD = "changeit";
    static final Map<String, Integer> clicks = new HashMap<>();
    static int installs;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/ads.php", AdServer::ads);
        server.createContext("/clicks.php", AdServer::click);
        server.createContext("/icon/", AdServer::icon);
        server.start();
        System.out.println("ad server on port " + port + ", ads from " + DATA.toAbsolutePath());
        int statsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        HttpsServer stats = HttpsServer.create(new InetSocketAddress(statsPort), 0);
        stats.setHttpsConfigurator(new HttpsConfigurator(tls()));
        stats.createContext("/saveappcount.php", AdServer::install);
        stats.start();
        System.out.println("stats server on port " + statsPort + " (https), certificate in " + KEYS.toAbsolutePath());
    }

    static SSLContext tls() throws Exception {
        if (!Files.exists(KEYS)) {
            new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-keystore", KEYS.toString(), "-storepass", PASSWORD, "-alias", "stats", "-keyalg", "RSA",
                    "-dname", "CN=stats.example", "-ext", "SAN=dns:stats.example", "-validity", "3650")
                    .inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYS)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        return tls;
    }

    // {"config_id":"..","adds":{"startup":[AD..],"exit":[AD..]}} from the lines of ads.txt
    static void ads(HttpExchange exchange) throws IOException {
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String config = "";
        StringBuilder startup = new StringBuilder(), exit = new StringBuilder();
        for (String line : Files.readAllLines(DATA)) {
            String[] f = line.split("\\|");
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            } else if (f[0].equals("config")) {
                config = f[1];
                continue;
            }
            StringBuilder list = f[0].equals("startup") ? startup : exit;
            list.append(list.length() == 0 ? "" : ",").append("{\"package\":").append(quote(f[1]))
                    .append(",\"slno\":").append(quote(f[2])).append(",\"appname\":").append(quote(f[3]))
                    .append(",\"dtype\":").append(quote(f[4])).append(",\"gurl\":").append(quote(f[5]))
                    .append(",\"addicon\":").append(quote(host + "/icon/" + f[6] + ".png?ad=" + f[2])).append("}");
        }
        reply(exchange, "{\"config_id\":" + quote(config) + ",\"adds\":{\"startup\":[" + startup
                + "],\"exit\":[" + exit + "]}}", "application/json");
    }

    static void click(HttpExchange exchange) throws IOException {
        String slno = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("slno");
        int count;
        synchronized (clicks) {
            count = clicks.merge(slno, 1, Integer::sum);
        }
        System.out.println("click slno=" + slno + " (" + count + " clicks)");
        reply(exchange, "ok", "text/plain");
    }

    // /icon/WIDTHxHEIGHT.png?ad=SLNO: a PNG of that size in one colour, its hue picked by the ad's slno
    static void icon(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] size = path.substring("/icon/".length()).replace(".png", "").split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(String.valueOf(form(exchange.getRequestURI().getRawQuery()).get("ad")).hashCode() * 0.618f % 1, 0.7f, 0.6f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        exchange.getResponseBody().write(png.toByteArray());
        exchange.close();
    }

    static synchronized void install(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        System.out.println("install name=" + query.get("name") + " imei=" + query.get("imei") + " (" + ++installs + " installs)");
        reply(exchange, "ok", "text/plain");
    }

    static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String field : (text == null ? "" : text).split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static String quote(String value) {
        return "\"" + value.trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange exchange, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
