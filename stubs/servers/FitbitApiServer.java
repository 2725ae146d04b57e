// Replacement for the Fitbit Web API (a server that can't be had here): a local HTTP server on
// 127.0.0.1 that keeps each user's water and weight logs in memory, with the calls that
// com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.FitbitApi makes.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Answers, under {@link #baseUrl()}, as the Fitbit Web API does:
 * <ul>
 * <li>{@code GET 1/user/{id}/profile.json}: the user's time zone and its offset from UTC;</li>
 * <li>{@code POST 1/user/{id}/foods/log/water.json} (amount, date, unit): 201 with the new log;</li>
 * <li>{@code POST 1/user/{id}/foods/log/water/{log}.json} (amount, unit): the changed log;</li>
 * <li>{@code DELETE 1/user/{id}/foods/log/water/{log}.json}: 204;</li>
 * <li>{@code GET 1/user/{id}/foods/log/water/date/{yyyy-MM-dd}.json}: the day's logs and their
 * sum;</li>
 * <li>{@code POST 1/user/{id}/body/log/weight.json} (weight, date, time): 201 with the new log;</li>
 * <li>{@code DELETE 1/user/{id}/body/log/weight/{log}.json}: 204.</li>
 * </ul>
 * Every call needs {@code Authorization: Bearer <token>} with a token from {@link #issueToken};
 * without one it answers 401. The user id "-" is the token's user; another user's id is 403.
 * Water amounts are kept in millilitres ("ml", "fl oz" and "cup" are read), weights in kg.
 * Run: {@code java -cp target/classes servers.FitbitApiServer [port] [user id]}.
 */
public final class FitbitApiServer {

    private static final double ML_PER_FL_OZ = 29.5735295625;

    private final HttpServer server;
    /**
     * Tokens here never expire and need no refresh, unlike Fitbit's access tokens, which expire
     * after a time.
     */
    private final Map<String, String> usersByToken = new HashMap<>();
    private final Map<String, UserLogs> logs = new HashMap<>();
    private long nextLogId = 1000;

    private static final class WaterLog {
        final String date;
        double ml;

        WaterLog(String date, double ml) {
            this.date = date;
            this.ml = ml;
        }
    }

    private static final class WeightLog {
        final String date;
        final String time;
        final double kg;

        WeightLog(String date, String time, double kg) {
            this.date = date;
            this.time = time;
            this.kg = kg;
        }
    }

    private static final class UserLogs {
        final TreeMap<Long, WaterLog> water = new TreeMap<>();
        final TreeMap<Long, WeightLog> weight = new TreeMap<>();
    }

    /** An answer: status and JSON body (null for none). */
    private static final class Reply {
        final int status;
        final String json;

        Reply(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    private FitbitApiServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 at port (0: a free port, see {@link #baseUrl()}). */
    public static FitbitApiServer start(int port) throws IOException {
        FitbitApiServer api = new FitbitApiServer(
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL for the app's setting fitbit.api.base_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A new access token for the user, as the sign-in gives it. */
    public synchronized String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, userId);
        return token;
    }

    /** The user's water logs of a day (yyyy-MM-dd): log id to millilitres, oldest first. */
    public synchronized Map<Long, Double> waterLogs(String userId, String date) {
        Map<Long, Double> day = new LinkedHashMap<>();
        for (Map.Entry<Long, WaterLog> e : user(userId).water.entrySet()) {
            if (e.getValue().date.equals(date)) {
                day.put(e.getKey(), e.getValue().ml);
            }
        }
        return day;
    }

    /** Logs water for the user, as another Fitbit client would; answers the log id. */
    public synchronized long logWater(String userId, String date, double ml) {
        long id = nextLogId++;
        user(userId).water.put(id, new WaterLog(date, ml));
        return id;
    }

    private UserLogs user(String userId) {
        return logs.computeIfAbsent(userId, k -> new UserLogs());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("Authorization"),
                        form(new String(body, StandardCharsets.UTF_8)));
            }
        } catch (RuntimeException e) {
            reply = error(400, "validation", e.getMessage());
        }
        byte[] out = reply.json == null ? new byte[0] : reply.json.getBytes(StandardCharsets.UTF_8);
        if (reply.json != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        }
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply answer(String method, String path, String authorization, Map<String, String> form) {
        String token = authorization != null && authorization.startsWith("Bearer ")
                ? authorization.substring(7).trim() : "";
        String tokenUser = usersByToken.get(token);
        // No request limit is kept here, unlike Fitbit, which limits each user's calls per hour.
        if (tokenUser == null) {
            return error(401, "invalid_token", token.isEmpty()
                    ? "Authorization header required" : "Access token invalid: " + token);
        }
        String[] parts = path.replaceFirst("^/+", "").split("/");
        if (parts.length < 4 || !"1".equals(parts[0]) || !"user".equals(parts[1])) {
            return error(404, "not_found", "The API you are requesting could not be found.");
        }
        if (!"-".equals(parts[2]) && !parts[2].equals(tokenUser)) {
            return error(403, "insufficient_permissions", "Access to another user's data is not allowed");
        }
        UserLogs user = user(tokenUser);
        String rest = String.join("/", java.util.Arrays.copyOfRange(parts, 3, parts.length));

        if ("GET".equals(method) && rest.equals("profile.json")) {
            // The zone is this machine's default and the same for every user, unlike Fitbit, which
            // gives the user's own setting.
            TimeZone zone = TimeZone.getDefault();
            return new Reply(200, "{\"user\":{\"encodedId\":" + quote(tokenUser) + ",\"timezone\":"
                    + quote(zone.getID()) + ",\"offsetFromUTCMillis\":"
                    + zone.getOffset(System.currentTimeMillis()) + "}}");
        }
        if ("POST".equals(method) && rest.equals("foods/log/water.json")) {
            String date = date(form.get("date"));
            long id = nextLogId++;
            // Amounts are read and answered in millilitres whatever Accept-Language says, unlike
            // Fitbit, which uses that header's units.
            WaterLog log = new WaterLog(date, ml(form.get("amount"), form.get("unit")));
            user.water.put(id, log);
            return new Reply(201, "{\"waterLog\":" + json(id, log) + "}");
        }
        if (rest.startsWith("foods/log/water/date/") && rest.endsWith(".json") && "GET".equals(method)) {
            String date = date(rest.substring("foods/log/water/date/".length(), rest.length() - 5));
            StringBuilder list = new StringBuilder();
            double sum = 0;
            for (Map.Entry<Long, WaterLog> e : user.water.entrySet()) {
                if (e.getValue().date.equals(date)) {
                    list.append(list.length() == 0 ? "" : ",").append(json(e.getKey(), e.getValue()));
                    sum += e.getValue().ml;
                }
            }
            return new Reply(200, "{\"summary\":{\"water\":" + number(sum) + "},\"water\":[" + list + "]}");
        }
        if (rest.startsWith("foods/log/water/") && rest.endsWith(".json")) {
            Long id = logId(rest.substring("foods/log/water/".length(), rest.length() - 5));
            WaterLog log = id == null ? null : user.water.get(id);
            if (log == null) {
                return error(404, "not_found", "Water log not found");
            }
            if ("DELETE".equals(method)) {
                user.water.remove(id);
                return new Reply(204, null);
            }
            if ("POST".equals(method)) {
                log.ml = ml(form.get("amount"), form.get("unit"));
                return new Reply(200, "{\"waterLog\":" + json(id, log) + "}");
            }
        }
        if ("POST".equals(method) && rest.equals("body/log/weight.json")) {
            String date = date(form.get("date"));
            String time = form.get("time") == null ? "23:59:59"
                    : LocalTime.parse(form.get("time")).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
            // Weight is taken as kilograms whatever Accept-Language says, unlike Fitbit, which
            // reads it in that header's units.
            double kg = positive(form.get("weight"), "weight");
            long id = nextLogId++;
            user.weight.put(id, new WeightLog(date, time, kg));
            // This log has no bmi field, unlike Fitbit's weight log answer.
            return new Reply(201, "{\"weightLog\":{\"date\":" + quote(date) + ",\"logId\":" + id
                    + ",\"source\":\"API\",\"time\":" + quote(time) + ",\"weight\":" + number(kg) + "}}");
        }
        if ("DELETE".equals(method) && rest.startsWith("body/log/weight/") && rest.endsWith(".json")) {
            Long id = logId(rest.substring("body/log/weight/".length(), rest.length() - 5));
            if (id == null || user.weight.remove(id) == null) {
                return error(404, "not_found", "Weight log not found");
            }
            return new Reply(204, null);
        }
        return error(404, "not_found", "The API you are requesting could not be found.");
    }

    private static String json(long id, WaterLog log) {
        return "{\"amount\":" + number(log.ml) + ",\"logId\":" + id + "}";
    }

    private static Long logId(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String date(String text) {
        if (text == null) {
            throw new IllegalArgumentException("date is required");
        }
        try {
            return LocalDate.parse(text).toString();
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Invalid date:" + text);
        }
    }

    private static double positive(String text, String field) {
        double value;
        try {
            value = Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            throw new IllegalArgumentException(field + " is required");
        }
        if (!(value > 0)) {
            throw new IllegalArgumentException(field + " must be positive");
        }
        return value;
    }

    /** An amount in the given unit, in millilitres. */
    private static double ml(String amount, String unit) {
        double value = positive(amount, "amount");
        if (unit == null || unit.equals("ml")) {
            return value;
        } else if (unit.equals("fl oz")) {
            return value * ML_PER_FL_OZ;
        } else if (unit.equals("cup")) {
            return value * 8 * ML_PER_FL_OZ;
        }
        throw new IllegalArgumentException("Invalid unit: " + unit);
    }

    private static String number(double value) {
        double rounded = Math.round(value * 100) / 100.0;
        return rounded == Math.rint(rounded) ? Long.toString((long) rounded) : Double.toString(rounded);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Reply error(int status, String type, String message) {
        return new Reply(status, "{\"errors\":[{\"errorType\":" + quote(type) + ",\"message\":"
                + quote(String.valueOf(message)) + "}],\"success\":false}");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /**
     * Starts the server and prints its base URL, a token for the user (default "LOCAL1") and the
     * sign-in redirect that the browser would hand the app with it.
     */
    public static void main(String[] args) throws IOException {
        FitbitApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        String userId = args.length > 1 ? args[1] : "LOCAL1";
        String token = api.issueToken(userId);
        System.out.println("Fitbit Web API replacement at " + api.baseUrl());
        System.out.println("app: -D" + "fitbit.api.base_url=" + api.baseUrl());
        System.out.println("sign-in redirect: wateralarm://fitbit.logincallback#access_token=" + token
                + "&user_id=" + userId + "&scope=nutrition+profile+weight&token_type=Bearer&expires_in=31536000");
    }
}
