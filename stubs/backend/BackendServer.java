// Stand-in for the game's backend server, which is not rebuilt: a small HTTP server on this
// machine that answers uid.php with a new user id and servergmt.php with its time in GMT, as JSON.
// Start it on its own with: java -cp target/classes backend.BackendServer PORT
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BackendServer implements HttpHandler {
    private final SecureRandom random = new SecureRandom();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new BackendServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Random hex digits, then the day of issue: "yy" at 4-5, "MM" at 8-9 and "dd" at 14-15. */
    private String newUid() {
        String day = gmt("yyMMdd");
        return hex(4) + day.substring(0, 2) + hex(2) + day.substring(2, 4) + hex(4) + day.substring(4) + hex(8);
    }

    private String hex(int digits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            s.append(Character.forDigit(random.nextInt(16), 16));
        }
        return s.toString();
    }

    private static String gmt(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = path.endsWith("/uid.php") ? "{\"uid\": \"" + newUid() + "\"}"
                : path.endsWith("/servergmt.php") ? "{\"gmt\": \"" + gmt("yyyy-MM-dd HH:mm:ss") + "\"}" : null;
        byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
