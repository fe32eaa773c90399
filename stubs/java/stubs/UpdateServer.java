package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's update server (update1.example, update2.example, update3.example), which
 * can't be had here. Plain HTTP on loopback; the host names reach it through the JVM hosts file
 * (stubs/hosts). A GET for http://HOST/PATH answers the file ROOT/HOST/PATH, or 404 when there is
 * none, so a host without files acts as a host that is down.
 */
public class UpdateServer {
    private final HttpServer server;

    public UpdateServer(File root, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            File file = new File(new File(root, host), exchange.getRequestURI().getPath());
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
