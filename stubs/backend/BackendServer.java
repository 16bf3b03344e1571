/*
 * Stand-in for the app's REST backend, the server behind retrofit/APIService.java, which is
 * not in the repository. A small in-memory server on the JDK's com.sun.net.httpserver with Gson. It
 * loads /backend/seed.json from the class path, serves every endpoint the app calls (all of
 * APIService but updateLocation, downloadttachment and the Google geocoding URL) with the JSON keys
 * of the app's models, and keeps what the app posts in memory while it runs. A GET of an uploaded
 * file's path (post_files, add_customer's image) answers the file, and of a picture that seed.json
 * names, the file under the same path beside it.
 *
 * Run: mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.args=PORT   (default 8080)
 * The app reaches it with the system property api.base.url=http://127.0.0.1:PORT/
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BackendServer {

    /** The app's sdfDateTimeServer pattern: punch_time and completed_time are sent in it. */
    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
    /** HomeFragment reads live_permission at index 5, so the order is fixed. */
    private static final String[] PERMISSIONS = {"punch_permission", "planner_permission", "sales_permission",
            "service_permission", "customer_permission", "live_permission"};
    /** Job status codes: 1 assigned, 2 accepted, 3 rejected, 4 completed, 5 incomplete. */
    private static final String[] JOB_STATUS = {"", "Assigned", "Accepted", "Rejected", "Completed", "Incomplete"};
    private static final String TOKEN_HEADER = "X-CSRFToken";
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        for (String name : new String[]{"set_employeestatus", "get_permissions", "get_employeeprofile",
                "month_planner", "get_planner", "get_categorylist", "get_customerlist", "get_eventslist",
                "get_productcategorylist", "get_productlist", "get_productattributes", "get_service"}) {
            ROUTES.put(name, "GET");
        }
        for (String name : new String[]{"login", "punch_history", "order_history", "service_history", "add_customer",
                "post_files", "save_punch", "done_service", "order_product"}) {
            ROUTES.put(name, "POST");
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Boolean> onlineStatus = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Long> lateQueries = new HashMap<>();
    private boolean verbose;

    private BackendServer(int port) throws IOException {
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with a fresh copy of the seed on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Answers the requests whose query is that text only after the given delay, as a slow network does. */
    public synchronized void answerLate(String query, long millis) {
        lateQueries.put(query, millis);
    }

    /** The online status last sent by set_employeestatus for that user, or null if none was sent. */
    public synchronized Boolean getOnlineStatus(int userId) {
        return onlineStatus.get(userId);
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.verbose = true;
        System.out.println("Backend replacement listening on http://127.0.0.1:" + backend.getPort() + "/");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- seed

    private void load() throws IOException {
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IOException("/backend/seed.json is not on the class path");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                seed = new JsonParser().parse(reader).getAsJsonObject();
            }
        }
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                entry.getValue().getAsJsonArray().forEach(e -> rows.add(e.getAsJsonObject()));
                db.put(entry.getKey(), rows);
            }
        }
        // Dates are kept in the seed as offsets from today and fixed here, at load time.
        LocalDate today = LocalDate.now();
        for (JsonObject p : list("planner")) {
            YearMonth month = YearMonth.from(today).plusMonths(num(p, "month_offset", 0));
            int day = Math.floorMod(today.getDayOfMonth() - 1 + num(p, "day_offset", 0), month.lengthOfMonth()) + 1;
            LocalDate date = month.atDay(day);
            p.addProperty("job_date", date.toString());
            p.addProperty("created_time", DATE_TIME.format(date.atTime(LocalTime.parse(str(p, "time")))));
        }
        for (JsonObject p : list("punches")) {
            LocalDate date = today.plusDays(num(p, "day_offset", 0));
            p.addProperty("punch_time", DATE_TIME.format(date.atTime(LocalTime.parse(str(p, "time")))));
        }
        for (JsonObject job : list("jobs")) {
            job.addProperty("assigned_time", today.plusDays(num(job, "assigned_offset", 0)).toString());
            if (job.has("completed_offset")) {
                LocalDate date = today.plusDays(num(job, "completed_offset", 0));
                job.addProperty("completed_time", DATE_TIME.format(date.atTime(LocalTime.parse(str(job, "completed_at")))));
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject reply;
        String path = exchange.getRequestURI().getPath();
        if (serveUpload(exchange, path)) {
            return;
        }
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String name = path.startsWith("/api/v1/") ? path.substring(8).replaceAll("/+$", "") : "";
            String method = ROUTES.get(name);
            JsonObject in = new JsonObject();
            Map<String, Part> files = new HashMap<>();
            if (method != null && method.equals(exchange.getRequestMethod())) {
                parseQuery(exchange.getRequestURI().getRawQuery(), in);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                    parseMultipart(body, type, in, files);
                } else if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                    parseQuery(new String(body, StandardCharsets.UTF_8), in);
                } else if (method.equals("POST") && body.length > 0) {
                    JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                    if (!json.isJsonObject()) {
                        throw new JsonParseException("the body is not a JSON object");
                    }
                    json.getAsJsonObject().entrySet().forEach(e -> in.add(e.getKey(), e.getValue()));
                }
            }
            Long delay;
            synchronized (this) {
                delay = lateQueries.get(str(in, "query"));
            }
            if (delay != null) {
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(delay));
            }
            synchronized (this) {
                if (method == null) {
                    code = 404;
                    reply = status("0", "Unknown endpoint " + path);
                } else if (!method.equals(exchange.getRequestMethod())) {
                    code = 405;
                    reply = status("0", path + " takes " + method);
                } else if (!name.equals("login") && !tokens.containsKey(exchange.getRequestHeaders().getFirst(TOKEN_HEADER))) {
                    code = 401;
                    reply = status("0", "Missing or unknown " + TOKEN_HEADER + " header; log in first");
                } else {
                    reply = dispatch(name, in, files);
                }
            }
        } catch (JsonParseException e) {
            code = 400;
            reply = status("0", "Bad JSON body: " + e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            reply = status("0", "Server error: " + e);
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code + " "
                    + (out.length > 300 ? new String(out, 0, 300, StandardCharsets.UTF_8) + "..." : new String(out, StandardCharsets.UTF_8)));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * A GET of a stored upload's path answers its bytes, without the token (Picasso sends none); a
     * path that is no upload answers the seed's picture of that path from the class path.
     */
    private boolean serveUpload(HttpExchange exchange, String path) throws IOException {
        boolean get = "GET".equals(exchange.getRequestMethod());
        byte[] file;
        synchronized (this) {
            file = get ? uploads.get(path.substring(1)) : null;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        if (get && file == null && type != null && type.startsWith("image/")) {
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend" + path)) {
                file = in == null ? null : in.readAllBytes();
            }
        }
        if (file == null) {
            return false;
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(file);
        }
        if (verbose) {
            System.out.println("GET " + path + " -> 200 " + file.length + " bytes");
        }
        return true;
    }

    private JsonObject dispatch(String name, JsonObject in, Map<String, Part> files) {
        if (name.equals("login")) {
            return login(in);
        }
        if (name.equals("post_files")) {
            return postFile(in, files);
        }
        JsonObject user = find("employees", "id", intOf(in, "user_id"));
        if (user == null) {
            return status("0", "Unknown user_id");
        }
        int userId = intOf(user, "id");
        switch (name) {
            case "set_employeestatus":
                return setEmployeeStatus(userId, in);
            case "get_permissions":
                return getPermissions(user);
            case "get_employeeprofile":
                return withData(pick(user, "name", "phone", "email", "designation", "address", "user_image"));
            case "month_planner":
                return planner(userId, in, true);
            case "get_planner":
                return planner(userId, in, false);
            case "get_categorylist":
                return paged(in, rows("categories", byName(in), c -> pick(c, "id", "name")), null);
            case "get_eventslist":
                return paged(in, rows("events", byName(in), e -> pick(e, "id", "name")), "events");
            case "get_productcategorylist":
                return paged(in, rows("product_categories", byName(in), c -> pick(c, "id", "name")), "products");
            case "get_customerlist":
                return customerList(in);
            case "get_productlist":
                return productList(in);
            case "get_productattributes":
                return productAttributes(in);
            case "punch_history":
                return punchHistory(userId, in);
            case "order_history":
                return orderHistory(userId, in);
            case "service_history":
                return serviceHistory(userId, in);
            case "get_service":
                return getService(userId);
            case "done_service":
                return doneService(userId, in);
            case "add_customer":
                return addCustomer(userId, in, files);
            case "save_punch":
                return savePunch(userId, in);
            case "order_product":
                return orderProduct(userId, in);
            default:
                throw new IllegalStateException("no handler for " + name);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject login(JsonObject in) {
        String username = str(in, "username"), password = str(in, "password");
        if (blank(username) || blank(password)) {
            return status("0", "Username and password are required");
        }
        for (JsonObject employee : list("employees")) {
            if (username.equals(str(employee, "username")) && password.equals(str(employee, "password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, intOf(employee, "id"));
                JsonObject data = pick(employee, "id", "username", "email", "phone", "first_name");
                data.add("image", employee.get("user_image"));
                JsonObject reply = withData(data);
                reply.addProperty("token", token);
                return reply;
            }
        }
        return status("0", "Invalid username or password");
    }

    private JsonObject setEmployeeStatus(int userId, JsonObject in) {
        String value = str(in, "status");
        if (!"true".equals(value) && !"false".equals(value)) {
            return status("0", "status must be true or false");
        }
        onlineStatus.put(userId, Boolean.valueOf(value));
        return status("1", null);
    }

    private JsonObject getPermissions(JsonObject user) {
        JsonObject granted = user.getAsJsonObject("permissions");
        JsonArray permissions = new JsonArray();
        for (String name : PERMISSIONS) {
            JsonObject permission = new JsonObject();
            permission.addProperty("name", name);
            permission.addProperty("status", granted.has(name) && granted.get(name).getAsBoolean());
            permissions.add(permission);
        }
        return withData(data("permissions", permissions));
    }

    /** The user's entries of the date's month with the dates that have entries, or of that day only. */
    private JsonObject planner(int userId, JsonObject in, boolean wholeMonth) {
        LocalDate date;
        try {
            date = LocalDate.parse(str(in, "date"));
        } catch (RuntimeException e) {
            return status("0", "date must be yyyy-MM-dd");
        }
        String match = wholeMonth ? YearMonth.from(date).toString() : date.toString();
        JsonArray entries = new JsonArray();
        TreeSet<String> dates = new TreeSet<>();
        list("planner").stream()
                .filter(p -> intOf(p, "user_id") == userId && str(p, "job_date").startsWith(match))
                .sorted(Comparator.comparing((JsonObject p) -> str(p, "created_time")))
                .forEach(p -> {
                    entries.add(plannerEntry(p));
                    dates.add(str(p, "job_date"));
                });
        JsonObject data = data("planner", entries);
        if (wholeMonth) {
            data.add("dates", gson.toJsonTree(dates));
        }
        return withData(data);
    }

    private JsonObject plannerEntry(JsonObject p) {
        JsonObject customer = find("customers", "id", intOf(p, "customer_id"));
        JsonObject entry = pick(p, "planner_id", "created_time", "job_date", "job_description");
        entry.addProperty("event", name("events", intOf(p, "event_id")));
        entry.addProperty("isCustomer", customer == null ? "0" : "1");
        entry.addProperty("customer", customer == null ? "" : str(customer, "name"));
        entry.addProperty("geolocation", customer == null ? "" : str(customer, "geolocation"));
        entry.addProperty("latitude", customer == null ? "" : str(customer, "latitude"));
        entry.addProperty("longtitude", customer == null ? "" : str(customer, "longitude"));
        entry.addProperty("image", "");
        return entry;
    }

    private JsonObject customerList(JsonObject in) {
        Integer categoryId = intOf(in, "category_id");
        if (in.has("category_id") && categoryId == null) {
            return status("0", "category_id must be a number");
        }
        String query = lower(str(in, "query"));
        List<JsonObject> rows = list("customers").stream()
                .filter(c -> categoryId == null || categoryId.equals(intOf(c, "category_id")))
                .filter(c -> lower(str(c, "name")).contains(query) || str(c, "phone").contains(query))
                .sorted(Comparator.comparing((JsonObject c) -> lower(str(c, "name"))))
                .map(c -> {
                    JsonObject row = pick(c, "id", "name", "latitude", "longitude");
                    row.addProperty("category", name("categories", intOf(c, "category_id")));
                    return row;
                })
                .collect(Collectors.toList());
        return paged(in, rows, "customers");
    }

    private JsonObject productList(JsonObject in) {
        Integer categoryId = intOf(in, "category_id");
        if (in.has("category_id") && categoryId == null) {
            return status("0", "category_id must be a number");
        }
        List<JsonObject> rows = rows("products",
                byName(in).and(p -> categoryId == null || categoryId.equals(intOf(p, "category_id"))),
                p -> {
                    JsonObject row = pick(p, "id", "name", "category_id", "price");
                    row.addProperty("category", name("product_categories", intOf(p, "category_id")));
                    return row;
                });
        return paged(in, rows, "products");
    }

    private JsonObject productAttributes(JsonObject in) {
        JsonObject product = find("products", "id", intOf(in, "product_id"));
        if (product == null) {
            return status("0", "Unknown product_id");
        }
        return withData(data("attributes", product.has("attributes") ? product.get("attributes") : new JsonArray()));
    }

    private JsonObject punchHistory(int userId, JsonObject in) {
        List<JsonObject> rows = list("punches").stream()
                .filter(p -> intOf(p, "user_id") == userId)
                .sorted(Comparator.comparing((JsonObject p) -> str(p, "punch_time"))
                        .thenComparing(p -> intOf(p, "id")).reversed())
                .map(this::punchRow)
                .collect(Collectors.toList());
        return paged(in, rows, "punches");
    }

    private JsonObject punchRow(JsonObject p) {
        JsonObject customer = find("customers", "id", intOf(p, "customer_id"));
        JsonObject row = pick(p, "punch_time", "geolocation", "description", "remarks");
        row.addProperty("event_name", name("events", intOf(p, "event_id")));
        row.addProperty("is_customer", customer == null ? "0" : "1");
        row.addProperty("customer_name", customer == null ? "" : str(customer, "name"));
        row.addProperty("customer_category", customer == null ? "" : name("categories", intOf(customer, "category_id")));
        JsonArray images = new JsonArray(), others = new JsonArray();
        for (JsonElement id : p.getAsJsonArray("attachments")) {
            JsonObject file = find("files", "id", intOf(id));
            if (file != null) {
                (file.get("is_image").getAsBoolean() ? images : others).add(file.get("path"));
            }
        }
        row.addProperty("is_attachment", images.size() + others.size() > 0 ? "1" : "0");
        JsonObject attachments = new JsonObject();
        attachments.add("images", images);
        attachments.add("files", others);
        row.add("attachments", attachments);
        return row;
    }

    /** One row per ordered product, newest order first. */
    private JsonObject orderHistory(int userId, JsonObject in) {
        List<JsonObject> rows = new ArrayList<>();
        list("orders").stream()
                .filter(o -> intOf(o, "user_id") == userId)
                .sorted(Comparator.comparing((JsonObject o) -> intOf(o, "id")).reversed())
                .forEach(o -> o.getAsJsonArray("products").forEach(e -> {
                    JsonObject product = e.getAsJsonObject();
                    JsonObject row = pick(product, "product_name", "category_name", "quantity", "price");
                    row.add("attribute", product.has("attributes") ? product.get("attributes") : new JsonArray());
                    rows.add(row);
                }));
        return paged(in, rows, "orders");
    }

    private JsonObject serviceHistory(int userId, JsonObject in) {
        List<JsonObject> rows = list("jobs").stream()
                .filter(j -> intOf(j, "user_id") == userId && num(j, "status_code", 0) >= 3)
                .sorted(Comparator.comparing((JsonObject j) -> str(j, "completed_time")).reversed())
                .map(j -> {
                    JsonObject row = jobRow(j);
                    row.addProperty("completed_time", str(j, "completed_time"));
                    String remark = str(j, "remark");
                    if (!blank(remark)) {
                        row.addProperty("description", remark);
                    }
                    return row;
                })
                .collect(Collectors.toList());
        return paged(in, rows, "services");
    }

    /** The user's current job: the first one that is assigned (1) or accepted (2). */
    private JsonObject getService(int userId) {
        JsonObject job = list("jobs").stream()
                .filter(j -> intOf(j, "user_id") == userId && num(j, "status_code", 0) <= 2)
                .min(Comparator.comparing((JsonObject j) -> intOf(j, "job_id")))
                .orElse(null);
        if (job == null) {
            return status("2", "No job assigned");
        }
        JsonObject customer = find("customers", "id", intOf(job, "customer_id"));
        JsonObject data = jobRow(job);
        data.addProperty("latitude", customer == null ? "" : str(customer, "latitude"));
        data.addProperty("longitude", customer == null ? "" : str(customer, "longitude"));
        data.addProperty("status_code", str(job, "status_code"));
        return withData(data);
    }

    private JsonObject jobRow(JsonObject job) {
        JsonObject customer = find("customers", "id", intOf(job, "customer_id"));
        JsonObject row = pick(job, "job_assignee", "assigned_time", "description");
        row.addProperty("job_id", str(job, "job_id"));
        row.addProperty("event_name", name("events", intOf(job, "event_id")));
        row.addProperty("customer_name", customer == null ? "" : str(customer, "name"));
        row.addProperty("geolocation", customer == null ? "" : str(customer, "geolocation"));
        row.addProperty("job_status", JOB_STATUS[num(job, "status_code", 0)]);
        return row;
    }

    /** Accept (2) or reject (3) an assigned job; complete (4) or mark incomplete (5) an accepted one. */
    private JsonObject doneService(int userId, JsonObject in) {
        JsonObject job = find("jobs", "job_id", intOf(in, "job_id"));
        Integer code = intOf(in, "status_code");
        if (job == null || intOf(job, "user_id") != userId) {
            return status("0", "Unknown job_id for this user");
        }
        int current = num(job, "status_code", 0);
        boolean allowed = code != null && (current == 1 && (code == 2 || code == 3) || current == 2 && (code == 4 || code == 5));
        if (!allowed) {
            return status("0", "A job that is " + JOB_STATUS[current] + " cannot take status_code " + code);
        }
        job.addProperty("status_code", code);
        String description = str(in, "description");
        if (!blank(description)) {
            job.addProperty("remark", description.trim());
        }
        if (code >= 3) {
            job.addProperty("completed_time", DATE_TIME.format(LocalDateTime.now()));
        }
        return status("1", null);
    }

    /** Multipart; a phone number already stored (digits compared) answers "2". */
    private JsonObject addCustomer(int userId, JsonObject in, Map<String, Part> files) {
        String phone = str(in, "phone");
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        JsonObject category = find("categories", "id", intOf(in, "category_id"));
        if (blank(str(in, "name")) || digits.isEmpty() || category == null) {
            return status("0", "name, phone and a known category_id are required");
        }
        for (JsonObject customer : list("customers")) {
            if (str(customer, "phone").replaceAll("\\D", "").equals(digits)) {
                return status("2", "A customer with this phone number already exists");
            }
        }
        int id = nextId("customers", "id");
        JsonObject customer = new JsonObject();
        customer.addProperty("id", id);
        for (String key : new String[]{"name", "email", "phone", "address", "latitude", "longitude", "geolocation",
                "landphone", "company_name", "is_location"}) {
            customer.addProperty(key, str(in, key) == null ? "" : str(in, key).trim());
        }
        customer.addProperty("category_id", intOf(category, "id"));
        customer.addProperty("added_by", userId);
        Part image = files.get("image");
        if (image != null) {
            String path = "media/customers/" + id + "_" + safeName(image.filename);
            uploads.put(path, image.bytes);
            customer.addProperty("image", path);
        }
        list("customers").add(customer);
        JsonObject reply = status("1", null);
        reply.addProperty("customer_id", id);
        return reply;
    }

    private JsonObject postFile(JsonObject in, Map<String, Part> files) {
        Part file = files.get("file");
        String isImage = str(in, "is_image");
        if (file == null || !"1".equals(isImage) && !"0".equals(isImage)) {
            return status("0", "is_image (1 or 0) and a file part are required");
        }
        int id = nextId("files", "id");
        String path = "media/punch/" + id + "_" + safeName(file.filename);
        uploads.put(path, file.bytes);
        JsonObject stored = new JsonObject();
        stored.addProperty("id", id);
        stored.addProperty("path", path);
        stored.addProperty("is_image", "1".equals(isImage));
        list("files").add(stored);
        JsonObject reply = status("1", null);
        reply.addProperty("file_id", id);
        return reply;
    }

    private JsonObject savePunch(int userId, JsonObject in) {
        if (find("events", "id", intOf(in, "event_id")) == null) {
            return status("0", "A known event_id is required");
        }
        try {
            Double.parseDouble(str(in, "latitude"));
            Double.parseDouble(str(in, "longitude"));
        } catch (RuntimeException e) {
            return status("0", "latitude and longitude are required");
        }
        Integer customerId = null;
        if (!blank(str(in, "customer_id"))) {
            customerId = intOf(in, "customer_id");
            if (find("customers", "id", customerId) == null) {
                return status("0", "Unknown customer_id");
            }
        }
        JsonArray attachments = new JsonArray();
        if (in.has("attachments")) {
            if (!in.get("attachments").isJsonArray()) {
                return status("0", "attachments must be a list of file ids");
            }
            for (JsonElement e : in.getAsJsonArray("attachments")) {
                if (find("files", "id", intOf(e)) == null) {
                    return status("0", "Unknown attachment " + e);
                }
                attachments.add(intOf(e));
            }
        }
        JsonObject punch = new JsonObject();
        punch.addProperty("id", nextId("punches", "id"));
        punch.addProperty("user_id", userId);
        punch.addProperty("event_id", intOf(in, "event_id"));
        punch.addProperty("customer_id", customerId);
        for (String key : new String[]{"latitude", "longitude", "is_location", "geolocation", "description"}) {
            punch.addProperty(key, str(in, key) == null ? "" : str(in, key));
        }
        punch.add("punch_validation", in.has("punch_validation") ? in.get("punch_validation") : JsonNull.INSTANCE);
        punch.add("attachments", attachments);
        punch.addProperty("punch_time", DATE_TIME.format(LocalDateTime.now()));
        punch.addProperty("remarks", "");
        list("punches").add(punch);
        return status("1", null);
    }

    private JsonObject orderProduct(int userId, JsonObject in) {
        if (find("customers", "id", intOf(in, "customer_id")) == null) {
            return status("0", "Unknown customer_id");
        }
        JsonElement products = in.get("products");
        if (products == null || !products.isJsonArray() || products.getAsJsonArray().size() == 0) {
            return status("0", "At least one product is required");
        }
        for (JsonElement e : products.getAsJsonArray()) {
            if (!e.isJsonObject() || find("products", "id", intOf(e.getAsJsonObject(), "product_id")) == null) {
                return status("0", "Unknown product " + e);
            }
        }
        JsonObject order = new JsonObject();
        int id = nextId("orders", "id");
        order.addProperty("id", id);
        order.addProperty("user_id", userId);
        order.addProperty("customer_id", intOf(in, "customer_id"));
        order.addProperty("description", str(in, "description") == null ? "" : str(in, "description"));
        order.addProperty("created_time", DATE_TIME.format(LocalDateTime.now()));
        order.add("products", products);
        list("orders").add(order);
        JsonObject reply = status("1", null);
        reply.addProperty("order_id", id);
        return reply;
    }

    // ---------------------------------------------------------------- paging and rows

    /** Status "1" with the page, or "2" when the page holds nothing; "0" for a bad page or limit. */
    private static JsonObject paged(JsonObject in, List<JsonObject> rows, String listKey) {
        Integer page = in.has("page") ? intOf(in, "page") : Integer.valueOf(1);
        Integer limit = in.has("limit") ? intOf(in, "limit") : Integer.valueOf(10);
        if (page == null || limit == null || page < 1 || limit < 1) {
            return status("0", "page and limit must be positive numbers");
        }
        int pages = (rows.size() + limit - 1) / limit;
        JsonObject reply;
        if (page > pages) {
            reply = status("2", "No records found");
        } else {
            JsonArray items = new JsonArray();
            rows.subList((page - 1) * limit, Math.min(rows.size(), page * limit)).forEach(items::add);
            reply = status("1", null);
            reply.add("data", listKey == null ? items : data(listKey, items));
        }
        reply.addProperty("current_page", page);
        reply.addProperty("total_pages", pages);
        return reply;
    }

    private List<JsonObject> rows(String collection, Predicate<JsonObject> filter,
                                  java.util.function.Function<JsonObject, JsonObject> row) {
        return list(collection).stream().filter(filter).map(row).collect(Collectors.toList());
    }

    /** Rows whose name contains the query, ignoring case; all rows for an empty query. */
    private static Predicate<JsonObject> byName(JsonObject in) {
        String query = lower(str(in, "query"));
        return o -> lower(str(o, "name")).contains(query);
    }

    // ---------------------------------------------------------------- request parsing

    private static void parseQuery(String rawQuery, JsonObject in) {
        if (rawQuery == null) {
            return;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            in.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * Splits a multipart/form-data body on its boundary. Parts with a file name go to files; the
     * others are text fields. Retrofit's Gson converter sends String parts JSON-quoted ("\"1\"")
     * and Integer parts bare (1); both end up as the plain text.
     */
    private static void parseMultipart(byte[] body, String contentType, JsonObject in, Map<String, Part> files) {
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) {
            throw new JsonParseException("multipart body without a boundary");
        }
        String delimiter = "--" + b.group(1);
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int start = text.indexOf("\r\n", pos) + 2;
            int end = text.indexOf("\r\n" + delimiter, start);
            int headerEnd = text.indexOf("\r\n\r\n", start);
            if (start < 2 || end < 0 || headerEnd < 0 || headerEnd > end) {
                break;
            }
            String headers = text.substring(start, headerEnd);
            byte[] content = text.substring(headerEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    files.put(name.group(1), new Part(filename.group(1), content));
                } else {
                    String value = new String(content, StandardCharsets.UTF_8);
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        try {
                            value = new JsonParser().parse(value).getAsString();
                        } catch (JsonParseException ignored) {
                            // not a JSON string: keep the text as it is
                        }
                    }
                    in.addProperty(name.group(1), value);
                }
            }
            pos = end + 2;
        }
    }

    private static final class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> list(String collection) {
        return db.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    private JsonObject find(String collection, String idKey, Integer id) {
        if (id == null) {
            return null;
        }
        for (JsonObject row : list(collection)) {
            if (id.equals(intOf(row, idKey))) {
                return row;
            }
        }
        return null;
    }

    private String name(String collection, Integer id) {
        JsonObject row = find(collection, "id", id);
        return row == null ? "" : str(row, "name");
    }

    private int nextId(String collection, String idKey) {
        return list(collection).stream().mapToInt(row -> num(row, idKey, 0)).max().orElse(0) + 1;
    }

    private static JsonObject status(String status, String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        if (error != null) {
            reply.addProperty("error", error);
        }
        return reply;
    }

    private static JsonObject withData(JsonElement data) {
        JsonObject reply = status("1", null);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject data(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return data;
    }

    private static JsonObject pick(JsonObject source, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            copy.add(key, source.has(key) ? source.get(key) : JsonNull.INSTANCE);
        }
        return copy;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Integer intOf(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        try {
            return Integer.valueOf(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static Integer intOf(JsonObject o, String key) {
        return intOf(o.get(key));
    }

    private static int num(JsonObject o, String key, int fallback) {
        Integer value = intOf(o, key);
        return value == null ? fallback : value;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    private static String safeName(String filename) {
        return blank(filename) ? "file" : filename.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
