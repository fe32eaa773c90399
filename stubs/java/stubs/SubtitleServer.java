/*
 * Every request is counted, then routed by handle: a path under /download/ needs no key and
 * answers, as plain text, the content of the file a download call linked to it; every other path
 * needs a known Api-Key header, else 403. Login, formats, languages and search then run without a
 * user, while logout, user info and download need the Bearer token that login returned, else 401.
 * A download raises the user's count, is refused with 406 once the count reaches the allowed
 * number, and records a fresh link to the file. An exception thrown while handling is answered
 * with a 500 JSON error.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the online subtitle REST service (https://api.opensubtitles.com/api/v1), which
 * can't be had here. HTTPS on loopback with the build's keystore (target/stubs.p12); the host name
 * reaches it through the JVM hosts file (stubs/hosts). It holds API keys, users with passwords,
 * the tokens it hands out at login, a catalogue of subtitle files and each user's download count,
 * as given to it by addApiKey, addUser and addSubtitle.
 */
public class SubtitleServer {
    private static final String API = "/api/v1";
    private final HttpsServer server;
    private final Set<String> apiKeys = new HashSet<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> allowedDownloads = new HashMap<>();
    private final Map<String, Integer> downloadCounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<String[]> catalogue = new ArrayList<>();
    private final Map<String, String[]> links = new HashMap<>();
    private int requestCount;

    public SubtitleServer(String keystore, int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            requestCount++;
            try {
                handle(exchange);
            } catch (Exception e) {
                write(exchange, 500, "{\"message\":\"server error\"}");
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * How many requests have come in.
     */
    public int requestCount() {
        return requestCount;
    }

    public void addApiKey(String apiKey) {
        apiKeys.add(apiKey);
    }

    public void addUser(String username, String password, int downloadsAllowed) {
        passwords.put(username, password);
        allowedDownloads.put(username, downloadsAllowed);
        downloadCounts.put(username, 0);
    }

    /**
     * One search result with one file. Returns the file id.
     */
    public String addSubtitle(String release, String language, String fileName, String content) {
        String fileId = String.valueOf(1000 + catalogue.size());
        catalogue.add(new String[]{fileId, release, language, fileName, content});
        return fileId;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.startsWith("/download/")) {
            String[] file = links.get(path);
            if (file == null) {
                send(exchange, 404, new JSONObject().put("message", "no such link"));
            } else {
                sendText(exchange, file[4]);
            }
            return;
        }
        if (!apiKeys.contains(exchange.getRequestHeaders().getFirst("Api-Key"))) {
            send(exchange, 403, new JSONObject().put("message", "You cannot consume this service"));
            return;
        }
        String user = userOf(exchange);
        if (path.equals(API + "/login") && method.equals("POST")) {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String username = body.optString("username");
            if (!passwords.containsKey(username) || !passwords.get(username).equals(body.optString("password"))) {
                send(exchange, 401, new JSONObject().put("message", "Error, invalid username/password"));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, username);
            send(exchange, 200, new JSONObject().put("token", token).put("status", 200)
                    .put("user", userInfo(username)));
        } else if (path.equals(API + "/infos/formats") && method.equals("GET")) {
            Set<String> formats = new TreeSet<>();
            for (String[] file : catalogue) {
                formats.add(file[3].substring(file[3].lastIndexOf('.') + 1));
            }
            send(exchange, 200, new JSONObject().put("data", new JSONObject().put("output_formats", new JSONArray(formats))));
        } else if (path.equals(API + "/infos/languages") && method.equals("GET")) {
            JSONArray languages = new JSONArray();
            for (String code : new TreeSet<>(column(2))) {
                languages.put(new JSONObject().put("language_code", code)
                        .put("language_name", Locale.forLanguageTag(code).getDisplayLanguage(Locale.ENGLISH)));
            }
            send(exchange, 200, new JSONObject().put("data", languages));
        } else if (path.equals(API + "/subtitles") && method.equals("GET")) {
            send(exchange, 200, search(exchange.getRequestURI().getRawQuery()));
        } else if (user == null) {
            send(exchange, 401, new JSONObject().put("message", "You must be logged in"));
        } else if (path.equals(API + "/logout") && method.equals("DELETE")) {
            tokens.values().remove(user);
            send(exchange, 200, new JSONObject().put("message", "token successfully destroyed").put("status", 200));
        } else if (path.equals(API + "/infos/user") && method.equals("GET")) {
            send(exchange, 200, new JSONObject().put("data", userInfo(user)));
        } else if (path.equals(API + "/download") && method.equals("POST")) {
            download(exchange, user);
        } else {
            send(exchange, 404, new JSONObject().put("message", "no such endpoint"));
        }
    }

    private String userOf(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
    }

    private JSONObject userInfo(String user) throws Exception {
        int count = downloadCounts.get(user);
        return new JSONObject().put("username", user).put("vip", false).put("downloads_count", count)
                .put("allowed_downloads", allowedDownloads.get(user))
                .put("remaining_downloads", allowedDownloads.get(user) - count);
    }

    private List<String> column(int index) {
        List<String> values = new ArrayList<>();
        for (String[] file : catalogue) {
            values.add(file[index]);
        }
        return values;
    }

    /**
     * Matches query against the release name, case aside, and languages against a comma list of
     * codes; other conditions are not held and so not applied.
     */
    private JSONObject search(String rawQuery) throws Exception {
        Map<String, String> conditions = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                conditions.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        String query = conditions.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        List<String> languages = List.of(conditions.getOrDefault("languages", "").split(","));
        JSONArray data = new JSONArray();
        for (String[] file : catalogue) {
            if (!file[1].toLowerCase(Locale.ROOT).contains(query)
                    || !(languages.contains("") || languages.contains(file[2]))) {
                continue;
            }
            // Every result gets the same upload date, an fps of 25 and a single file with
            // cd_number 1, whereas the real service reports each subtitle's own values.
            JSONObject attributes = new JSONObject().put("language", file[2]).put("release", file[1])
                    .put("upload_date", "2024-01-01T00:00:00Z").put("fps", 25.0)
                    .put("files", new JSONArray().put(new JSONObject().put("file_id", Integer.parseInt(file[0]))
                            .put("cd_number", 1).put("file_name", file[3])));
            data.put(new JSONObject().put("id", file[0]).put("type", "subtitle").put("attributes", attributes));
        }
        return new JSONObject().put("total_count", data.length()).put("data", data);
    }

    private void download(HttpExchange exchange, String user) throws Exception {
        JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String[] file = null;
        for (String[] candidate : catalogue) {
            if (candidate[0].equals(body.optString("file_id"))) {
                file = candidate;
            }
        }
        int remaining = allowedDownloads.get(user) - downloadCounts.get(user);
        if (file == null) {
            send(exchange, 404, new JSONObject().put("message", "no such file"));
        } else if (remaining <= 0) {
            send(exchange, 406, new JSONObject().put("message", "You have downloaded your allowed subtitles for 24h"));
        } else {
            downloadCounts.put(user, downloadCounts.get(user) + 1);
            String link = "/download/" + UUID.randomUUID() + "/" + file[3];
            links.put(link, file);
            // The reset time and its UTC form are fixed strings here, whereas the real service
            // reports when the user's quota actually renews.
            send(exchange, 200, new JSONObject().put("link", "https://api.opensubtitles.com" + link)
                    .put("file_name", body.optString("file_name", file[3]))
                    .put("requests", downloadCounts.get(user)).put("remaining", remaining - 1)
                    .put("message", "Your quota will be renewed in 24 hours")
                    .put("reset_time", "24 hours").put("reset_time_utc", "2030-01-01T00:00:00.000Z"));
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        write(exchange, status, body.toString());
    }

    private static void sendText(HttpExchange exchange, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        write(exchange, 200, text);
    }

    private static void write(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
