/*
 * Stand-in for the app's own HTTP backends (not the real servers): one local server on 127.0.0.1
 * answers every endpoint of the promo, play-and-win, event-stats and cache APIs from the "server"
 * section of the stand-ins' data file, and the cache's "manager" endpoint from the Realtime
 * Database stand-in's current trees. start() points the app at it through the
 * setting "betsim.server", read where the managers build their base URLs.
 */
package standin;

import com.google.firebase.database.StandInTrees;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalServer {

    /** The setting that the managers read for their base URL. */
    public static final String PROPERTY = "betsim.server";

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Per user: the day of the daily-bonus streak last claimed, and the epoch day of that claim. */
    private static final Map<String, long[]> dailyClaims = new ConcurrentHashMap<>();
    /** Per user: the highest bonus rate already reported as completed. */
    private static final Map<String, Integer> invitesReported = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String url;

    static {
        StandInData.onReset(LocalServer::forget);
    }

    private LocalServer() {
    }

    /** Starts the server once (later calls return the same URL), sets "betsim.server" to it. */
    public static synchronized String start() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port, which is read back below to build the
                // URL.
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the local stand-in server", e);
            }
            // No executor: requests are answered one at a time on the server's own thread.
            server.createContext("/", LocalServer::handle);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        System.setProperty(PROPERTY, url);
        return url;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        // The setting is cleared only while it still holds this server's URL, so a value set
        // elsewhere since start() is kept.
        if (url.equals(System.getProperty(PROPERTY))) System.clearProperty(PROPERTY);
    }

    private static void forget() {
        dailyClaims.clear();
        invitesReported.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            answer = route(exchange);
        } catch (RuntimeException e) {
            // A runtime failure while routing, such as a missing body field or an unparsable
            // number, still answers in the JSON envelope, as a 400.
            answer = error(400, "Bad request: " + e);
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.get("status").getAsInt(), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject route(HttpExchange exchange) {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().substring(1);
        String[] segments = path.split("/");
        String lang = segments[0];
        String id = segments[segments.length - 1];
        Map<String, String> query = query(uri.getRawQuery());
        // The first segment becomes {lang} before user or play-win, and a last segment after
        // games, competitions or event/stats becomes {id}: "GET /en/play-win/games/7" routes as
        // "GET {lang}/play-win/games/{id}" with lang "en" and id "7".
        String route = exchange.getRequestMethod() + " " + path
                .replaceFirst("^[^/]+/(user|play-win)/", "{lang}/$1/")
                .replaceFirst("^(\\{lang\\}/play-win/(games|competitions)|event/stats)/[^/]+$", "$1/{id}");
        switch (route) {
            case "GET manager":
                return manager(query);
            case "GET event/stats/{id}":
                return eventStats(id, query.get("token"));
            case "POST {lang}/user/promo/daily":
                return bonusDaily(body(exchange), exchange.getRequestHeaders().getFirst("user-client"));
            case "POST {lang}/user/promo/complete/invite":
                return completeInvites(body(exchange), exchange.getRequestHeaders().getFirst("user-client"));
            case "GET {lang}/play-win/games":
                return games(lang, query, uri);
            case "GET {lang}/play-win/games/{id}":
                return game(lang, id);
            case "GET {lang}/play-win/competitions":
                return competitions(query, uri);
            case "GET {lang}/play-win/competitions/{id}":
                return competition(id);
            case "GET {lang}/play-win/user/score/ranking":
                return ranking(query.get("competition_id"));
            default:
                return error(404, "No endpoint " + exchange.getRequestMethod() + " /" + path);
        }
    }

    /** CacheApplicationServiceApi.getManager: the children of the node at ref, after the query. */
    private static JsonObject manager(Map<String, String> query) {
        if (!Objects.equals(query.get("token"), config("cache_token"))) return error(401, "Invalid token");
        URI ref = URI.create(Objects.requireNonNull(query.get("ref"), "ref"));
        StringBuilder path = new StringBuilder();
        for (String key : ref.getRawPath().split("/")) {
            if (!key.isEmpty()) path.append(path.length() > 0 ? "/" : "").append(URLDecoder.decode(key, StandardCharsets.UTF_8));
        }
        Object node = StandInTrees.value(ref.getScheme() + "://" + ref.getRawAuthority(), path.toString());
        if (!(node instanceof Map)) return error(404, "No data at " + ref);
        JsonObject answer = ok(gson.toJsonTree(select((Map<String, Object>) node, query)));
        answer.addProperty("is_cache", false);
        return answer;
    }

    /** The database's query rules: order by key (default), child or value; bounds; limits. */
    private static Map<String, Object> select(Map<String, Object> node, Map<String, String> query) {
        String child = query.get("orderByChild");
        boolean byKey = child == null && !"true".equals(query.get("orderByValue"));
        Comparator<Map.Entry<String, Object>> keys = (a, b) -> StandInTrees.compareKeys(a.getKey(), b.getKey());
        List<Map.Entry<String, Object>> children = new ArrayList<>(node.entrySet());
        children.sort(byKey ? keys : Comparator.<Map.Entry<String, Object>, Object>comparing(
                entry -> indexValue(entry, child), StandInTrees::compareValues).thenComparing(keys));
        // equalTo overrides both startAt and endAt, so only children whose index equals it are
        // kept.
        String start = query.getOrDefault("equalTo", query.get("startAt"));
        String end = query.getOrDefault("equalTo", query.get("endAt"));
        children.removeIf(entry -> start != null && compareToBound(entry, start, byKey, child) < 0
                || end != null && compareToBound(entry, end, byKey, child) > 0);
        // limitToFirst is applied before limitToLast: with 5 children, limitToFirst=3 and
        // limitToLast=2 keep the 2nd and 3rd.
        if (query.containsKey("limitToFirst")) {
            children = children.subList(0, Math.min(children.size(), Integer.parseInt(query.get("limitToFirst"))));
        }
        if (query.containsKey("limitToLast")) {
            children = children.subList(Math.max(0, children.size() - Integer.parseInt(query.get("limitToLast"))), children.size());
        }
        Map<String, Object> kept = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : children) kept.put(entry.getKey(), entry.getValue());
        return kept;
    }

    private static Object indexValue(Map.Entry<String, Object> entry, String child) {
        Object value = entry.getValue();
        if (child == null) return value;
        for (String key : child.split("/")) value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        return value;
    }

    private static int compareToBound(Map.Entry<String, Object> entry, String bound, boolean byKey, String child) {
        return byKey ? StandInTrees.compareKeys(entry.getKey(), bound) : StandInTrees.compareValues(indexValue(entry, child), parse(bound));
    }

    /** A query value as text: true/false, a number, "quoted" or bare text. */
    private static Object parse(String text) {
        if (text.equals("true") || text.equals("false")) return Boolean.valueOf(text);
        if (text.equals("null")) return null;
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) return text.substring(1, text.length() - 1);
        try {
            double number = Double.parseDouble(text);
            if (!Double.isNaN(number) && !Double.isInfinite(number)) {
                // Whole numbers become long and the rest double: "3" gives 3L, "2.5" gives 2.5,
                // "1e3" gives 1000L.
                return number == Math.rint(number) ? (Object) (long) number : (Object) number;
            }
        } catch (NumberFormatException e) {
            // not a number: text
        }
        return text;
    }

    /** AnalyticsApi.getEventStats: market stats and the users' ranking by total staked. */
    private static JsonObject eventStats(String eventId, String token) {
        if (!Objects.equals(token, config("cache_token"))) return error(401, "Invalid token");
        JsonObject stats = object(object(section(), "event_stats"), eventId);
        JsonObject ranking = new JsonObject();
        for (JsonObject rank : sortedDown(array(stats, "ranking"), "total")) ranking.add(String.valueOf(ranking.size() + 1), rank);
        JsonObject result = new JsonObject();
        result.add("markets", object(stats, "markets"));
        result.addProperty("last_update", System.currentTimeMillis());
        result.addProperty("closed", stats.has("closed") && stats.get("closed").getAsBoolean());
        result.add("ranking", ranking);
        JsonObject answer = ok(result);
        answer.addProperty("is_cache", false);
        return answer;
    }

    /** PromoApi.postBonusDaily: the next day of the user's streak, once a day (0 when claimed). */
    private static JsonObject bonusDaily(JsonObject request, String client) {
        String user = Objects.requireNonNull(request.get("userId"), "no userId").getAsString();
        if (!user.equals(client)) return error(401, "The user-client header does not name the user");
        JsonObject rule = object(section(), "bonus_daily");
        JsonArray bonuses = array(rule, "bonus_per_days");
        long today = LocalDate.now().toEpochDay();
        // A user's first claim is seeded from the data file's "day" and "days_ago" (a missing
        // days_ago counts as 0, meaning already claimed today), or else from no claim at all.
        long[] claim = dailyClaims.computeIfAbsent(user, key -> {
            JsonObject last = object(object(rule, "users"), key);
            return last.has("day") ? new long[] {last.get("day").getAsLong(), today - integer(last, "days_ago")} : new long[] {0, Long.MIN_VALUE};
        });
        int deliver = 0;
        if (claim[1] != today && bonuses.size() > 0) {
            // With 5 bonuses, a streak at day 2 claimed yesterday moves to day 3 and delivers the
            // third bonus; a gap restarts at day 1, and day 5 stays at 5.
            claim[0] = claim[1] == today - 1 ? Math.min(claim[0] + 1, bonuses.size()) : 1;
            claim[1] = today;
            deliver = bonuses.get((int) claim[0] - 1).getAsInt();
        }
        JsonObject result = new JsonObject();
        result.addProperty("bonus_deliver", deliver);
        result.addProperty("history_days", claim[0]);
        result.addProperty("max_days", bonuses.size());
        result.add("bonus_per_days", bonuses);
        return ok(result);
    }

    /** PromoApi.postCompleteInvites: config "invite_rate" (as %) per completed invite. */
    private static JsonObject completeInvites(JsonObject request, String client) {
        String user = Objects.requireNonNull(request.get("userId"), "no userId").getAsString();
        if (!user.equals(client)) return error(401, "The user-client header does not name the user");
        JsonObject invites = object(object(section(), "invites"), user);
        Object rate = config("invite_rate");
        // A rate of 0.25 gives 25 per completed invite.
        int perInvite = rate instanceof Number ? (int) Math.ceil(((Number) rate).doubleValue() * 100) : 0;
        int complete = integer(invites, "complete");
        int max = perInvite * complete;
        // has_complete is true only when max exceeds both the client's bonusRate and the user's
        // last reported max: 2 completions at 25 give 50 and true once, then false.
        int known = Math.max(integer(request, "bonusRate"), invitesReported.getOrDefault(user, 0));
        invitesReported.put(user, Math.max(known, max));
        JsonObject result = new JsonObject();
        result.addProperty("bonus_rate_current", perInvite * Math.min(integer(invites, "active"), complete));
        result.addProperty("bonus_rate_max", max);
        result.addProperty("has_complete", max > known);
        if (max > known) {
            result.addProperty("message", String.format("<b>%d</b> friends have completed your invite: your bonus rate is now up to <b>%d%%</b>.", complete, max));
        }
        return ok(result);
    }

    /** PlayWinApi.getGames: by "order", only those whose "active" equals the parameter, paged. */
    private static JsonObject games(String lang, Map<String, String> query, URI uri) {
        List<JsonObject> games = new ArrayList<>();
        for (JsonElement element : array(section(), "games")) {
            JsonObject game = element.getAsJsonObject();
            String active = query.get("active");
            if (active == null || Boolean.parseBoolean(active) == (game.has("active") && game.get("active").getAsBoolean())) {
                games.add(localized(game, lang));
            }
        }
        games.sort(Comparator.comparingInt(game -> integer(game, "order")));
        return page(games, query, uri);
    }

    private static JsonObject game(String lang, String id) {
        JsonObject game = find(array(section(), "games"), id);
        return game == null ? error(404, "No game " + id) : ok(localized(game, lang));
    }

    /** A game in one language: each text given per language is taken in lang, else in "en". */
    private static JsonObject localized(JsonObject game, String lang) {
        for (Map.Entry<String, JsonElement> entry : game.deepCopy().entrySet()) {
            if (entry.getValue().isJsonObject()) {
                JsonObject texts = entry.getValue().getAsJsonObject();
                game.add(entry.getKey(), texts.has(lang) ? texts.get(lang) : texts.get("en"));
            }
        }
        game.addProperty("lang", lang);
        return game;
    }

    /** PlayWinApi.getCompetitions: those with the given status (all without one), paged. */
    private static JsonObject competitions(Map<String, String> query, URI uri) {
        List<JsonObject> competitions = new ArrayList<>();
        for (JsonElement element : array(section(), "competitions")) {
            JsonObject competition = element.getAsJsonObject();
            String status = query.get("status");
            if (status == null || Integer.parseInt(status) == integer(competition, "status")) competitions.add(withDates(competition));
        }
        return page(competitions, query, uri);
    }

    private static JsonObject competition(String id) {
        JsonObject competition = find(array(section(), "competitions"), id);
        return competition == null ? error(404, "No competition " + id) : ok(withDates(competition));
    }

    /** A competition as sent: without its ranking; a date given as a number is days from now. */
    private static JsonObject withDates(JsonObject competition) {
        competition.remove("ranking");
        for (String key : new String[] {"date_open", "date_finish"}) {
            JsonElement date = competition.get(key);
            if (date != null && date.isJsonPrimitive() && date.getAsJsonPrimitive().isNumber()) {
                competition.addProperty(key, LocalDateTime.now().plusSeconds((long) (date.getAsDouble() * 86400)).format(DATE));
            }
        }
        return competition;
    }

    /** PlayWinApi.getCompetitionRanking: the competition's whole ranking, best score first. */
    private static JsonObject ranking(String competitionId) {
        JsonObject competition = find(array(section(), "competitions"), competitionId);
        if (competition == null) return error(404, "No competition " + competitionId);
        JsonArray result = new JsonArray();
        for (JsonObject position : sortedDown(array(competition, "ranking"), "score")) {
            if (!position.has("id")) position.addProperty("id", result.size() + 1);
            if (!position.has("game_id")) position.add("game_id", competition.get("game_id"));
            result.add(position);
        }
        return ok(result);
    }

    /** One page of items (page counted from 1) in the pagination envelope. */
    private static JsonObject page(List<JsonObject> items, Map<String, String> query, URI uri) {
        int size = Integer.parseInt(query.get("size"));
        int page = Integer.parseInt(query.get("page"));
        if (size < 1 || page < 1) return error(400, "size and page must be at least 1");
        // Pages round up: 7 items in pages of 3 give 3 pages, page 3 holds only the seventh, and a
        // page past the end is empty.
        int pages = (items.size() + size - 1) / size;
        JsonArray result = new JsonArray();
        for (long index = (long) (page - 1) * size; index < Math.min(items.size(), (long) page * size); index++) {
            result.add(items.get((int) index));
        }
        JsonObject answer = ok(result);
        answer.addProperty("pages", pages);
        answer.addProperty("per_page", size);
        answer.addProperty("total_result", items.size());
        answer.addProperty("current_page", page);
        answer.addProperty("next_page_url", page >= pages ? ""
                : url.replaceAll("/$", "") + uri.getRawPath() + "?" + uri.getRawQuery().replaceFirst("(^|&)page=[^&]*", "$1page=" + (page + 1)));
        return answer;
    }

    private static List<JsonObject> sortedDown(JsonArray array, String field) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) list.add(element.getAsJsonObject());
        // A missing field counts as 0; the sort is stable, so equal values keep their data-file
        // order.
        list.sort(Comparator.comparingDouble((JsonObject item) -> item.has(field) ? item.get(field).getAsDouble() : 0).reversed());
        return list;
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("id") && item.get("id").getAsString().equals(id)) return item;
        }
        return null;
    }

    /** A value of the app's config node (the admin database's "config"), as the app reads it. */
    private static Object config(String key) {
        // The first database of the data file whose tree has config/key supplies the value.
        for (String database : StandInData.section("database").keySet()) {
            Object value = StandInTrees.value(database, "config/" + key);
            if (value != null) return value;
        }
        return null;
    }

    private static JsonObject section() {
        return StandInData.section("server");
    }

    private static JsonObject object(JsonObject parent, String key) {
        JsonElement child = parent.get(key);
        return child != null && child.isJsonObject() ? child.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(JsonObject parent, String key) {
        JsonElement child = parent.get(key);
        return child != null && child.isJsonArray() ? child.getAsJsonArray() : new JsonArray();
    }

    private static int integer(JsonObject parent, String key) {
        JsonElement child = parent.get(key);
        return child != null && child.isJsonPrimitive() ? child.getAsInt() : 0;
    }

    private static JsonObject body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            // Pairs without "=" or with an empty name are skipped, and a repeated name keeps its
            // last value.
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("message", "");
        answer.add("result", result);
        return answer;
    }

    private static JsonObject error(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }
}
