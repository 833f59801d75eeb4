/*
 * A stand-in for the ad network's server, so that the SDK can be run and tested on this machine.
 * It is not the real server. It answers an ad request (the AdSlot as JSON) with the ad that
 * stubs/ads.json gives for the slot's code id, serves that ad's image as a solid PNG of the slot's
 * accepted size, its landing page and its APK, and counts and prints the impression and click
 * reports. Start: mvn -B -q test-compile exec:java -Dexec.mainClass=adserver.AdServer -Dexec.classpathScope=test
 */
package adserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class AdServer {
    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final JsonObject ads;
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    /** Serves on 127.0.0.1:port (0: any free port) the ads of the data file ads. */
    public AdServer(int port, String ads) throws IOException {
        this.ads = GSON.fromJson(Files.readString(Paths.get(ads)), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AdServer adServer = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8686, "stubs/ads.json");
        System.out.println("ad server stand-in on http://localhost:" + adServer.port() + "/ad");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** How many times kind ("imp" or "click") was reported for adId. */
    public int hits(String kind, String adId) {
        AtomicInteger n = hits.get(kind + "/" + adId);
        return n == null ? 0 : n.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] path = exchange.getRequestURI().getPath().split("/");
        String kind = path.length > 1 ? path[1] : "";
        String name = path.length > 2 ? path[2] : "";
        String adId = name.replaceFirst("\\.[a-z]+$", "");
        JsonObject ad = adById(adId);
        if (kind.equals("ad")) {
            JsonObject slot = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            JsonObject data = new JsonObject();
            JsonObject chosen = ads.getAsJsonObject(slot.get("codeId").getAsString());
            if (chosen != null) {
                data.add("info", info(chosen, slot, base));
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            send(exchange, 200, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } else if (ad == null) {
            send(exchange, 404, "text/plain", ("no such ad: " + adId).getBytes(StandardCharsets.UTF_8));
        } else if (kind.equals("imp") || kind.equals("click")) {
            int n = hits.computeIfAbsent(kind + "/" + adId, k -> new AtomicInteger()).incrementAndGet();
            System.out.println((kind.equals("imp") ? "impression " : "click ") + adId + " #" + n);
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (kind.equals("image")) {
            send(exchange, 200, "image/png", png(ad, exchange.getRequestURI().getQuery()));
        } else if (kind.equals("landing")) {
            String page = "<html><body><h1>" + ad.get("appName").getAsString() + "</h1><p>" + ad.get("desc").getAsString()
                    + "</p><a href=\"" + base + "/apk/" + adId + ".apk\">下载</a><script>MDJSInterface.setPackageInfo('"
                    + ad.get("appId").getAsString() + "', '" + adId + "');</script></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (kind.equals("apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", apk(ad));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private JsonObject adById(String adId) {
        for (String codeId : ads.keySet()) {
            if (ads.getAsJsonObject(codeId).get("adId").getAsString().equals(adId)) {
                return ads.getAsJsonObject(codeId);
            }
        }
        return null;
    }

    /** The ad as MDAdModel's fields, with its URLs on this server and the slot's image size. */
    private static JsonObject info(JsonObject ad, JsonObject slot, String base) {
        String adId = ad.get("adId").getAsString();
        int width = slot.get("imgAcceptedWidth").getAsInt() > 0 ? slot.get("imgAcceptedWidth").getAsInt() : 640;
        int height = slot.get("imgAcceptedHeight").getAsInt() > 0 ? slot.get("imgAcceptedHeight").getAsInt() : 320;
        JsonObject info = ad.deepCopy();
        info.remove("color");
        info.addProperty("appIcon", base + "/image/" + adId + ".png?w=64&h=64");
        info.addProperty("imageWidth", width);
        info.addProperty("imageHeight", height);
        info.addProperty("linkUrl", base + "/landing/" + adId);
        info.add("videoUrls", new JsonArray());
        info.add("imageUrls", list(base + "/image/" + adId + ".png?w=" + width + "&h=" + height));
        info.add("clickUrls", list(base + "/click/" + adId));
        info.add("impUrls", list(base + "/imp/" + adId));
        return info;
    }

    private static JsonArray list(String url) {
        JsonArray array = new JsonArray();
        array.add(url);
        return array;
    }

    /** A PNG of the ad's colour, of the size that the query w=..&h=.. gives. */
    private static byte[] png(JsonObject ad, String query) throws IOException {
        int width = 0;
        int height = 0;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=");
            if (kv[0].equals("w")) {
                width = Integer.parseInt(kv[1]);
            } else if (kv[0].equals("h")) {
                height = Integer.parseInt(kv[1]);
            }
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(ad.get("color").getAsString()).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A stand-in APK: a zip that names the ad's app. */
    private static byte[] apk(JsonObject ad) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("package.txt");
            entry.setTime(0); // the same bytes at each request, as a file on a server would be
            zip.putNextEntry(entry);
            zip.write(ad.get("appId").getAsString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
