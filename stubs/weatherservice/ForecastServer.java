// Stand-in for the OpenWeatherMap 5-day forecast service, which can't be reached here: a small
// HTTP server on 127.0.0.1 that the app reaches as its HTTP proxy (http.proxyHost=127.0.0.1,
// http.proxyPort=PORT), so the app's URL stays as it is. For GET /data/2.5/forecast?q=CITY it
// computes a forecast for the places it knows from the clock; others get the service's 404.
// Run it alone with: java stubs/weatherservice/ForecastServer.java PORT
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

public class ForecastServer {

    /**
     * name, country, mean temperature (℃), daily swing (℃), pressure (hPa), humidity (%), wind (m/s)
     */
    static final Object[][] PLACES = {
            {"London", "GB", 8.0, 4.0, 1012, 80, 4.5},
            {"New York", "US", 3.0, 5.0, 1018, 64, 5.8},
            {"Paris", "FR", 9.0, 5.0, 1015, 75, 3.9},
            {"Tokyo", "JP", 12.0, 4.0, 1020, 55, 3.1},
    };
    static final String[] SKIES = {"Clear", "Clouds", "Rain"};
    static final String[] ICONS = {"01", "04", "10"};
    static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Starts the server on 127.0.0.1 at the port (0: any free one); getAddress() tells which.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/forecast", ForecastServer::answer);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("forecast stand-in on 127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
    }

    static void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery(), city = "";
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("q=")) {
                city = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            }
        }
        Object[] place = null;
        for (Object[] known : PLACES) {
            if (city.equalsIgnoreCase((String) known[0])) {
                place = known;
            }
        }
        byte[] body = (place == null ? "{\"cod\":\"404\",\"message\":\"city not found\"}" : forecast(place)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(place == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * 40 slots 3 hours apart in UTC, from the 3-hour mark at or before now; the temperature peaks
     * at 15:00 and the sky turns with the day and the half of it.
     */
    static String forecast(Object[] place) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime slot = now.truncatedTo(ChronoUnit.HOURS).withHour(now.getHour() / 3 * 3);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 40; i++, slot = slot.plusHours(3)) {
            int hour = slot.getHour();
            double warmth = Math.sin((hour - 9) * Math.PI / 12);
            int sky = (slot.getDayOfMonth() + hour / 12) % SKIES.length;
            list.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"main\":{\"temp\":%.2f,\"pressure\":%d,\"humidity\":%d},\"weather\":[{\"main\":\"%s\",\"icon\":\"%s%s\"}],\"wind\":{\"speed\":%.1f},\"dt_txt\":\"%s\"}",
                    (Double) place[2] + (Double) place[3] * warmth, (Integer) place[4] + sky - 1, (Integer) place[5] - Math.round(10 * warmth),
                    SKIES[sky], ICONS[sky], hour >= 6 && hour < 18 ? "d" : "n", (Double) place[6] + warmth, DT_TXT.format(slot)));
        }
        return String.format("{\"cod\":\"200\",\"cnt\":40,\"list\":[%s],\"city\":{\"name\":\"%s\",\"country\":\"%s\"}}", list, place[0], place[1]);
    }
}
