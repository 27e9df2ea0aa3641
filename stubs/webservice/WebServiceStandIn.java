/*
 * Every request goes through one synchronized handler that shares its class lock with start() and
 * stop(), so device sets and file reads never interleave. start() first calls stop(), which also
 * forgets every admitted device. The data files are read again on each request, so edits to them
 * apply without a restart.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's web service (http://localhost:8765/renrito/webservice/, string resources
 * url_*), which can't be had: a small HTTP server on the JDK's com.sun.net.httpserver that works on
 * the data files of stubs/webservice/data/ (path relative to the repo root).
 * <ul>
 * <li>check_code?code&amp;pass&amp;device&amp;app: users.csv; "Error:00:&lt;userType&gt;", "Error:01" no match,
 * "Error:02" device limit, "Error:03" malformed request.</li>
 * <li>check_iphone?colorcatch_sn&amp;pass&amp;iphone: devices.csv; "id&gt;swatchDate&gt;logoDate,..." from
 * swatches.csv, or "Error:01" bad password, "Error:02" device limit, "Error:03" unknown serial.</li>
 * <li>update_iphone?...&amp;nuancier=&lt;id&gt;[U][L]: the swatch file swatches/&lt;id&gt;, its line 0 (logo file
 * name) given as the URL of logos/&lt;name&gt;; "Error:04" unknown swatch.</li>
 * <li>search_companies?type&amp;lat&amp;lng: the header and the rows of companies.csv of that type within
 * 50 km.</li>
 * </ul>
 * The device ids seen per code or serial are kept in memory until stop().
 */
public class WebServiceStandIn {

    private static final String BASE = "/renrito/webservice/";
    private static final Path DATA = Paths.get("stubs", "webservice", "data");
    private static final double RADIUS_KM = 50;

    private static HttpServer server;
    private static final Map<String, Set<String>> devicesSeen = new HashMap<>();

    public static synchronized void start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(BASE, WebServiceStandIn::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        devicesSeen.clear();
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        // The path minus BASE picks the endpoint, so BASE followed by check_code gives
        // "check_code".
        String endpoint = exchange.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String reply;
        if (endpoint.equals("check_code")) {
            reply = checkCode(q);
        } else if (endpoint.equals("check_iphone") || endpoint.equals("update_iphone")) {
            reply = checkDevice(q);
            if (reply == null) {
                reply = endpoint.equals("check_iphone") ? swatchList() : swatchFile(q.get("nuancier"), exchange);
            }
        } else if (endpoint.equals("search_companies")) {
            reply = searchCompanies(q);
            status = reply == null ? 400 : 200;
        } else if (endpoint.startsWith("logos/") && Files.isRegularFile(DATA.resolve(endpoint))) {
            send(exchange, 200, "image/png", Files.readAllBytes(DATA.resolve(endpoint)));
            return;
        } else {
            reply = null;
            status = 404;
        }
        send(exchange, status, "text/plain; charset=utf-8", (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8));
    }

    private static String checkCode(Map<String, String> q) throws IOException {
        String code = q.get("code"), pass = q.get("pass"), device = q.get("device");
        if (isBlank(code) || isBlank(pass) || isBlank(device) || isBlank(q.get("app"))) {
            return "Error:03";
        }
        // code;password;userType;maxDevices
        String[] user = row("users.csv", code);
        if (user == null || !user[1].equals(pass)) {
            return "Error:01";
        }
        return admit("user:" + code, device, Integer.parseInt(user[3])) ? "Error:00:" + user[2] : "Error:02";
    }

    /** null when the serial, its password and the device are accepted, else the error reply. */
    private static String checkDevice(Map<String, String> q) throws IOException {
        // serial;password;maxDevices
        String[] device = row("devices.csv", q.get("colorcatch_sn"));
        if (device == null) {
            return "Error:03";
        }
        if (!device[1].equals(q.get("pass"))) {
            return "Error:01";
        }
        return admit("serial:" + device[0], String.valueOf(q.get("iphone")), Integer.parseInt(device[2])) ? null : "Error:02";
    }

    /** Counts the device against the limit of the key; a device already seen is always let in. */
    private static boolean admit(String key, String device, int maxDevices) {
        Set<String> seen = devicesSeen.computeIfAbsent(key, k -> new HashSet<>());
        // With maxDevices 2 and devices a and b already seen, c is refused while a or b still
        // passes; maxDevices 0 refuses every new device.
        if (!seen.contains(device) && seen.size() >= maxDevices) {
            return false;
        }
        seen.add(device);
        return true;
    }

    private static String swatchList() throws IOException {
        // id;swatchDate;logoDate (dates as the app reads them: yyyy-MM-dd'T'HH:mm:ss.SSSZ)
        List<String> entries = new ArrayList<>();
        for (String[] swatch : rows("swatches.csv")) {
            entries.add(swatch[0] + ">" + swatch[1] + ">" + swatch[2]);
        }
        return String.join(",", entries);
    }

    private static String swatchFile(String nuancier, HttpExchange exchange) throws IOException {
        // the id, without the U (colours) and L (logo) flags the app may add
        String id = String.valueOf(nuancier).replaceAll("[^\\d].*$", "");
        Path file = DATA.resolve("swatches").resolve(id);
        if (id.isEmpty() || row("swatches.csv", id) == null || !Files.isRegularFile(file)) {
            return "Error:04";
        }
        List<String> lines = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
        // line 0 names the logo: the app downloads it from here and reads the id from its name
        lines.set(0, "http://" + exchange.getRequestHeaders().getFirst("Host") + BASE + "logos/" + lines.get(0));
        return String.join("\n", lines);
    }

    /** The header and the companies of the type within RADIUS_KM of lat/lng, null when malformed. */
    private static String searchCompanies(Map<String, String> q) throws IOException {
        double lat, lng;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lng = Double.parseDouble(q.get("lng"));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
        List<String> lines = Files.readAllLines(DATA.resolve("companies.csv"), StandardCharsets.UTF_8);
        StringBuilder csv = new StringBuilder(lines.get(0)).append('\n');
        for (String[] company : rows("companies.csv")) {
            // type;...;latitude;longitude (17 columns, the app's order)
            if (company[0].equals(q.get("type"))
                    && distanceKm(lat, lng, Double.parseDouble(company[15]), Double.parseDouble(company[16])) <= RADIUS_KM) {
                csv.append(String.join(";", company)).append('\n');
            }
        }
        return csv.toString();
    }

    /** Great-circle (haversine) distance on a sphere of the Earth's mean radius. */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** The data rows (after the header) of a ';' separated data file. */
    private static List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(DATA.resolve(name), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isEmpty()) {
                rows.add(line.split(";", -1));
            }
        }
        return rows;
    }

    private static String[] row(String name, String key) throws IOException {
        for (String[] row : rows(name)) {
            if (row[0].equals(key)) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer that no body follows, so an empty reply, such as a 404,
        // sends headers only.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
