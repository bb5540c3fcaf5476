/*
 * Stand-in for the app's REST back end: every "https://...example/v1/" and "http://...example/v1/"
 * host the app's code calls (a JVM hosts file points those names at 127.0.0.1). It keeps users,
 * sessions, orders and unread counts in memory, serves banners, news, articles, the product and
 * service catalogues and the terms from stubs/data/seed.json, and makes its images (solid-colour
 * PNG) and PDF documents in code. Not part of the app.
 */
package com.prideto.connect.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server per JVM: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, same routes, any host name.
 * The servers are kept in a system property, so a stub loaded by another class loader (a new
 * Robolectric sandbox) takes them over instead of binding the ports again.
 */
public class BackendStub {
    private static final String SERVERS_KEY = "com.prideto.connect.stub.servers";
    private static BackendStub instance;
    /** Colours of the item images, picked by id. */
    private static final int[] PALETTE = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC};

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();
    /** The prefix that hold() set, or null; the holds and releases so far since the last reset. */
    private String heldPrefix;
    private int holds;
    private int releases;
    /** Paths after "/v1/" of the requests received since the last reset. */
    private final List<String> requests = new ArrayList<>();
    private JSONObject seed;

    /** Starts the servers once (or takes over those already running) and returns the stub. */
    public static synchronized BackendStub start() {
        if (instance != null) {
            return instance;
        }
        final BackendStub stub = new BackendStub();
        stub.reset();
        HttpHandler handler = stub::handle;
        try {
            Object[] servers = (Object[]) System.getProperties().get(SERVERS_KEY);
            if (servers == null) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                ExecutorService executor = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stub");
                    t.setDaemon(true);
                    return t;
                });
                servers = new Object[]{https, http};
                for (Object server : servers) {
                    ((HttpServer) server).setExecutor(executor);
                    ((HttpServer) server).createContext("/", handler);
                    ((HttpServer) server).start();
                }
                System.getProperties().put(SERVERS_KEY, servers);
            } else {
                for (Object server : servers) {
                    ((HttpServer) server).removeContext("/");
                    ((HttpServer) server).createContext("/", handler);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("BackendStub could not start: " + e, e);
        }
        instance = stub;
        return stub;
    }

    /** The trust store file given to the JVM also holds the server's key. */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) {
            throw new IllegalStateException("javax.net.ssl.trustStore is not set");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Reloads the seed: users (with their unread counts), sessions; drops orders and failures. */
    public synchronized void reset() {
        try {
            String path = System.getProperty("stub.seed", "stubs/data/seed.json");
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            users.clear();
            sessions.clear();
            orders.clear();
            failures.clear();
            requests.clear();
            heldPrefix = null;
            holds = 0;
            releases = 0;
            notifyAll();
            JSONArray arrUser = seed.getJSONArray("users");
            for (int i = 0; i < arrUser.length(); i++) {
                JSONObject user = new JSONObject(arrUser.getJSONObject(i).toString());
                if (user.has("avatarColor")) {
                    byte[] avatar = png(96, 96, color(user.getString("avatarColor")));
                    user.put("avatar", Base64.getEncoder().encodeToString(avatar));
                    user.remove("avatarColor");
                }
                users.put(user.getString("username"), user);
            }
            JSONObject objSessions = seed.optJSONObject("sessions");
            if (objSessions != null) {
                Iterator<String> keys = objSessions.keys();
                while (keys.hasNext()) {
                    String token = keys.next();
                    sessions.put(token, objSessions.getString(token));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("BackendStub could not read the seed: " + e, e);
        }
    }

    /** The stored account (also password, loggedInBefore, facebookToken), or null. */
    public synchronized JSONObject findUser(String username) {
        return users.get(username);
    }

    /** The orders received since the last reset, each with its "id" (and "username" when signed in). */
    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders);
    }

    /** How many requests since the last reset had a path after "/v1/" starting with pathPrefix. */
    public synchronized int requests(String pathPrefix) {
        int count = 0;
        for (String path : requests) {
            if (path.startsWith(pathPrefix)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Requests whose path starts with "/v1/" + pathPrefix answer status. A null status clears that
     * prefix; a null prefix clears all.
     */
    public synchronized void setFailure(String pathPrefix, Integer status) {
        if (pathPrefix == null) {
            failures.clear();
        } else if (status == null) {
            failures.remove(pathPrefix);
        } else {
            failures.put(pathPrefix, status);
        }
    }

    /**
     * Answers to requests whose path after "/v1/" starts with pathPrefix wait until release(). A
     * further hold() starts a new group of held answers behind this one.
     */
    public synchronized void hold(String pathPrefix) {
        heldPrefix = pathPrefix;
        holds++;
    }

    /** Sends the oldest group of held answers; after the last group, requests are answered at once. */
    public synchronized void release() {
        releases++;
        if (releases >= holds) {
            heldPrefix = null;
        }
        notifyAll();
    }

    private static class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = exchange.getRequestBody().read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("Authorization"),
                    new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Answer(500, "application/json", "{\"message\":\"Stub error\"}".getBytes(StandardCharsets.UTF_8));
        }
        synchronized (this) {
            int group = holds;
            while (heldPrefix != null && exchange.getRequestURI().getPath().startsWith("/v1/" + heldPrefix)
                    && group > releases) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        exchange.getResponseBody().write(answer.body);
        exchange.close();
    }

    private synchronized Answer route(String method, String path, String auth, String body) throws Exception {
        if (!path.startsWith("/v1/")) {
            return error(404, "Not found");
        }
        String p = path.substring(4);
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        requests.add(p);
        for (Map.Entry<String, Integer> failure : failures.entrySet()) {
            if (p.startsWith(failure.getKey())) {
                return error(failure.getValue(), "Simulated failure");
            }
        }
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        String[] s = p.split("/");
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");

        if (post && p.equals("users")) {
            return register(parse(body), token);
        } else if (post && p.equals("users/login")) {
            JSONObject in = parse(body);
            JSONObject user = users.get(str(in, "username"));
            if (user == null || !user.getString("password").equals(str(in, "password"))) {
                return error(401, "Invalid username or password");
            }
            return login(user);
        } else if (post && p.equals("users/login/facebook")) {
            JSONObject in = parse(body);
            String fbToken = str(in, "accessToken");
            String email = str(in, "email");
            for (JSONObject user : users.values()) {
                if (fbToken != null && fbToken.equals(str(user, "facebookToken"))
                        && email != null && email.equalsIgnoreCase(str(user, "email"))) {
                    return login(user);
                }
            }
            return error(404, "No account is linked to this Facebook account");
        } else if (p.equals("users/me") || (post && p.equals("users/me/news/read"))) {
            boolean read = p.endsWith("/read");
            JSONObject user = token == null || !sessions.containsKey(token) ? null : users.get(sessions.get(token));
            if (user == null) {
                return error(401, "Please log in");
            }
            if (read) {
                user.put("unreadNewsCount", 0);
                return json(200, new JSONObject());
            } else if (method.equals("PUT")) {
                JSONObject in = parse(body);
                for (String key : new String[]{"fullName", "phone", "avatar"}) {
                    if (in.has(key)) {
                        user.put(key, in.get(key));
                    }
                }
                if (!blank(str(in, "password"))) {
                    user.put("password", str(in, "password"));
                }
            } else if (!get) {
                return error(404, "Not found");
            }
            return json(200, new JSONObject().put("user", userJson(user)));
        } else if (post && p.equals("users/password/reset")) {
            JSONObject in = parse(body);
            String username = str(in, "username");
            String email = str(in, "email");
            for (JSONObject user : users.values()) {
                if ((username != null && username.equals(str(user, "username")))
                        || (email != null && email.equalsIgnoreCase(str(user, "email")))) {
                    return json(200, new JSONObject());
                }
            }
            return error(404, "No account matches this username or email");
        } else if (post && p.equals("orders")) {
            return order(parse(body), token);
        } else if (!get) {
            return error(404, "Not found");
        } else if (p.equals("banners/home")) {
            JSONArray results = new JSONArray();
            JSONArray arrBanner = seed.getJSONArray("banners");
            for (int i = 0; i < arrBanner.length(); i++) {
                results.put(new JSONObject().put("id", arrBanner.getJSONObject(i).getInt("id")));
            }
            return json(200, new JSONObject().put("results", results));
        } else if (s.length == 3 && p.startsWith("banners/home/")) {
            JSONObject banner = find(seed.getJSONArray("banners"), number(s[2]));
            return banner == null ? error(404, "No such banner")
                    : image(720, 360, color(banner.getString("color")));
        } else if (p.equals("news") || p.equals("articles")) {
            JSONArray results = new JSONArray();
            JSONArray arrItem = seed.getJSONArray(p);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            for (int i = 0; i < arrItem.length(); i++) {
                JSONObject item = arrItem.getJSONObject(i);
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, -item.optInt("daysAgo"));
                results.put(new JSONObject().put("id", item.getInt("id")).put("title", item.getString("title"))
                        .put("isPdf", item.optBoolean("isPdf")).put("createdAt", format.format(c.getTime())));
            }
            return json(200, new JSONObject().put("results", results));
        } else if (p.equals("products/categories") || p.equals("services/categories")) {
            boolean products = s[0].equals("products");
            String inner = products ? "products" : "services";
            JSONArray results = new JSONArray();
            JSONArray arrCategory = seed.getJSONArray(products ? "productCategories" : "serviceCategories");
            for (int i = 0; i < arrCategory.length(); i++) {
                JSONObject category = arrCategory.getJSONObject(i);
                JSONArray items = new JSONArray();
                JSONArray arrItem = category.getJSONArray(inner);
                for (int j = 0; j < arrItem.length(); j++) {
                    JSONObject item = arrItem.getJSONObject(j);
                    items.put(new JSONObject().put("id", item.getInt("id")).put("name", item.getString("name"))
                            .put("isPdf", item.optBoolean("isPdf")));
                }
                results.put(new JSONObject().put("id", category.getInt("id"))
                        .put("name", category.getString("name")).put(inner, items));
            }
            return json(200, new JSONObject().put("results", results));
        } else if (s.length == 3 && s[1].equals("content")) {
            JSONObject item = item(s[0], number(s[2]));
            if (item == null) {
                return error(404, "Not found");
            }
            String title = item.has("title") ? item.getString("title") : item.getString("name");
            if (item.optBoolean("isPdf")) {
                return new Answer(200, "application/pdf", pdf(title));
            }
            return html(title, new String[]{"This page stands in for the content of \"" + title + "\"."});
        } else if (s.length == 3 && (s[2].equals("thumbnail") || s[2].equals("banner"))) {
            int id = number(s[1]);
            if (item(s[0], id) == null) {
                return error(404, "Not found");
            }
            int rgb = PALETTE[(id + s[0].length()) % PALETTE.length];
            return s[2].equals("thumbnail") ? image(240, 240, rgb) : image(720, 360, rgb);
        } else if (p.equals("conditions")) {
            JSONObject terms = seed.getJSONObject("terms");
            JSONArray arrParagraph = terms.getJSONArray("paragraphs");
            String[] paragraphs = new String[arrParagraph.length()];
            for (int i = 0; i < paragraphs.length; i++) {
                paragraphs[i] = arrParagraph.getString(i);
            }
            return html(terms.getString("title"), paragraphs);
        }
        return error(404, "Not found");
    }

    private Answer register(JSONObject in, String fbToken) throws Exception {
        String username = str(in, "username");
        String password = str(in, "password");
        String email = str(in, "email");
        if (blank(username) || blank(password) || blank(email)) {
            return error(400, "Username, password and email are required");
        }
        if (users.containsKey(username)) {
            return error(400, "This username is already taken");
        }
        for (JSONObject user : users.values()) {
            if (email.equalsIgnoreCase(str(user, "email"))) {
                return error(400, "This email is already registered");
            }
        }
        String phone = str(in, "phone");
        JSONObject user = new JSONObject().put("username", username).put("password", password).put("email", email)
                .put("fullName", JSONObject.NULL).put("phone", phone == null ? JSONObject.NULL : phone)
                .put("unreadNewsCount", 0).put("loggedInBefore", false);
        if (fbToken != null) {
            user.put("facebookToken", fbToken);
        }
        users.put(username, user);
        return json(200, new JSONObject().put("user", userJson(user)));
    }

    private Answer login(JSONObject user) throws Exception {
        boolean first = !user.optBoolean("loggedInBefore");
        user.put("loggedInBefore", true);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.getString("username"));
        return json(200, new JSONObject().put("accessToken", token)
                .put("isFirstTimeLogin", first).put("user", userJson(user)));
    }

    private Answer order(JSONObject in, String token) throws Exception {
        for (String key : new String[]{"customerName", "customerPhone", "customerSiteAddress"}) {
            if (blank(str(in, key))) {
                return error(400, "Missing field: " + key);
            }
        }
        for (String key : new String[]{"products", "structureItems"}) {
            JSONArray value = in.optJSONArray(key);
            if (value == null || value.length() == 0) {
                return error(400, "Missing field: " + key);
            }
        }
        if (in.isNull("qty")) {
            return error(400, "Missing field: qty");
        }
        if (token == null) {
            token = str(in, "accessToken");
        }
        JSONObject order = new JSONObject(in.toString());
        int id = orders.size() + 1;
        order.put("id", id);
        if (token != null && sessions.containsKey(token)) {
            order.put("username", sessions.get(token));
        }
        orders.add(order);
        return json(200, new JSONObject().put("id", id));
    }

    private static JSONObject userJson(JSONObject user) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"username", "fullName", "phone", "email", "unreadNewsCount", "avatar"}) {
            out.put(key, user.isNull(key) ? JSONObject.NULL : user.get(key));
        }
        return out;
    }

    /** A news item, article, product or service by id, or null. */
    private JSONObject item(String kind, int id) throws Exception {
        if (kind.equals("news") || kind.equals("articles")) {
            return find(seed.getJSONArray(kind), id);
        }
        if (!kind.equals("products") && !kind.equals("services")) {
            return null;
        }
        JSONArray arrCategory = seed.getJSONArray(kind.equals("products") ? "productCategories" : "serviceCategories");
        for (int i = 0; i < arrCategory.length(); i++) {
            JSONObject item = find(arrCategory.getJSONObject(i).getJSONArray(kind), id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray array, int id) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getInt("id") == id) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The string value, or null when absent or JSON null. */
    private static String str(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    private static JSONObject parse(String body) throws Exception {
        return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    private static Answer json(int status, JSONObject body) {
        return new Answer(status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Answer error(int status, String message) throws Exception {
        return json(status, new JSONObject().put("message", message));
    }

    private static Answer html(String title, String[] paragraphs) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1>");
        for (String paragraph : paragraphs) {
            page.append("<p>").append(escape(paragraph)).append("</p>");
        }
        page.append("</body></html>");
        return new Answer(200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int color(String hex) {
        return Integer.parseInt(hex.substring(1), 16);
    }

    private static Answer image(int width, int height, int rgb) throws IOException {
        return new Answer(200, "image/png", png(width, height, rgb));
    }

    /** A solid-colour RGB PNG, written by hand (signature, IHDR, one IDAT, IEND). */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
        deflater.write(raw.toByteArray());
        deflater.close();

        // 8 bits per channel, RGB, no interlace.
        byte[] header = ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return file.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** A one-page PDF showing the title (ASCII only, others become '?'). */
    private static byte[] pdf(String title) {
        String text = title.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                .replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 24 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
