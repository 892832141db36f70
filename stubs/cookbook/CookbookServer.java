// A stand-in for the recipe app's PHP web service (not the real service), for local runs and tests.
package cookbook;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class CookbookServer {
    private static final int PAGE_SIZE = 5;
    private static final String SEED_DIR = "stubs/cookbook/";
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]*");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Comparator<Recipe> BY_ID = Comparator.comparingInt(r -> r.id);

    private static final class Recipe {
        int id, cat_id, item_person, item_minit, item_view;
        String date, item_name, item_subtitle, ingrediants, item_method, image;
        List<String> gallery = new ArrayList<>();
    }

    private static final class User {
        int id;
        String name, lastName, email, password, picUrl = "";
        final Set<Integer> favourites = new HashSet<>();
        final Map<Integer, Double> ratings = new HashMap<>();
    }

    private record Upload(String filename, byte[] data) {
    }

    private static final class Form {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        String get(String key) {
            return fields.getOrDefault(key, "");
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path uploadDir;
    private final List<Recipe> recipes;
    private final Map<Integer, Recipe> recipesById = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private int nextUploadId = 1;

    private CookbookServer(HttpServer http, List<Recipe> recipes) throws IOException {
        this.http = http;
        this.recipes = recipes;
        recipes.forEach(r -> recipesById.put(r.id, r));
        uploadDir = Files.createTempDirectory("cookbook-uploads");
        executor = Executors.newFixedThreadPool(4, task -> {
            Thread t = new Thread(task, "cookbook-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    public static CookbookServer start(int port) throws IOException {
        byte[] seed = Files.readAllBytes(Path.of(SEED_DIR + "recipes.json"));
        List<Recipe> recipes = GSON.fromJson(new String(seed, UTF_8), new TypeToken<List<Recipe>>() { }.getType());
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        CookbookServer server = new CookbookServer(http, new ArrayList<>(recipes));
        try {
            // The dispatcher thread inherits daemon status from the thread that starts the server.
            server.executor.submit(http::start).get();
        } catch (InterruptedException | ExecutionException e) {
            server.stop();
            throw new IOException("Could not start the server", e);
        }
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        File[] files = uploadDir.toFile().listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        uploadDir.toFile().delete();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/") || path.startsWith("/uploads/")) {
                serveFile(ex, path);
                return;
            }
            Map<String, Object> answer = null;
            int status = 200;
            try {
                if (path.matches("/[a-z_]+\\.php")) {
                    answer = answer(path.substring(1, path.length() - 4), parseForm(ex));
                }
            } catch (IOException | RuntimeException e) {
                status = 500;
                answer = fail("Server error: " + e);
            }
            if (answer == null) {
                status = 404;
                answer = fail("Not found");
            }
            send(ex, status, "application/json", GSON.toJson(answer).getBytes(UTF_8));
        }
    }

    private synchronized Map<String, Object> answer(String action, Form f) throws IOException {
        User user = users.get((int) number(f.get("user_id")));
        Recipe item = recipesById.get((int) number(f.get("item_id")));
        int offset = Math.max(0, (int) number(f.get("limit")));
        int category = (int) number(f.get("cat_id"));
        String needle = f.get("item_name").trim().toLowerCase(Locale.ROOT);
        Comparator<Recipe> byDate = Comparator.comparing(r -> r.date == null ? "" : r.date);
        return switch (action) {
            case "register" -> register(f);
            case "login" -> login(f);
            case "login_google", "login_facebook" -> socialLogin(f);
            case "logout" -> user == null ? fail("Unknown user") : map("error", false);
            case "update_profile_pic" -> updateProfilePic(user, f.files.get("profile_pic"));
            case "item_list" -> page(select(r -> true, BY_ID), offset, user);
            case "item_list_by_recent" -> page(select(r -> true, byDate.thenComparing(BY_ID).reversed()), offset, user);
            case "item_list_by_view" -> page(select(r -> true,
                    Comparator.comparingInt((Recipe r) -> -r.item_view).thenComparing(BY_ID)), offset, user);
            case "item_list_by_cat" -> page(select(r -> r.cat_id == category, BY_ID), offset, user);
            case "item_search" -> page(select(r -> r.item_name.toLowerCase(Locale.ROOT).contains(needle), BY_ID),
                    offset, user);
            case "item_list_favourite" -> page(select(r -> isFavourite(user, r), BY_ID), offset, user);
            case "item_detail" -> item == null ? fail("Unknown item") : map("error", false, "item_detail",
                    detail(item, user));
            case "add_view", "add_rating", "add_favourite" -> item == null ? fail("Unknown item")
                    : user == null ? fail("Unknown user") : itemAction(action, item, user, f.get("rating"));
            default -> null;
        };
    }

    private Map<String, Object> register(Form f) throws IOException {
        String email = f.get("email").trim();
        if (email.isEmpty() || f.get("password").isEmpty()) {
            return fail("Email and password are required");
        }
        if (findByEmail(email) != null) {
            return fail("Email already registered");
        }
        User u = newUser(f, email);
        u.password = f.get("password");
        Upload pic = f.files.get("pic");
        if (pic != null) {
            u.picUrl = store(pic);
        }
        return userAnswer(u);
    }

    private Map<String, Object> login(Form f) {
        User u = findByEmail(f.get("email"));
        if (u == null || u.password == null || !u.password.equals(f.get("password"))) {
            return fail("Invalid email or password");
        }
        return userAnswer(u);
    }

    // Social log-ins have no password; a known e-mail is logged in as it is.
    private Map<String, Object> socialLogin(Form f) {
        String email = f.get("email").trim();
        if (email.isEmpty()) {
            return fail("Email is required");
        }
        User u = findByEmail(email);
        if (u == null) {
            u = newUser(f, email);
            u.picUrl = f.get("profile_pic").trim();
        }
        return userAnswer(u);
    }

    private Map<String, Object> updateProfilePic(User user, Upload pic) throws IOException {
        if (user == null || pic == null) {
            return map("error", true, "msg", user == null ? "Unknown user" : "No picture sent");
        }
        user.picUrl = store(pic);
        return map("error", false, "msg", "Profile picture updated", "img_full_url", user.picUrl);
    }

    private Map<String, Object> itemAction(String action, Recipe item, User user, String ratingText) {
        if (action.equals("add_view")) {
            item.item_view++;
            return map("error", false, "item_view", String.valueOf(item.item_view));
        }
        if (action.equals("add_rating")) {
            double rating = number(ratingText);
            if (!(rating >= 1 && rating <= 5)) {
                return fail("Rating must be between 1 and 5");
            }
            user.ratings.put(item.id, rating);
            return map("error", false);
        }
        if (user.favourites.remove(item.id)) {
            return fail("Removed from favourites");
        }
        user.favourites.add(item.id);
        return map("error", false, "error_msg", "Added to favourites");
    }

    private User newUser(Form f, String email) {
        User u = new User();
        u.id = users.size() + 1;
        u.name = f.get("name");
        u.lastName = f.get("last_name");
        u.email = email;
        users.put(u.id, u);
        return u;
    }

    private User findByEmail(String email) {
        String key = email.trim();
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(key)).findFirst().orElse(null);
    }

    private Map<String, Object> userAnswer(User u) {
        return map("error", false, "user_detail", map("id", String.valueOf(u.id), "name", u.name,
                "last_name", u.lastName, "email", u.email, "profile_pic_full", u.picUrl));
    }

    private List<Recipe> select(Predicate<Recipe> keep, Comparator<Recipe> order) {
        return recipes.stream().filter(keep).sorted(order).toList();
    }

    private Map<String, Object> page(List<Recipe> items, int offset, User user) {
        if (offset >= items.size()) {
            return map("error", true, "error_msg", "No more items", "limit", offset);
        }
        List<Object> list = new ArrayList<>();
        for (Recipe r : items.subList(offset, Math.min(items.size(), offset + PAGE_SIZE))) {
            list.add(map("id", String.valueOf(r.id), "item_name", r.item_name, "item_img_full", imageUrl(r.image),
                    "item_view", String.valueOf(r.item_view), "favourite", isFavourite(user, r)));
        }
        return map("error", false, "limit", offset + list.size(), "item_list", list);
    }

    private Map<String, Object> detail(Recipe r, User user) {
        Double rating = user == null ? null : user.ratings.get(r.id);
        List<Object> gallery = new ArrayList<>();
        r.gallery.forEach(name -> gallery.add(map("img_full", imageUrl(name))));
        return map("id", String.valueOf(r.id), "item_name", r.item_name, "item_subtitle", r.item_subtitle,
                "item_img_full", imageUrl(r.image), "item_view", String.valueOf(r.item_view),
                "item_person", String.valueOf(r.item_person), "item_minit", String.valueOf(r.item_minit),
                "rating", String.format(Locale.ROOT, "%.2f", rating == null ? 0.0 : rating),
                "favourite", isFavourite(user, r), "ingrediants", r.ingrediants, "item_method", r.item_method,
                "item_gallery", gallery);
    }

    private static boolean isFavourite(User user, Recipe r) {
        return user != null && user.favourites.contains(r.id);
    }

    private String imageUrl(String name) {
        return baseUrl() + "images/" + name;
    }

    private String store(Upload upload) throws IOException {
        Matcher ext = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(upload.filename());
        String name = "upload" + nextUploadId++ + (ext.find() ? ext.group().toLowerCase(Locale.ROOT) : "");
        Files.write(uploadDir.resolve(name), upload.data());
        return baseUrl() + "uploads/" + name;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        byte[] data = null;
        if (SAFE_NAME.matcher(name).matches()) {
            Path file = path.startsWith("/uploads/") ? uploadDir.resolve(name) : Path.of(SEED_DIR + "images/" + name);
            data = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        }
        if (data == null) {
            send(ex, 404, "application/json", GSON.toJson(fail("Not found")).getBytes(UTF_8));
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, data);
    }

    private static Form parseForm(HttpExchange ex) throws IOException {
        Form form = new Form();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), form);
        // ISO-8859-1 maps every byte to one char, so file contents survive the trip through a String.
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") && boundary.find()) {
            parseMultipart(body, "--" + boundary.group(1), form);
        } else {
            parseUrlEncoded(body, form);
        }
        return form;
    }

    private static void parseUrlEncoded(String text, Form form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            form.fields.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
    }

    private static void parseMultipart(String body, String delimiter, Form form) {
        int pos = body.indexOf(delimiter);
        while (pos >= 0 && !body.startsWith("--", pos + delimiter.length())) {
            int headerEnd = body.indexOf("\r\n\r\n", pos);
            int next = headerEnd < 0 ? -1 : body.indexOf(delimiter, headerEnd + 4);
            if (next < 0) {
                return;
            }
            String headers = body.substring(pos + delimiter.length(), headerEnd);
            byte[] data = body.substring(headerEnd + 4, Math.max(headerEnd + 4, next - 2)).getBytes(ISO_8859_1);
            String name = headerAttr(headers, "name");
            String filename = headerAttr(headers, "filename");
            if (name != null && filename == null) {
                form.fields.put(name, new String(data, UTF_8));
            } else if (name != null && data.length > 0) {
                form.files.put(name, new Upload(filename, data));
            }
            pos = next;
        }
    }

    private static String headerAttr(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?<![\\w-])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // NaN for anything that is not a number; ids and offsets cast it to 0, which matches nothing.
    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static Map<String, Object> fail(String message) {
        return map("error", true, "error_msg", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
