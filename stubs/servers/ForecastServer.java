// Replacement for the Dark Sky forecast API (a server that can't be had here): a local HTTP server
// on 127.0.0.1 answering the daily forecast call of
// com.valrato.water.alarm.weatherforecast.darksky.retrofit.DarkSkyApi, computed from the place and day.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

/**
 * Answers {@code GET forecast/{key}/{latitude},{longitude},{yyyy-MM-dd'T'HH:mm:ss}} (the time is
 * local to the place; {@code units=si} gives Celsius, {@code us} Fahrenheit) with a "daily" block
 * of that day. The day's weather is a simple climate model of the place: the day's highest
 * temperature falls from the equator to the poles and follows the seasons of the hemisphere,
 * humidity is lowest in the subtropical dry belts, and the icon follows humidity and temperature.
 * A place off the globe or an unreadable time is 400.
 * Run: {@code java -cp target/classes servers.ForecastServer [port]}.
 */
public final class ForecastServer {

    private final HttpServer server;

    private ForecastServer(HttpServer server) {
        this.server = server;
        server.createContext("/forecast/", this::handle);
    }

    /** Starts on 127.0.0.1 at port (0: a free port, see {@link #baseUrl()}). */
    public static ForecastServer start(int port) throws IOException {
        ForecastServer api = new ForecastServer(
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, with a key segment, for the app's setting darksky.api.base_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/forecast/local/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getQuery();
        int status = 200;
        String json;
        try {
            // Any key segment that is not empty is accepted, unlike Dark Sky, which refuses an
            // unknown key.
            if (!"GET".equals(exchange.getRequestMethod()) || path.length != 4 || path[2].isEmpty()) {
                throw new IllegalArgumentException("Not found");
            }
            String[] request = path[3].split(",");
            json = forecast(Double.parseDouble(request[0]), Double.parseDouble(request[1]),
                    LocalDateTime.parse(request[2]), query != null && query.contains("units=us"));
        } catch (IllegalArgumentException | IndexOutOfBoundsException | DateTimeParseException e) {
            status = 400;
            json = "{\"code\":400,\"error\":\"The given location (or time) is invalid.\"}";
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The answer for a place and local time. */
    static String forecast(double latitude, double longitude, LocalDateTime time, boolean fahrenheit) {
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            throw new IllegalArgumentException("location");
        }
        // The place's time zone by its longitude, 15 degrees an hour.
        int offsetHours = (int) Math.round(longitude / 15);
        LocalDate day = time.toLocalDate();
        // The offset is whole hours from longitude with no daylight saving, unlike Dark Sky, which
        // uses the place's real zone.
        long dayStart = day.atStartOfDay().toEpochSecond(ZoneOffset.ofHours(offsetHours));

        double absLat = Math.abs(latitude);
        // Warmest days: mid-July in the north, mid-January in the south.
        int warmestDay = latitude >= 0 ? 197 : 15;
        double season = Math.cos(2 * Math.PI * (day.getDayOfYear() - warmestDay) / 365.25);
        double high = 31 - 0.006 * absLat * absLat + 0.22 * absLat * season;
        double low = high - 9;
        double dryBelt = Math.exp(-Math.pow((absLat - 25) / 8, 2));
        double humidity = Math.max(0.05, Math.min(0.98, 0.75 - 0.4 * dryBelt - 0.08 * season));

        String icon;
        if (humidity >= 0.8) {
            icon = high < 2 ? "snow" : "rain";
        } else if (humidity >= 0.7) {
            icon = "cloudy";
        } else if (humidity >= 0.55) {
            icon = "partly-cloudy-day";
        } else {
            icon = "clear-day";
        }
        if (fahrenheit) {
            high = high * 9 / 5 + 32;
            low = low * 9 / 5 + 32;
        }
        // Only the daily block is sent, unlike Dark Sky, which also sends currently and hourly
        // unless excluded.
        return "{\"latitude\":" + latitude + ",\"longitude\":" + longitude
                + ",\"timezone\":\"Etc/GMT" + (offsetHours <= 0 ? "+" : "-") + Math.abs(offsetHours)
                + "\",\"offset\":" + offsetHours + ",\"daily\":{\"data\":[{\"time\":" + dayStart
                + ",\"summary\":\"" + icon.replace('-', ' ') + "\",\"icon\":\"" + icon
                + "\",\"temperatureHigh\":" + round(high) + ",\"temperatureMax\":" + round(high)
                + ",\"temperatureLow\":" + round(low) + ",\"temperatureMin\":" + round(low)
                + ",\"humidity\":" + round(humidity) + "}]}}";
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Starts the server and prints its base URL. */
    public static void main(String[] args) throws IOException {
        ForecastServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Forecast replacement at " + api.baseUrl());
        System.out.println("app: -D" + "darksky.api.base_url=" + api.baseUrl());
    }
}
