/*
 * Stand-in for the provider's middleware server (http://ott.provider.example, the programme guide on
 * port 8080), which can't be had here. It answers every request the app's tasks send, computed from
 * the data file stubs/server/middleware.json, and listens on 127.0.0.1 at a free port. The app reaches
 * it through Java's http.proxyHost/http.proxyPort, so the request line carries the app's own absolute
 * URL.
 *
 * Times in the data file are minutes from local midnight of today: programme start/stop (a channel's
 * programmes repeat every day, stop may pass 1440) and message times. Every answer is HTTP 200 with
 * the document in the body, but a path that a test passes to fail() answers HTTP 500.
 */
package com.vellatro.kugotv.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class MiddlewareStub {
    private static final String BASE_URL = "http://ott.provider.example";
    private static final String SID_NAME = "ottsid";
    private static final int RECENT_COUNT = 4;
    private static final int ICY_METAINT = 1024;
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter PACKAGE_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final Set<String> SESSION_PATHS = new HashSet<>(Arrays.asList(
            "/channels/get_list", "/radios/get_list", "/vods/get_list2/vod.json", "/vods/get_recent_list2/vod.json",
            "/vods/get_recommended_list2/vod.json", "/channels/get_url", "/vods/get_url", "/change_password",
            "/control/info/info.xml", "/logout"));

    private final ObjectMapper mapper = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    // sid -> login
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> failingPaths = new HashSet<>();
    private final ObjectNode data;
    private final HttpServer server;

    private MiddlewareStub(ObjectNode data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static MiddlewareStub start() throws IOException {
        ObjectNode data = (ObjectNode) new ObjectMapper().readTree(new File("stubs/server/middleware.json"));
        MiddlewareStub stub = new MiddlewareStub(data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public ObjectNode data() {
        return data;
    }

    /** Every later request for this path answers HTTP 500, as a failing server does. */
    public void fail(String path) {
        failingPaths.add(path);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath();
            if (failingPaths.contains(path)) {
                throw new IOException("failing " + path);
            }
            Map<String, String> query = parseQuery(uri.getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                query.putAll(parseQuery(new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            byte[] body;
            String type;
            if (path.startsWith("/img/")) {
                body = placeholderPng(path);
                type = "image/png";
            } else if (path.startsWith("/radio/")) {
                body = station(BASE_URL + path, "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData")),
                        exchange.getResponseHeaders());
                type = "audio/mpeg";
            } else {
                String text;
                synchronized (this) {
                    text = answer(path, query);
                }
                body = text.getBytes(StandardCharsets.UTF_8);
                type = text.startsWith("<") ? "application/xml; charset=utf-8" : "application/json; charset=utf-8";
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private String answer(String path, Map<String, String> query) {
        boolean json = path.endsWith(".json");
        if (path.equals("/login")) {
            return login(query.get("login"), query.get("password"));
        } else if (path.equals("/clients/forgotten_password")) {
            return findUser(query.get("login")) != null
                    ? error(10, "An e-mail with your password has been sent", false)
                    : error(2, "Unknown login", false);
        } else if (path.startsWith("/channels/get_epg/")) {
            return epg(path.split("/"));
        } else if (path.startsWith("/mobile_notifications/get_list/")) {
            return notifications(path.substring(path.lastIndexOf('/') + 1), "5".equals(query.get("type")));
        } else if (!SESSION_PATHS.contains(path)) {
            return error(2, "Not found", json);
        }

        String sid = query.get("sid");
        JsonNode user = SID_NAME.equals(query.get("sid_name")) ? findUser(sessions.get(sid)) : null;
        if (user == null) {
            return error(6, "Session expired", json);
        }
        switch (path) {
            case "/channels/get_list":
                return channels(user);
            case "/radios/get_list":
                return radios(user);
            case "/vods/get_list2/vod.json":
                return vodList(user);
            case "/vods/get_recent_list2/vod.json":
                return recent(user);
            case "/vods/get_recommended_list2/vod.json":
                return recommended(user, toInt(query.get("vid")));
            case "/channels/get_url":
                return playableUrl(user, sid, query, "cid");
            case "/vods/get_url":
                return playableUrl(user, sid, query, "vid");
            case "/logout":
                sessions.remove(sid);
                return end(new StringBuilder("<response>"));
            case "/change_password":
                return changePassword((ObjectNode) user, query.get("oldpassword"), query.get("newpassword"));
            default:
                return accountInfo(user);
        }
    }

    private String login(String login, String password) {
        JsonNode user = findUser(login);
        if (user == null || !user.path("password").asText().equals(password)) {
            return error(1, "Incorrect login or password", false);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sid = new StringBuilder();
        for (byte b : bytes) {
            sid.append(String.format("%02x", b));
        }
        sessions.put(sid.toString(), login);

        JsonNode first = user.path("packages").path(0);
        StringBuilder xml = new StringBuilder("<response>");
        element(xml, "sid", sid);
        element(xml, "sid_name", SID_NAME);
        xml.append("<account>");
        element(xml, "login", login);
        if (first.has("name")) {
            element(xml, "package_name", first.get("name").asText());
            element(xml, "package_expire", packageExpire(first).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        xml.append("</account>");
        return end(xml);
    }

    private String channels(JsonNode user) {
        StringBuilder xml = new StringBuilder("<response><groups>");
        for (JsonNode group : userItems(user, "channel_groups")) {
            xml.append("<item>");
            element(xml, "id", group.get("id").asInt());
            element(xml, "name", group.get("name").asText());
            xml.append("<channels>");
            for (JsonNode id : group.path("channels")) {
                JsonNode channel = findById(data.path("channels"), id.asInt());
                if (channel == null) {
                    continue;
                }
                xml.append("<item>");
                element(xml, "id", channel.get("id").asInt());
                element(xml, "name", channel.get("name").asText());
                element(xml, "icon", channel.get("icon").asText());
                element(xml, "url", BASE_URL + "/channels/get_url?cid=" + channel.get("id").asInt());
                if (channel.has("xmltv_id")) {
                    element(xml, "xmltv_id", channel.get("xmltv_id").asText());
                }
                element(xml, "has_epg", channel.path("has_epg").asBoolean());
                element(xml, "is_video", channel.path("is_video").asBoolean());
                element(xml, "has_hls", channel.path("has_hls").asBoolean());
                element(xml, "max_delay", channel.path("max_delay").asInt());
                element(xml, "position", channel.path("position").asInt());
                xml.append("</item>");
            }
            xml.append("</channels>");
            element(xml, "group_type", group.path("group_type").asInt());
            element(xml, "color", group.get("color").asText());
            xml.append("</item>");
        }
        return end(xml.append("</groups>"));
    }

    private String radios(JsonNode user) {
        // The radio list root is strict: nothing but <groups>.
        StringBuilder xml = new StringBuilder("<response><groups>");
        for (JsonNode group : userItems(user, "radio_groups")) {
            xml.append("<item>");
            element(xml, "id", group.get("id").asInt());
            element(xml, "name", group.get("name").asText());
            xml.append("<channels>");
            for (JsonNode station : group.path("stations")) {
                xml.append("<item>");
                element(xml, "id", station.get("id").asInt());
                element(xml, "name", station.get("name").asText());
                element(xml, "url", station.get("url").asText());
                element(xml, "icon", station.get("icon").asText());
                xml.append("</item>");
            }
            xml.append("</channels></item>");
        }
        return xml.append("</groups></response>").toString();
    }

    private String epg(String[] parts) {
        // parts: "", "channels", "get_epg", cid, start, end
        ObjectNode doc = mapper.createObjectNode();
        JsonNode channel = findById(data.path("channels"), toInt(parts[3]));
        if (channel == null || parts.length < 6) {
            return doc.toString();
        }
        ZoneId zone = ZoneId.systemDefault();
        long from = LocalDateTime.parse(parts[4], TIMESTAMP).atZone(zone).toInstant().toEpochMilli();
        long to = LocalDateTime.parse(parts[5], TIMESTAMP).atZone(zone).toInstant().toEpochMilli();
        LocalDate today = LocalDate.now();
        long firstDay = ChronoUnit.DAYS.between(today, LocalDateTime.parse(parts[4], TIMESTAMP).toLocalDate()) - 1;
        long lastDay = ChronoUnit.DAYS.between(today, LocalDateTime.parse(parts[5], TIMESTAMP).toLocalDate());

        ObjectNode entry = doc.putObject(String.valueOf(channel.get("id").asInt()));
        entry.put("synced", now());
        entry.put("channel", channel.path("xmltv_id").asText());
        List<JsonNode> programmes = new ArrayList<>();
        for (long day = firstDay; day <= lastDay; day++) {
            for (JsonNode programme : channel.path("programmes")) {
                long start = millis(day, programme.get("start").asLong());
                long stop = millis(day, programme.get("stop").asLong());
                if (start <= to && stop > from) {
                    programmes.add(mapper.createObjectNode()
                            .put("title", programme.path("title").asText())
                            .put("description", programme.path("description").asText())
                            .put("image", channel.path("icon").asText())
                            .put("start", start)
                            .put("stop", stop));
                }
            }
        }
        programmes.sort((a, b) -> Long.compare(a.get("start").asLong(), b.get("start").asLong()));
        entry.putArray("programme").addAll(programmes);
        return doc.toString();
    }

    private String vodList(JsonNode user) {
        ArrayNode doc = mapper.createArrayNode();
        for (JsonNode group : userItems(user, "vod_groups")) {
            ArrayNode items = mapper.createArrayNode();
            for (JsonNode item : group.path("items")) {
                items.add(vodItem(item));
            }
            doc.addArray().add(group.get("name").asText()).add(items)
                    .add(group.path("group_type").asInt()).add(group.get("id").asInt());
        }
        return doc.toString();
    }

    private String recent(JsonNode user) {
        List<JsonNode> titles = userTitles(user);
        titles.sort((a, b) -> b.path("added").asText().compareTo(a.path("added").asText()));
        return vodItems("Recent", titles.subList(0, Math.min(RECENT_COUNT, titles.size())));
    }

    private String recommended(JsonNode user, int vid) {
        List<JsonNode> titles = userTitles(user);
        Set<String> genres = new HashSet<>();
        for (JsonNode item : titles) {
            if (item.get("id").asInt() == vid) {
                genres.addAll(genres(item));
            }
        }
        List<JsonNode> related = new ArrayList<>();
        for (JsonNode item : titles) {
            if (item.get("id").asInt() != vid && !Collections.disjoint(genres, genres(item))) {
                related.add(item);
            }
        }
        return vodItems("Recommended", related);
    }

    private String playableUrl(JsonNode user, String sid, Map<String, String> query, String key) {
        int id = toInt(query.get(key));
        boolean channel = key.equals("cid");
        boolean known = false;
        boolean allowed = false;
        if (channel) {
            known = findById(data.path("channels"), id) != null;
            for (JsonNode group : userItems(user, "channel_groups")) {
                for (JsonNode cid : group.path("channels")) {
                    allowed |= cid.asInt() == id;
                }
            }
        } else {
            for (JsonNode group : data.path("vod_groups")) {
                known |= findById(group.path("items"), id) != null;
            }
            for (JsonNode group : userItems(user, "vod_groups")) {
                allowed |= findById(group.path("items"), id) != null;
            }
        }
        if (!known) {
            return error(2, "Not found", false);
        } else if (!allowed) {
            return error(7, "Not allowed", false);
        }
        String url = BASE_URL + (channel ? "/live/" + id + ".m3u8" : "/vod/" + id + ".mp4") + "?token=" + sid;
        if (query.containsKey("delay")) {
            url += "&delay=" + toInt(query.get("delay")) + "&seconds=" + toInt(query.get("seconds"));
        }
        StringBuilder xml = new StringBuilder("<response>");
        element(xml, "url", url);
        return end(xml);
    }

    private String changePassword(ObjectNode user, String oldPassword, String newPassword) {
        if (!user.path("password").asText().equals(oldPassword) || newPassword == null || newPassword.isEmpty()) {
            return error(1, "Incorrect password", false);
        }
        user.put("password", newPassword);
        return error(9, "Password changed", false);
    }

    private String accountInfo(JsonNode user) {
        JsonNode first = user.path("packages").path(0);
        StringBuilder xml = new StringBuilder("<info>");
        if (first.has("name")) {
            element(xml, "expire", first.get("expire").asText());
            element(xml, "price", first.path("price").asText());
            element(xml, "package", first.get("name").asText());
            element(xml, "remain", Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), packageExpire(first))));
        }
        element(xml, "account", user.path("account").asText());
        element(xml, "region", user.path("region").asInt());
        xml.append("<packages>");
        for (JsonNode pack : user.path("packages")) {
            xml.append("<package>");
            element(xml, "name", pack.path("name").asText());
            element(xml, "price", pack.path("price").asText());
            element(xml, "expire", pack.path("expire").asText());
            xml.append("</package>");
        }
        xml.append("</packages><payment>");
        JsonNode payment = user.path("payment");
        for (String name : new String[]{"owner", "company", "iban", "bic", "bank"}) {
            element(xml, name, payment.path(name).asText());
        }
        return xml.append("</payment></info>").toString();
    }

    private String notifications(String cursor, boolean advertisements) {
        // The cursor is "<epoch seconds>.xml"; a bare yyyyMMddHHmmss local time is taken too.
        String value = cursor.replace(".xml", "");
        long since = value.length() == 14
                ? LocalDateTime.parse(value, TIMESTAMP).atZone(ZoneId.systemDefault()).toEpochSecond()
                : Long.parseLong(value);
        List<JsonNode> messages = new ArrayList<>();
        for (JsonNode message : data.path("messages")) {
            if ((message.path("type").asInt() == 5) == advertisements && millis(0, message.path("time").asLong()) / 1000 > since) {
                messages.add(message);
            }
        }
        messages.sort((a, b) -> Long.compare(a.path("time").asLong(), b.path("time").asLong()));

        StringBuilder xml = new StringBuilder("<response><messages>");
        for (JsonNode message : messages) {
            xml.append("<message>");
            element(xml, "id", message.get("id").asInt());
            for (String name : new String[]{"title", "small_text", "big_text", "image"}) {
                if (message.has(name)) {
                    element(xml, name, message.get(name).asText());
                }
            }
            if (message.has("items")) {
                xml.append("<items>");
                for (JsonNode item : message.get("items")) {
                    element(xml, "item", item.asText());
                }
                xml.append("</items>");
            }
            element(xml, "type", message.get("type").asInt());
            element(xml, "interactive", message.path("interactive").asBoolean());
            xml.append("</message>");
        }
        return end(xml.append("</messages>"));
    }

    // A station's stream: a block of silence and, when the player asks for ICY metadata, one metadata
    // block after it with the station's now_playing as the stream title.
    private byte[] station(String url, boolean icy, Headers headers) {
        JsonNode station = null;
        for (JsonNode group : data.path("radio_groups")) {
            for (JsonNode item : group.path("stations")) {
                if (item.path("url").asText().equals(url)) {
                    station = item;
                }
            }
        }
        if (station == null) {
            throw new IllegalArgumentException("No station streams at " + url);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[ICY_METAINT], 0, ICY_METAINT);
        if (icy) {
            headers.set("icy-metaint", String.valueOf(ICY_METAINT));
            byte[] metadata = ("StreamTitle='" + station.path("now_playing").asText() + "';").getBytes(StandardCharsets.UTF_8);
            int blocks = (metadata.length + 15) / 16;
            out.write(blocks);
            out.write(metadata, 0, metadata.length);
            out.write(new byte[blocks * 16 - metadata.length], 0, blocks * 16 - metadata.length);
        }
        return out.toByteArray();
    }

    private String error(int code, String message, boolean json) {
        if (json) {
            ObjectNode doc = mapper.createObjectNode();
            doc.putObject("error").put("message", message).put("code", code);
            return doc.put("servertime", now()).toString();
        }
        StringBuilder xml = new StringBuilder("<response><error>");
        element(xml, "message", message);
        element(xml, "code", code);
        return end(xml.append("</error>"));
    }

    // VOD items as the app reads them: an array of 20 values, index 19 being the genre.
    private ArrayNode vodItem(JsonNode item) {
        int type = item.path("type").asInt();
        int seriesId = type == 1 ? item.get("id").asInt() : type == 3 ? item.path("parent").asInt() : -1;
        Set<Integer> seasons = new HashSet<>();
        int episodes = 0;
        for (JsonNode group : data.path("vod_groups")) {
            for (JsonNode other : group.path("items")) {
                if (other.path("type").asInt() == 3 && other.path("parent").asInt() == seriesId) {
                    seasons.add(other.path("season").asInt());
                    episodes++;
                }
            }
        }
        int id = item.get("id").asInt();
        ArrayNode array = mapper.createArrayNode();
        array.add(item.path("title").asText()).add(item.path("original_title").asText())
                .add(BASE_URL + "/vods/get_url?vid=" + id).add(id)
                .add(item.path("description").asText()).add(item.path("director").asText())
                .add(item.path("cast").asText()).add(item.path("year").asInt()).add(item.path("length").asInt())
                .add(item.path("rating").asText()).add(item.path("trailer").asText())
                .add(item.path("poster").asText()).add(item.path("small_poster").asText())
                .add(item.path("parent").asInt()).add(type).add(seasons.size()).add(episodes)
                .add(item.path("season").asInt()).add(item.path("episode").asInt()).add(item.path("genre").asText());
        return array;
    }

    private String vodItems(String name, List<JsonNode> items) {
        ArrayNode list = mapper.createArrayNode();
        for (JsonNode item : items) {
            list.add(vodItem(item));
        }
        ArrayNode doc = mapper.createArrayNode();
        doc.addArray().add(name).add(list);
        return doc.toString();
    }

    // Movies and series (not episodes) of the user's VOD groups.
    private List<JsonNode> userTitles(JsonNode user) {
        List<JsonNode> titles = new ArrayList<>();
        for (JsonNode group : userItems(user, "vod_groups")) {
            for (JsonNode item : group.path("items")) {
                if (item.path("type").asInt() != 3) {
                    titles.add(item);
                }
            }
        }
        return titles;
    }

    private static Set<String> genres(JsonNode item) {
        Set<String> genres = new HashSet<>();
        for (String genre : item.path("genre").asText().split(",")) {
            if (!genre.trim().isEmpty()) {
                genres.add(genre.trim());
            }
        }
        return genres;
    }

    // The entries of data[key] whose ids the user lists under the same key, in the user's order.
    private List<JsonNode> userItems(JsonNode user, String key) {
        List<JsonNode> items = new ArrayList<>();
        for (JsonNode id : user.path(key)) {
            JsonNode item = findById(data.path(key), id.asInt());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private JsonNode findUser(String login) {
        for (JsonNode user : data.path("users")) {
            if (user.path("login").asText().equals(login)) {
                return user;
            }
        }
        return null;
    }

    private static JsonNode findById(JsonNode list, int id) {
        for (JsonNode item : list) {
            if (item.path("id").asInt() == id) {
                return item;
            }
        }
        return null;
    }

    private static LocalDate packageExpire(JsonNode pack) {
        return LocalDate.parse(pack.path("expire").asText(), PACKAGE_DATE);
    }

    // Epoch millis of the given minutes from local midnight of today plus the given days.
    private static long millis(long days, long minutes) {
        return LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).plusMinutes(minutes)
                .toInstant().toEpochMilli();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String end(StringBuilder xml) {
        element(xml, "servertime", now());
        return xml.append("</response>").toString();
    }

    private static void element(StringBuilder xml, String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (query == null) {
            return values;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    // A 64x64 square of one colour taken from the picture's name.
    private static byte[] placeholderPng(String name) throws IOException {
        int size = 64;
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            raw.writeTo(out);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerData = new DataOutputStream(header);
        headerData.writeInt(size);
        headerData.writeInt(size);
        headerData.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        out.writeInt(content.length);
        out.write(typeBytes);
        out.write(content);
        out.writeInt((int) crc.getValue());
    }
}
