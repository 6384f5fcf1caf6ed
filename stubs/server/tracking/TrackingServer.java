// Stand-in for the tracking server (it cannot be had here): a small HTTP server with its state in
// memory, serving the app's API under /api as the app's parsers read it, the trackers' /report and
// the device photos. A failed request answers the HTTP status that is its ErrorMessage code.
package tracking;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackingServer {
    static final String[] ALARMS = {"deviceOnline", "deviceOffline", "deviceMoving", "deviceStopped",
            "deviceOverspeed", "alarm", "geofenceExit", "geofenceEnter", "ignitionOn", "ignitionOff"};
    private static final long ONLINE_MILLIS = 10 * 60 * 1000;
    private static final Pattern POLYGON = Pattern.compile("POLYGON\\s*\\(\\((.*)\\)\\)");
    private static final Pattern CIRCLE = Pattern.compile("CIRCLE\\s*\\(\\s*(\\S+)\\s+(\\S+)\\s*,\\s*(\\S+)\\s*\\)");

    /** A request that fails with this HTTP status. */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status) {
            this.status = status;
        }
    }

    static class Account {
        int id;
        String name, email, password, phone = "", phoneToken, expiration, permission = "Standard";
        Map<String, Integer> alarms = new LinkedHashMap<>();
    }

    static class Position {
        long time;
        double lat, lon, speed, altitude;
        int course;
        String address, battery;
    }

    static class Device {
        int id, userId;
        String name, imei, contact = "", category = "default", phone = "", speedLimit = "";
        byte[] photo;
        List<Position> positions = new ArrayList<>();
    }

    static class Fence {
        int id, userId;
        String name, description, area, type, points, radius;
        List<Integer> devices = new ArrayList<>();
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Device> devices = new LinkedHashMap<>();
    private final Map<Integer, Fence> fences = new LinkedHashMap<>();
    private int nextId = 1;

    public TrackingServer(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/photos/", this::photo);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String endpoint() {
        return "http://" + address() + "/api";
    }

    private String address() {
        return http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    /** The push token the app sent for this user, or null. */
    public synchronized String phoneToken(int userId) {
        Account account = accounts.get(userId);
        return account == null ? null : account.phoneToken;
    }

    public static void main(String[] args) throws IOException {
        TrackingServer server = new TrackingServer("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Tracking server at " + server.endpoint());
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private void photo(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("/photos/(\\d+)\\.jpg").matcher(ex.getRequestURI().getPath());
        Device device = null;
        if (m.matches()) {
            synchronized (this) {
                device = devices.get(Integer.parseInt(m.group(1)));
            }
        }
        if (device == null || device.photo == null) {
            send(ex, 404, new byte[0], "text/plain");
        } else {
            send(ex, 200, device.photo, "image/jpeg");
        }
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api".length());
        byte[] body = readAll(ex.getRequestBody());
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        try {
            Object answer;
            synchronized (this) {
                answer = handle(ex, path, body, contentType);
            }
            send(ex, 200, (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8),
                    "application/json");
        } catch (Failure f) {
            send(ex, f.status, new byte[0], "text/plain");
        } catch (RuntimeException e) {
            send(ex, 810, new byte[0], "text/plain");
        }
    }

    private Object handle(HttpExchange ex, String path, byte[] body, String contentType) {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        switch (path) {
            case "/report":
                return report(query);
            case "/login":
                return login(form(body));
            case "/ForgotPassword": {
                String email = require(form(body).get("Email"));
                return ok(findAccount(email) != null ? "OK" : "No account has that email");
            }
            case "/register":
                return register(json(body));
        }
        Account account = authorize(ex.getRequestHeaders().getFirst("Authorization"));
        switch (path) {
            case "/getDevices": {
                JsonArray list = new JsonArray();
                for (Device d : devices.values()) {
                    if (d.userId == account.id) list.add(deviceJson(d));
                }
                JsonArray outer = new JsonArray();
                outer.add(list);
                return outer;
            }
            case "/getDevice": {
                JsonArray one = new JsonArray();
                one.add(deviceJson(own(account, integer(form(body).get("DeviceID")))));
                return one;
            }
            case "/easyAddDevice": {
                JsonObject in = json(body);
                String imei = text(in, "DeviceIMEINumber");
                if (imeiOwner(imei) != null) throw new Failure(808);
                newDevice(account.id, text(in, "DeviceName"), imei);
                return succeeded();
            }
            case "/addDevice": {
                JsonObject in = json(body);
                String imei = text(in, "DeviceIMEINumber");
                if (imeiOwner(imei) != null) throw new Failure(806);
                Device d = newDevice(account.id, text(in, "DeviceName"), imei);
                d.contact = text(in, "DeviceDescription");
                d.category = text(in, "DeviceMarker");
                d.phone = text(in, "DevicePhonenumber");
                d.speedLimit = text(in, "DeviceSpeedLimit");
                JsonObject answer = succeeded();
                answer.addProperty("ID", d.id);
                return answer;
            }
            case "/updateDevice": {
                JsonObject in = json(body);
                Device d = own(account, in.get("DeviceID").getAsInt());
                String imei = text(in, "IMEI");
                Device owner = imeiOwner(imei);
                if (owner != null && owner != d) throw new Failure(806);
                d.name = text(in, "Name");
                d.imei = imei;
                d.contact = text(in, "Description");
                d.phone = text(in, "DevicePhonenumber");
                d.speedLimit = text(in, "DeviceSpeedLimit");
                d.category = text(in, "icon");
                return succeeded();
            }
            case "/removeDevice": {
                Device d = own(account, json(body).get("DeviceID").getAsInt());
                devices.remove(d.id);
                for (Fence f : fences.values()) f.devices.remove(Integer.valueOf(d.id));
                return succeeded();
            }
            case "/updateIcon": {
                Map<String, String> in = form(body);
                own(account, integer(in.get("DeviceId"))).category = require(in.get("Icon"));
                return ok("OK");
            }
            case "/uploadPhotos": {
                Map<String, byte[]> parts = multipart(body, contentType);
                Device d = own(account, integer(new String(parts.get("DeviceID"), StandardCharsets.UTF_8).trim()));
                d.photo = parts.get("Image");
                if (d.photo == null) throw new Failure(810);
                return ok("OK");
            }
            case "/NotificationDeviceKey": {
                JsonObject in = json(body);
                if (in.get("UserID").getAsInt() != account.id) throw new Failure(807);
                account.phoneToken = text(in, "PhoneToken");
                return ok("OK");
            }
            case "/getGeoFences": {
                JsonArray list = new JsonArray();
                for (Fence f : fences.values()) {
                    if (f.userId == account.id) list.add(fenceListJson(f));
                }
                return list;
            }
            case "/addGeoFence": {
                JsonObject in = json(body);
                Fence f = new Fence();
                f.id = nextId++;
                f.userId = account.id;
                setFence(account, f, text(in, "name"), text(in, "description"), text(in, "area"), in.get("devices"));
                fences.put(f.id, f);
                return fenceJson(account, f);
            }
            case "/updateGeoFence": {
                JsonObject in = json(body);
                Fence f = ownFence(account, in.get("geofenceID").getAsInt());
                setFence(account, f, text(in, "newName"), text(in, "newDescription"), text(in, "newArea"), in.get("newDevices"));
                return fenceJson(account, f);
            }
            case "/removeGeoFence":
                fences.remove(ownFence(account, json(body).get("GeoFenceID").getAsInt()).id);
                return succeeded();
            case "/getPositionHistory":
                return history(account, form(body));
            case "/getAccountSettings":
                return settings(account);
            case "/updateAccountSettings": {
                JsonObject in = json(body);
                JsonObject flags = in.getAsJsonObject("Notifications");
                if (flags == null) throw new Failure(810);
                Map<String, Integer> alarms = new LinkedHashMap<>();
                for (String type : ALARMS) {
                    int flag = flags.get(type).getAsInt();
                    if (flag != 0 && flag != 1) throw new Failure(812);
                    alarms.put(type, flag);
                }
                account.name = text(in, "Name");
                account.email = text(in, "Email");
                account.phone = text(in, "PhoneNumber");
                if (in.has("Password") && !text(in, "Password").isEmpty()) account.password = text(in, "Password");
                account.alarms = alarms;
                return settings(account);
            }
            default:
                throw new Failure(404);
        }
    }

    private Object login(Map<String, String> in) {
        Account account = findAccount(require(in.get("Username")));
        if (account == null || !account.password.equals(require(in.get("Password")))) throw new Failure(803);
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.id);
        JsonObject answer = new JsonObject();
        answer.addProperty("AccessToken", token);
        answer.addProperty("UserID", account.id);
        return answer;
    }

    private Object register(JsonObject in) {
        String email = text(in, "Email");
        List<String> imeis = new ArrayList<>();
        for (JsonElement e : in.getAsJsonArray("IMEI")) imeis.add(e.getAsString());
        if (findAccount(email) != null) return ok("The email is already registered");
        for (String imei : imeis) {
            if (imeiOwner(imei) != null) throw new Failure(806);
        }
        Account account = new Account();
        account.id = nextId++;
        account.name = text(in, "Name");
        account.email = email;
        account.password = text(in, "Password");
        account.expiration = format("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
        for (String type : ALARMS) account.alarms.put(type, 1);
        accounts.put(account.id, account);
        for (String imei : imeis) newDevice(account.id, imei, imei);
        return succeeded();
    }

    private Object report(Map<String, String> q) {
        Device d = imeiOwner(require(q.get("id")));
        if (d == null) throw new Failure(404);
        Position p = new Position();
        long stamp = q.containsKey("timestamp") ? Long.parseLong(q.get("timestamp")) : System.currentTimeMillis() / 1000;
        p.time = stamp > 100000000000L ? stamp : stamp * 1000;
        p.lat = Double.parseDouble(require(q.get("lat")));
        p.lon = Double.parseDouble(require(q.get("lon")));
        p.speed = number(q.get("speed"));
        p.course = (int) number(q.get("course"));
        p.altitude = number(q.get("altitude"));
        p.address = q.containsKey("address") ? q.get("address") : "";
        p.battery = q.containsKey("batt") ? q.get("batt") : "";
        d.positions.add(p);
        d.positions.sort((a, b) -> Long.compare(a.time, b.time));
        return "OK";
    }

    private Object history(Account account, Map<String, String> in) {
        Device d = own(account, integer(in.get("DeviceID")));
        long from = date(in.get("FROM")), to = date(in.get("TO"));
        JsonArray list = new JsonArray();
        for (Position p : d.positions) {
            if (p.time < from || p.time > to) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", list.size() + 1);
            o.addProperty("name", d.name);
            o.addProperty("description", d.contact);
            o.addProperty("address", p.address);
            o.addProperty("altitude", p.altitude);
            o.addProperty("course", p.course);
            o.addProperty("latitude", p.lat);
            o.addProperty("longitude", p.lon);
            o.addProperty("speed", p.speed);
            o.addProperty("fixtime", format("yyyy-MM-dd HH:mm:ss").format(new Date(p.time)));
            list.add(o);
        }
        return list;
    }

    private JsonArray settings(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("name", account.name);
        user.addProperty("email", account.email);
        user.addProperty("token", account.phone);
        user.addProperty("expirationtime", account.expiration);
        user.addProperty("permission", account.permission);
        JsonArray users = new JsonArray();
        users.add(user);
        JsonArray flags = new JsonArray();
        for (Map.Entry<String, Integer> alarm : account.alarms.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("type", alarm.getKey());
            JsonArray data = new JsonArray();
            data.add(alarm.getValue());
            JsonObject web = new JsonObject();
            web.add("data", data);
            o.add("web", web);
            flags.add(o);
        }
        JsonArray answer = new JsonArray();
        answer.add(users);
        answer.add(flags);
        return answer;
    }

    private void setFence(Account account, Fence f, String name, String description, String area, JsonElement list) {
        Matcher circle = CIRCLE.matcher(area);
        Matcher polygon = POLYGON.matcher(area);
        if (circle.matches()) {
            f.type = "CIRCLE";
            f.points = Double.parseDouble(circle.group(1)) + " " + Double.parseDouble(circle.group(2));
            f.radius = String.valueOf((int) Math.round(Double.parseDouble(circle.group(3))));
        } else if (polygon.matches()) {
            List<String> points = new ArrayList<>();
            for (String pair : polygon.group(1).split(",")) {
                String[] latLon = pair.trim().split("\\s+");
                points.add(Double.parseDouble(latLon[0]) + " " + Double.parseDouble(latLon[1]));
            }
            if (points.size() < 3) throw new Failure(810);
            f.type = "POLYGON";
            f.points = String.join(",", points);
            f.radius = "0";
        } else {
            throw new Failure(810);
        }
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            ids.add(own(account, (e.isJsonArray() ? e.getAsJsonArray().get(0) : e).getAsInt()).id);
        }
        f.name = require(name);
        f.description = require(description);
        f.area = area;
        f.devices = ids;
    }

    private JsonObject fenceListJson(Fence f) {
        JsonObject o = new JsonObject();
        o.addProperty("geofenceid", f.id);
        o.addProperty("userid", f.userId);
        o.addProperty("name", f.name);
        o.addProperty("description", f.description);
        o.addProperty("area", f.area);
        o.addProperty("attributes", "{}");
        o.addProperty("calendarid", "");
        o.addProperty("type", f.type);
        o.addProperty("radius", f.radius);
        o.addProperty("points", f.points);
        o.add("deviceId", gson.toJsonTree(f.devices));
        return o;
    }

    private JsonObject fenceJson(Account account, Fence f) {
        int owned = 0;
        for (Device d : devices.values()) {
            if (d.userId == account.id) owned++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("name", f.name);
        o.addProperty("description", f.description);
        o.addProperty("type", f.type);
        o.addProperty("points", f.points);
        o.addProperty("radius", Integer.parseInt(f.radius));
        o.addProperty("color", "#4d89b9");
        o.addProperty("allDevices", f.devices.size() == owned ? 1 : 0);
        if (f.devices.size() == 1) o.addProperty("device_id", f.devices.get(0));
        return o;
    }

    private JsonObject deviceJson(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("name", d.name);
        o.addProperty("uniqueid", d.imei);
        o.addProperty("contact", d.contact);
        o.add("attributes", new JsonObject());
        o.addProperty("category", d.category);
        o.addProperty("phone", d.phone);
        o.addProperty("PhotoLink", d.photo == null ? "" : address() + "/photos/" + d.id + ".jpg");
        o.addProperty("speedLimit", d.speedLimit);
        String status = "offline";
        if (!d.positions.isEmpty()) {
            Position last = d.positions.get(d.positions.size() - 1);
            o.addProperty("lastupdate", format("yyyy-MM-dd HH:mm:ss").format(new Date(last.time)));
            o.addProperty("latitude", last.lat);
            o.addProperty("longitude", last.lon);
            o.addProperty("speed", last.speed);
            o.addProperty("address", last.address);
            o.addProperty("Battery", last.battery);
            if (System.currentTimeMillis() - last.time < ONLINE_MILLIS) status = "online";
        }
        o.addProperty("status", status);
        return o;
    }

    private Device newDevice(int userId, String name, String imei) {
        Device d = new Device();
        d.id = nextId++;
        d.userId = userId;
        d.name = require(name);
        d.imei = require(imei);
        devices.put(d.id, d);
        return d;
    }

    private Account authorize(String token) {
        if (token == null || token.isEmpty()) throw new Failure(813);
        Integer id = tokens.get(token);
        if (id == null || !accounts.containsKey(id)) throw new Failure(805);
        return accounts.get(id);
    }

    private Device own(Account account, int deviceId) {
        Device d = devices.get(deviceId);
        if (d == null || d.userId != account.id) throw new Failure(807);
        return d;
    }

    private Fence ownFence(Account account, int fenceId) {
        Fence f = fences.get(fenceId);
        if (f == null || f.userId != account.id) throw new Failure(802);
        return f;
    }

    private Account findAccount(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email)) return a;
        }
        return null;
    }

    private Device imeiOwner(String imei) {
        for (Device d : devices.values()) {
            if (d.imei.equals(imei)) return d;
        }
        return null;
    }

    private static JsonObject ok(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", text);
        return o;
    }

    private static JsonObject succeeded() {
        JsonObject o = new JsonObject();
        o.addProperty("Succesful", true);
        return o;
    }

    private static String require(String value) {
        if (value == null || value.trim().isEmpty()) throw new Failure(810);
        return value;
    }

    private static String text(JsonObject in, String key) {
        JsonElement e = in.get(key);
        if (e == null || e.isJsonNull()) throw new Failure(810);
        return e.getAsString();
    }

    private static int integer(String value) {
        return Integer.parseInt(require(value).trim());
    }

    private static double number(String value) {
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private static long date(String value) {
        try {
            return format("yyyy-M-d HH:mm:ss").parse(require(value)).getTime();
        } catch (ParseException e) {
            throw new Failure(810);
        }
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> form(byte[] body) {
        return form(new String(body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            try {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new Failure(810);
            }
        }
        return map;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!m.find()) throw new Failure(810);
        byte[] boundary = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(headers);
            if (name.find()) {
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name.group(1), content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
