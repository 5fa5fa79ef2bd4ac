// Stand-in for the app's backend servers (placeholder hosts api.example, service.example,
// conta.service.example, accounts.example, conta.example). The tests run it in-process;
// `main` runs it alone. State lives in memory and is seeded from data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String NORMAL = "NORMAL";
    private static final String DISCONNECTED = "DISCONNECTED";

    private static class Account {
        long id;
        String type, email, password, name, lastName = "", cnpj, infos;
        boolean activated;
        String code, lastCode;
        boolean verified;
        final List<String> tokens = new ArrayList<>();
        final Map<String, Long> subAccounts = new HashMap<>();
        final List<Group> groups = new ArrayList<>();
    }

    private static class Group {
        long id;
        String name, photo;
        Account owner;
        final List<Column> columns = new ArrayList<>();
        final List<Property> properties = new ArrayList<>();
    }

    private static class Column {
        long id;
        String name;
    }

    private static class Property {
        long id;
        long number;
        String uniqueId, status, registered;
        Group group;
        final List<Value> values = new ArrayList<>();
    }

    private static class Value {
        long id;
        Column column;
        String value;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> registry = new LinkedHashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<Long, Group> groups = new HashMap<>();
    private final Map<Long, Property> properties = new LinkedHashMap<>();
    private final Map<Long, Value> values = new HashMap<>();
    private long nextAccountId = 1, nextGroupId = 1, nextColumnId = 1, nextPropertyId = 1, nextValueId = 1;

    private HttpServer server;
    private ExecutorService executor;

    private BackendServer() {
    }

    public static BackendServer start(int port) {
        BackendServer backend = new BackendServer();
        backend.load(System.getProperty("backend.data", "stubs/server/backend/data.json"));
        try {
            backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        backend.executor = Executors.newFixedThreadPool(4);
        backend.server.setExecutor(backend.executor);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String verificationCode(String type, String email) {
        Account account = find(type, email);
        return account == null ? null : account.lastCode;
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.url());
    }

    private void load(String path) {
        JsonObject root;
        try {
            root = JsonParser.parseString(Files.readString(Paths.get(path), UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement e : root.getAsJsonArray("registry")) {
            JsonObject entry = e.getAsJsonObject();
            registry.put(entry.get("cnpj").getAsString(), entry);
        }
        for (JsonElement e : root.getAsJsonArray("accounts")) {
            JsonObject seed = e.getAsJsonObject();
            Account account = newAccount(str(seed, "type"), str(seed, "email"), str(seed, "password"),
                    str(seed, "name"), str(seed, "cnpj"));
            if (str(seed, "last_name") != null) {
                account.lastName = str(seed, "last_name");
            }
            account.activated = seed.has("activated") && seed.get("activated").getAsBoolean();
            if (!seed.has("properties")) {
                continue;
            }
            for (JsonElement p : seed.getAsJsonArray("properties")) {
                JsonObject prop = p.getAsJsonObject();
                Group group = account.groups.stream()
                        .filter(g -> g.name.equals(str(prop, "group"))).findFirst().orElseThrow();
                List<String> texts = new ArrayList<>();
                prop.getAsJsonArray("values").forEach(v -> texts.add(v.getAsString()));
                String status = str(prop, "status") == null ? NORMAL : str(prop, "status");
                addProperty(group, prop.get("number").getAsLong(), status, texts,
                        str(prop, "registered") == null ? now() : str(prop, "registered"));
            }
        }
    }

    private Account newAccount(String type, String email, String password, String name, String cnpj) {
        Account account = new Account();
        account.id = nextAccountId++;
        account.type = type;
        account.email = normalize(email);
        account.password = password;
        account.name = name;
        account.cnpj = cnpj;
        JsonObject entry = cnpj == null ? null : registry.get(cnpj);
        if (account.name == null && entry != null) {
            account.name = str(entry, "nome");
        }
        if (entry != null) {
            for (JsonElement e : entry.getAsJsonArray("groups")) {
                JsonObject g = e.getAsJsonObject();
                Group group = new Group();
                group.id = nextGroupId++;
                group.name = str(g, "name");
                group.photo = str(g, "photo");
                group.owner = account;
                for (JsonElement c : g.getAsJsonArray("columns")) {
                    Column column = new Column();
                    column.id = nextColumnId++;
                    column.name = c.getAsString();
                    group.columns.add(column);
                }
                account.groups.add(group);
                groups.put(group.id, group);
            }
        }
        accounts.add(account);
        return account;
    }

    private Property addProperty(Group group, long number, String status, List<String> texts, String registered) {
        Property property = new Property();
        property.id = nextPropertyId++;
        property.number = number;
        property.status = status;
        property.registered = registered;
        property.group = group;
        property.uniqueId = prefix(group.owner.name) + "_" + group.id + ":" + number + "P";
        for (int i = 0; i < group.columns.size(); i++) {
            Value value = new Value();
            value.id = nextValueId++;
            value.column = group.columns.get(i);
            value.value = texts.get(i);
            property.values.add(value);
            values.put(value.id, value);
        }
        group.properties.add(property);
        properties.put(property.id, property);
        return property;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            synchronized (this) {
                reply = dispatch(JsonParser.parseString(body).getAsJsonObject());
            }
        } catch (RuntimeException e) {
            System.err.println("[backend] bad request: " + e);
            reply = null;
        }
        byte[] bytes = GSON.toJson(reply == null ? message("bad request") : reply).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject dispatch(JsonObject q) {
        String r = str(q, "r");
        switch (r == null ? "" : r) {
            case "auth": return auth(q);
            case "chkem": return message(findByEmail(str(q, "email")) == null ? "NE" : "E");
            case "sign": return sign(q);
            case "cnpj": return cnpj(q);
            case "svrcd": return sendCode(q);
            case "cvrcd": return checkCode(q);
            case "upass": return updatePassword(q);
            case "gttprp": return totalProperties(q);
            case "gpropy": return getProperty(q);
            case "dprpty": return changeProperty(q, true);
            case "upstdc": return changeProperty(q, false);
            case "uprtvl": return updateValue(q);
            case "sprpty": return saveProperties(q);
            case "gtgrps": return getGroups(q);
            default: return null;
        }
    }

    private JsonObject auth(JsonObject q) {
        Account account = find(str(q, "type"), str(q, "email"));
        if (account == null) {
            return message("NE");
        }
        if (!account.password.equals(str(q, "password"))) {
            return message("ERR_PI");
        }
        if (!account.activated) {
            return message("NA");
        }
        String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        account.tokens.add(token);
        JsonObject reply = message("E");
        reply.addProperty("token", token);
        reply.addProperty("id", account.id);
        reply.addProperty("name", account.name);
        reply.addProperty("last_name", "user".equals(account.type) ? account.lastName : "");
        String sub = str(q, "sub_account");
        if (sub != null && !sub.isEmpty()) {
            Long subId = account.subAccounts.computeIfAbsent(sub, k -> nextAccountId++);
            JsonObject subAccount = new JsonObject();
            subAccount.addProperty("id", subId);
            reply.add("sub_account", subAccount);
        }
        return reply;
    }

    private JsonObject sign(JsonObject q) {
        String type = str(q, "type");
        String email = str(q, "email");
        String password = str(q, "password");
        String name = str(q, "name");
        if (blank(email) || blank(password) || blank(name)) {
            return message("ERR");
        }
        String cnpj = null;
        if ("user".equals(type)) {
            if (blank(str(q, "last_name")) || !validDate(str(q, "birthday"))) {
                return message("ERR");
            }
        } else if ("institution".equals(type)) {
            cnpj = str(q, "cnpj") == null ? "" : str(q, "cnpj").replaceAll("\\D", "");
            if (!validCnpj(cnpj)) {
                return message("ERR");
            }
            name = new String(name.getBytes(ISO_8859_1), UTF_8);
        } else {
            return message("ERR");
        }
        if (findByEmail(email) != null) {
            return message("E");
        }
        Account account = newAccount(type, email, password, name, cnpj);
        account.activated = true;
        account.lastName = cnpj == null ? str(q, "last_name") : "";
        account.infos = str(q, "infos");
        JsonObject reply = message("SWS");
        reply.addProperty("id", account.id);
        return reply;
    }

    private JsonObject cnpj(JsonObject q) {
        String raw = str(q, "cnpj");
        String digits;
        try {
            digits = new BigDecimal(raw.trim()).toBigIntegerExact().toString();
        } catch (RuntimeException e) {
            digits = raw == null ? "" : raw.replaceAll("\\D", "");
        }
        digits = "0".repeat(Math.max(0, 14 - digits.length())) + digits;
        JsonObject entry = registry.get(digits);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", validCnpj(digits) && entry != null ? "OK" : "ERROR");
        if (!validCnpj(digits) || entry == null) {
            reply.addProperty("message", validCnpj(digits) ? "CNPJ não encontrado na Receita" : "CNPJ inválido");
            return reply;
        }
        reply.addProperty("cnpj", String.format("%s.%s.%s/%s-%s", digits.substring(0, 2), digits.substring(2, 5),
                digits.substring(5, 8), digits.substring(8, 12), digits.substring(12)));
        for (String key : new String[] {"nome", "telefone", "email", "natureza_juridica"}) {
            reply.addProperty(key, str(entry, key));
        }
        return reply;
    }

    private JsonObject sendCode(JsonObject q) {
        Account account = find(str(q, "type"), str(q, "email"));
        if (account == null) {
            return message("NE");
        }
        account.code = String.valueOf(100000 + random.nextInt(900000));
        account.lastCode = account.code;
        account.verified = false;
        System.out.println("[backend] código de verificação para " + account.email + ": " + account.code);
        JsonObject reply = message("SWS");
        JsonObject info = new JsonObject();
        info.addProperty("id", account.id);
        info.addProperty("type", account.type);
        reply.add("account", info);
        return reply;
    }

    private JsonObject checkCode(JsonObject q) {
        Account account = findById(num(q, "id"), str(q, "type"));
        String token = str(q, "token");
        if (account == null || account.code == null || token == null || !account.code.equals(token.trim())) {
            return message("ERR");
        }
        account.verified = true;
        return message("E");
    }

    private JsonObject updatePassword(JsonObject q) {
        Account account = findById(num(q, "id"), str(q, "type"));
        String password = str(q, "password");
        if (account == null || !account.verified || blank(password)) {
            return message("ERR");
        }
        account.password = password;
        account.code = null;
        account.verified = false;
        return message("SWS");
    }

    private JsonObject totalProperties(JsonObject q) {
        Account institution = findById(num(q, "institution"), "institution");
        if (institution == null) {
            return message("NE");
        }
        JsonObject reply = message("E");
        reply.addProperty("total_properties", countNormal(institution));
        return reply;
    }

    private JsonObject getProperty(JsonObject q) {
        String uniqueId = str(q, "scan_result");
        Property property = properties.values().stream()
                .filter(p -> p.uniqueId.equals(uniqueId)).findFirst().orElse(null);
        if (property == null) {
            return message("NE");
        }
        JsonObject reply = propertyJson(property);
        reply.addProperty("message", "E");
        reply.addProperty("photo", property.group.photo);
        reply.addProperty("type", property.group.name);
        reply.add("columns", columnsJson(property.group));
        reply.add("values_columns", valuesJson(property));
        return reply;
    }

    private JsonObject changeProperty(JsonObject q, boolean delete) {
        Property property = properties.get(num(q, "id"));
        if (property == null) {
            return message("NE");
        }
        if (delete) {
            properties.remove(property.id);
            property.group.properties.remove(property);
            property.values.forEach(v -> values.remove(v.id));
        } else {
            property.status = DISCONNECTED;
        }
        return message("SWS");
    }

    private JsonObject updateValue(JsonObject q) {
        Value value = values.get(num(q, "id"));
        String text = str(q, "value");
        if (value == null || text == null) {
            return message("NE");
        }
        value.value = new String(text.getBytes(ISO_8859_1), UTF_8);
        return message("SWS");
    }

    private JsonObject saveProperties(JsonObject q) {
        Group group = groups.get(num(q, "type_id"));
        Long amount = num(q, "amount");
        if (group == null || amount == null || amount < 1 || !(q.get("values") instanceof JsonArray)) {
            return message("ERR");
        }
        Map<Long, String> byColumn = new HashMap<>();
        for (JsonElement e : q.getAsJsonArray("values")) {
            if (!e.isJsonObject()) {
                return message("ERR");
            }
            Long column = num(e.getAsJsonObject(), "column");
            String text = str(e.getAsJsonObject(), "value");
            if (column == null || blank(text) || byColumn.put(column, text) != null) {
                return message("ERR");
            }
        }
        List<String> texts = new ArrayList<>();
        for (Column column : group.columns) {
            texts.add(byColumn.get(column.id));
        }
        if (texts.contains(null) || byColumn.size() != group.columns.size()) {
            return message("ERR");
        }
        Long first = num(q, "property_id");
        if (q.has("property_id") && !q.get("property_id").isJsonNull() && (first == null || first < 1)) {
            return message("ERR");
        }
        if (first == null) {
            first = group.properties.stream().mapToLong(p -> p.number).max().orElse(0) + 1;
        }
        long last = first + amount - 1;
        long start = first;
        if (group.properties.stream().anyMatch(p -> p.number >= start && p.number <= last)) {
            return message("ERR");
        }
        JsonArray ids = new JsonArray();
        JsonArray valueLists = new JsonArray();
        JsonArray dates = new JsonArray();
        JsonArray uniqueIds = new JsonArray();
        String registered = now();
        for (long number = first; number <= last; number++) {
            Property property = addProperty(group, number, NORMAL, texts, registered);
            ids.add(property.id);
            valueLists.add(valuesJson(property));
            dates.add(property.registered);
            uniqueIds.add(property.uniqueId);
        }
        JsonObject reply = message("SWS");
        reply.add("id", ids);
        reply.add("values", valueLists);
        reply.add("register_date_time", dates);
        reply.add("unique_id", uniqueIds);
        return reply;
    }

    private JsonObject getGroups(JsonObject q) {
        Account institution = findById(num(q, "institution"), "institution");
        if (institution == null) {
            return message("NE");
        }
        String status = str(q, "status") == null ? NORMAL : str(q, "status");
        JsonArray list = new JsonArray();
        for (Group group : institution.groups) {
            JsonObject g = new JsonObject();
            g.addProperty("id", group.id);
            g.addProperty("name", group.name);
            g.addProperty("photo", group.photo);
            g.add("columns", columnsJson(group));
            JsonArray props = new JsonArray();
            group.properties.stream().filter(p -> p.status.equals(status))
                    .sorted(Comparator.comparingLong(p -> p.number)).forEach(p -> {
                        JsonObject o = propertyJson(p);
                        o.add("values", valuesJson(p));
                        props.add(o);
                    });
            g.add("properties", props);
            list.add(g);
        }
        JsonObject reply = message("E");
        reply.addProperty("total_properties", countNormal(institution));
        reply.add("groups", list);
        return reply;
    }

    private Account find(String type, String email) {
        String key = normalize(email);
        return accounts.stream().filter(a -> a.type.equals(type) && a.email.equals(key)).findFirst().orElse(null);
    }

    private Account findByEmail(String email) {
        String key = normalize(email);
        return accounts.stream().filter(a -> a.email.equals(key)).findFirst().orElse(null);
    }

    private Account findById(Long id, String type) {
        return accounts.stream().filter(a -> id != null && a.id == id && a.type.equals(type))
                .findFirst().orElse(null);
    }

    private static long countNormal(Account institution) {
        return institution.groups.stream().flatMap(g -> g.properties.stream())
                .filter(p -> NORMAL.equals(p.status)).count();
    }

    private static JsonObject propertyJson(Property property) {
        JsonObject o = new JsonObject();
        o.addProperty("id", property.id);
        o.addProperty("property_id", property.number);
        o.addProperty("unique_id", property.uniqueId);
        o.addProperty("register_date_time", property.registered);
        o.addProperty("status", property.status);
        return o;
    }

    private static JsonArray columnsJson(Group group) {
        JsonArray array = new JsonArray();
        for (Column column : group.columns) {
            JsonObject o = new JsonObject();
            o.addProperty("id", column.id);
            o.addProperty("column", column.name);
            array.add(o);
        }
        return array;
    }

    private static JsonArray valuesJson(Property property) {
        JsonArray array = new JsonArray();
        for (Value value : property.values) {
            JsonObject o = new JsonObject();
            o.addProperty("id", value.id);
            o.addProperty("value", value.value);
            array.add(o);
        }
        return array;
    }

    private static String prefix(String name) {
        String letters = Normalizer.normalize(name == null ? "" : name, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
        return (letters + "XXX").substring(0, 3);
    }

    static boolean validCnpj(String cnpj) {
        if (!cnpj.matches("\\d{14}") || cnpj.chars().distinct().count() == 1) {
            return false;
        }
        return cnpj.charAt(12) - '0' == cnpjDigit(cnpj, 12) && cnpj.charAt(13) - '0' == cnpjDigit(cnpj, 13);
    }

    private static int cnpjDigit(String cnpj, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (cnpj.charAt(i) - '0') * ((length - 1 - i) % 8 + 2);
        }
        return sum % 11 < 2 ? 0 : 11 - sum % 11;
    }

    private static boolean validDate(String text) {
        try {
            LocalDate.parse(text == null ? "" : text.trim());
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    private static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static Long num(JsonObject o, String key) {
        String text = str(o, key);
        try {
            return text == null ? null : new BigDecimal(text.trim()).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return null;
        }
    }
}
