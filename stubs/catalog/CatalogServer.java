// Stand-in for the app maker's catalog and image servers (https://inapps.example/<bucket>/<version>/in-apps.json
// and https://media.example/...), which can't be had here. It serves over plain HTTP on 127.0.0.1 an in-apps.json
// written from the schema of com.tallevan.core.model.InAppsSet/ResourceSet and ImageProvider (free and locked
// backgrounds in two sets, two packs) and the images it names: generated PNGs of one solid colour each, the
// colour being the file's name (e.g. /images/e53935.png, and the smaller /images/e53935.preview.png that
// ImageProvider fetches for thumbnails). Every request must carry the Basic-auth header of the credentials it is
// given (App's interceptor sends the stored config's), or it gets 401. The app reaches it through the stored
// config's "server" key (see app.image.NetworkHelper.serverUrl). Tests start it on port 0.
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class CatalogServer {
    /** Backgrounds "Warm" (two free, one locked) and "Cool" (one free, two locked); packs "Shapes" and "Lines". */
    public static final String CATALOG = "{\"data\": {\"version\": \"1\",\n"
            + " \"backgrounds\": [\n"
            + "  {\"name\": \"Warm\", \"blend_mode\": \"\", \"opacity\": 100, \"thumb\": " + image("ff7043", false) + ",\n"
            + "   \"resources\": [" + image("e53935", false) + ", " + image("fb8c00", false) + ", " + image("fdd835", true) + "]},\n"
            + "  {\"name\": \"Cool\", \"blend_mode\": \"\", \"opacity\": 100, \"thumb\": " + image("26a69a", false) + ",\n"
            + "   \"resources\": [" + image("1e88e5", false) + ", " + image("00897b", true) + ", " + image("3949ab", true) + "]}],\n"
            + " \"packs\": [\n"
            + "  {\"name\": \"Shapes\", \"blend_mode\": \"multiply\", \"opacity\": 80, \"thumb\": " + image("8e24aa", false) + ",\n"
            + "   \"resources\": [" + image("5e35b1", false) + ", " + image("d81b60", true) + "]},\n"
            + "  {\"name\": \"Lines\", \"blend_mode\": \"screen\", \"opacity\": 60, \"thumb\": " + image("7cb342", false) + ",\n"
            + "   \"resources\": [" + image("43a047", false) + ", " + image("c0ca33", true) + "]}]}}\n";

    private static final Pattern IMAGE = Pattern.compile("/images/([0-9a-f]{6})(\\.preview)?\\.png");

    private final String authorization;
    private final AtomicInteger catalogRequests = new AtomicInteger();
    private HttpServer server;

    public CatalogServer(String user, String password) {
        authorization = "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String image(String rgb, boolean locked) {
        return "{\"resource\": \"https://media.example/images/" + rgb + ".png\", \"hash\": \"h" + rgb
                + "\", \"locked\": " + locked + ", \"template\": false}";
    }

    /** Listens on 127.0.0.1 at port (0 = any free one). */
    public CatalogServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the stored config's "server" key. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** How many times in-apps.json was served. */
    public int getCatalogRequests() {
        return catalogRequests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher image = IMAGE.matcher(path);
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/in-apps.json")) {
            catalogRequests.incrementAndGet();
            send(exchange, 200, "application/json", CATALOG.getBytes(StandardCharsets.UTF_8));
        } else if (image.matches()) {
            int size = image.group(2) == null ? 8 : 2;
            send(exchange, 200, "image/png", png(Integer.parseInt(image.group(1), 16), 9 * size, 16 * size));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A width x height PNG of one colour (8-bit RGB, no filter). */
    static byte[] png(int rgb, int width, int height) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                deflater.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
