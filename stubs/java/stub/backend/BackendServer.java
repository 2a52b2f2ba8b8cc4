/*
 * Stand-in for the app maker's backend server, which can't be had: the REST API that
 * WebserviceService calls under ApplicationContext.URL_WS (= BASE_URL + "/webservices"), the images
 * it serves under BASE_URL + "/Upload/...", and the account activation link that its mail carries.
 * Everything lives in memory, seeded at start from a data file of its own (stubs/backend-seed.json).
 * Every API answer is HTTP 200 with the envelope {"status": <code>, "data": [...]} that
 * WebserviceService reads: 401 for a wrong token or password, 403 for a forbidden act, 404 for an
 * unknown id or code, 409 for a taken email or a repeated invitation. The mails it would send
 * (activation link, new password, recap, invitation) go to an outbox that GET /mails?to=<email> lists.
 * The back office's messages to a user (news-feed items such as PARAMPHONEREQUEST) are sent with
 * GET /campaign?to=<email>&type=<type>&title=<title>[&message=<text of an INAPPMESSAGE>], signed by the back office.
 * Run alone: java -cp target/classes:<gson jar> stub.backend.BackendServer <port> [seed file]
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

    public static final String DEFAULT_SEED = "stubs/backend-seed.json";
    static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";
    static final String ACCEPTED = "USER_ACCEPTED";
    /** The sender's name of the back office's news-feed items. */
    static final String BACK_OFFICE = "the Companion team";
    /** Referential paths (with /{country}/{language}) and the seed list each one serves. */
    static final Map<String, String> REFERENTIAL = new HashMap<>();
    static {
        String[] r = {"v1/crops", "crops", "v1/seeds", "seeds", "v2/growstages", "growthstages",
                "v2/cropgrowstages", "crops_growthstages", "v1/pests", "pests", "v2/pestscrops", "pests_crops",
                "v2/metos", "metos", "v2/notas", "notas", "v2/pestscropsnotas", "pests_crops_notas",
                "v1/countries", "countries"};
        for (int i = 0; i < r.length; i += 2) REFERENTIAL.put(r[i], r[i + 1]);
    }
    /** Stored with a user, never sent back. */
    static final List<String> HIDDEN = Arrays.asList("password", "activation_key", "push_device_id", "last_use_date", "subscribed_lists");
    static final List<String> UPDATABLE = Arrays.asList("username", "firstname", "lastname", "description", "farm_latitude",
            "farm_longitude", "is_notified", "push_device_id", "twitter_account", "phone_number", "is_phone_visible",
            "is_notified_weekly_program", "crops_courses", "is_premium_mode");

    /** An answer other than 200, with its data. */
    static class Status extends RuntimeException {
        final int status;
        final JsonArray data;
        Status(int status) { this(status, new JsonArray()); }
        Status(int status, JsonArray data) { super(null, null, false, false); this.status = status; this.data = data; }
    }

    final JsonObject seed;
    final String loadedDay = new SimpleDateFormat("yyyyMMdd").format(new Date());
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final List<JsonObject> observations = new ArrayList<>(), clusters = new ArrayList<>(), activities = new ArrayList<>(),
            memberships = new ArrayList<>(), abuses = new ArrayList<>(), ratings = new ArrayList<>(),
            feedbacks = new ArrayList<>(), scans = new ArrayList<>(), checks = new ArrayList<>(), mails = new ArrayList<>();
    final Map<String, String> registrations = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    long nextId = 100;
    String base;

    public BackendServer(JsonObject seed) {
        this.seed = seed;
        for (JsonElement c : seed.getAsJsonArray("countries")) c.getAsJsonObject().addProperty("last_update", now());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            JsonArray nets = u.remove("networks").getAsJsonArray();
            newUser(u);
            if (u.get("is_active").getAsBoolean()) activate(u);
            for (JsonElement n : nets) membership(u, network(n.getAsLong()), null).addProperty("status", ACCEPTED);
        }
    }

    /** Starts the stand-in on a free loopback port with the default seed; returns the app's base URL. */
    public static String start() throws IOException {
        return start(DEFAULT_SEED, 0);
    }

    public static String start(String seedFile, int port) throws IOException {
        BackendServer backend = new BackendServer(JsonParser.parseString(Files.readString(Path.of(seedFile))).getAsJsonObject());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", backend);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        String url = start(args.length > 1 ? args[1] : DEFAULT_SEED, args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in: base URL " + url + ", API under " + url + "/webservices");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        base = "http://" + ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] in = ex.getRequestBody().readAllBytes();
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            JsonObject body = in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (path.startsWith("/webservices/")) {
                JsonObject envelope = new JsonObject();
                try {
                    JsonArray data = api(ex.getRequestMethod(), path.substring(13).split("/"), q, body, ex.getRequestHeaders().getFirst("Authorization"));
                    if (data == null) throw new Status(-1);
                    envelope.addProperty("status", 200);
                    envelope.add("data", data);
                } catch (Status s) {
                    if (s.status < 0) throw s;
                    envelope.addProperty("status", s.status);
                    envelope.add("data", s.data);
                }
                out = envelope.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/Upload/") && uploads.containsKey(path.substring(8))) {
                out = uploads.get(path.substring(8));
                type = "image/jpeg";
            } else if (path.startsWith("/activate/")) {
                out = activate(path.substring(10)).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else if (path.equals("/campaign")) {
                // the back office's message to one user, e.g. PARAMPHONEREQUEST (asks for a phone number)
                JsonObject to = byEmail(q.get("to")), message = null;
                if (to == null) throw new Status(-1);
                if ("INAPPMESSAGE".equals(q.get("type"))) { // an in-app message: its title, and its text (message=...)
                    message = new JsonObject();
                    message.addProperty("id", nextId++);
                    message.addProperty("title", q.get("title"));
                    message.addProperty("description", q.get("message"));
                }
                out = activity(to, q.get("type"), q.get("title"), message, null, null).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/mails")) {
                JsonArray list = new JsonArray();
                for (JsonObject m : mails) if (m.get("to").getAsString().equalsIgnoreCase(q.get("to"))) list.add(m);
                out = list.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                throw new Status(-1);
            }
        } catch (Status s) {
            code = 404;
            out = "Not found".getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    JsonArray api(String method, String[] p, Map<String, String> q, JsonObject b, String auth) {
        String route = p[0] + "/" + (p.length > 1 ? p[1] : "");
        if (REFERENTIAL.containsKey(route) && p.length == 4) return referential(REFERENTIAL.get(route), p[2], p[3], q.get("from_date"));
        switch (route) {
            case "v1/modules": return referential("modules", null, p[2], null);
            case "v1/badges": return referential("badges", null, null, null);
            case "appversion/last": return appVersion(q.get("country_code"), q.get("os"));
            case "v1/users": return users(p, q, b, auth);
            case "v1/observations": return observations(p, b, auth);
            case "v1/cluster-observations": {
                user(number(b, "user_id"), auth);
                JsonObject cluster = b.deepCopy();
                JsonArray list = cluster.remove("observations").getAsJsonArray();
                cluster.addProperty("id", nextId++);
                clusters.add(cluster);
                for (JsonElement o : list) store(o.getAsJsonObject(), cluster.get("id").getAsLong());
                return new JsonArray();
            }
            case "v1/abuselog": return keep(abuses, b);
            case "v1/userrating": return keep(ratings, b);
            case "v1/userfeedback": return keep(feedbacks, b);
            case "v1/scanverifier": return list(verify(q.get("matrixContent")));
            case "v1/offers": return offers(p[2], b);
            case "v1/activities": return searchActivities(user(number(b, "user_id"), auth), b);
            case "v1/lastinappmessage": return lastInAppMessage(q, auth);
            case "v1/networks": return networks(p, auth);
            case "v1/courses":
                if (p[2].equals("cropavailable")) {
                    JsonArray crops = new JsonArray();
                    for (JsonElement c : seed.getAsJsonArray("courses"))
                        if (p[3].equals(text(c, "country_code")) && !crops.contains(c.getAsJsonObject().get("crop_code"))) crops.add(c.getAsJsonObject().get("crop_code"));
                    return crops;
                }
                return weeklyCourses(user(Long.parseLong(p[3]), auth));
            default: return null;
        }
    }

    // ---- referential data ----

    /** The seed list, each row in the asked language and country; nothing when it hasn't changed since from_date. */
    JsonArray referential(String key, String country, String language, String fromDate) {
        JsonArray out = new JsonArray();
        if (fromDate != null && fromDate.compareTo(loadedDay) > 0) return out;
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            if (country != null && row.has("country_code") && !country.equals(text(row, "country_code"))) continue;
            if (language != null && row.has("language") && !language.equals(text(row, "language"))) continue;
            localise(row, language);
            if (country != null && !key.equals("countries")) row.addProperty("country_code", country);
            if (language != null) row.addProperty("language", language);
            out.add(row);
        }
        return out;
    }

    /** A value given as {"fr": .., "en": ..} becomes the one of the language (or the first). */
    static void localise(JsonObject row, String language) {
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            JsonObject t = e.getValue().getAsJsonObject();
            e.setValue(t.has(language) ? t.get(language) : t.entrySet().iterator().next().getValue());
        }
    }

    /** The localised name of a seed row, found by one of its keys. */
    String name(String key, String field, JsonElement code, String language) {
        JsonObject row = find(key, field, code);
        if (row == null) return null;
        row = row.deepCopy();
        localise(row, language);
        return text(row, "name");
    }

    JsonObject find(String key, String field, JsonElement code) {
        if (code == null || code.isJsonNull()) return null;
        for (JsonElement e : seed.getAsJsonArray(key))
            if (code.getAsString().equalsIgnoreCase(text(e, field))) return e.getAsJsonObject();
        return null;
    }

    JsonArray appVersion(String country, String os) {
        JsonObject last = null;
        for (JsonElement e : seed.getAsJsonArray("app_versions")) {
            JsonObject v = e.getAsJsonObject();
            if (!v.get("os_target").getAsString().equalsIgnoreCase(os) || (v.has("country_code") && !text(v, "country_code").equals(country))) continue;
            if (last == null || v.get("build_num").getAsLong() > last.get("build_num").getAsLong()) last = v;
        }
        return last == null ? new JsonArray() : list(last);
    }

    // ---- users ----

    JsonArray users(String[] p, Map<String, String> q, JsonObject b, String auth) {
        if (p.length == 2) return register(b);
        switch (p[2]) {
            case "login": {
                JsonObject u = byEmail(text(b, "email"));
                if (u == null || text(b, "password") == null || !text(b, "password").equals(text(u, "password"))) throw new Status(401);
                u.addProperty("last_auth_date", now());
                JsonObject view = view(u);
                if (u.has("photo") && uploads.containsKey("Profils/" + text(u, "photo")))
                    view.addProperty("photo_base64", Base64.getEncoder().encodeToString(uploads.get("Profils/" + text(u, "photo"))));
                return list(view);
            }
            case "around": {
                long count = 0;
                for (JsonObject u : users.values())
                    if (u.has("farm_latitude") && q.get("countryCode").equals(text(u, "country_code"))
                            && distance(u, "farm_", Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng"))) <= Double.parseDouble(q.get("distance"))) count++;
                return list(new JsonPrimitive(count));
            }
            case "top": return top(b);
            case "resetpassword": {
                JsonObject u = byEmail(text(b, "email"));
                if (u == null) throw new Status(401);
                String password = UUID.randomUUID().toString().substring(0, 8);
                u.addProperty("password", password);
                u.addProperty("is_custom_password", false);
                mail(u, "Your new password", "Your new password is " + password);
                JsonObject answer = new JsonObject();
                answer.add("id", u.get("id"));
                answer.add("email", u.get("email"));
                return list(answer);
            }
            case "registerByPersonalCode": {
                JsonObject u = null;
                for (JsonObject o : users.values()) if (o.has("invitation_code") && text(o, "invitation_code").equalsIgnoreCase(text(b, "personal_code"))) u = o;
                if (u == null) throw new Status(404);
                if (b.has("push_device_id")) u.add("push_device_id", b.get("push_device_id"));
                JsonObject invitation = new JsonObject();
                invitation.add("user", view(u));
                for (JsonObject m : memberships) {
                    if (!m.get("user_id").equals(u.get("id"))) continue;
                    invitation.add("network", network(m.get("network_id").getAsLong()));
                    JsonObject advisor = users.get(m.get("advisor_id").getAsLong());
                    invitation.addProperty("advisor_name", text(advisor, "firstname") + " " + text(advisor, "lastname"));
                }
                return list(invitation);
            }
            default:
        }
        long id = Long.parseLong(p[2]);
        if (p.length == 3) return update(user(id, auth), b, q.containsKey("retrieveOnly"));
        switch (p[3]) {
            case "resendActivation": mailActivation(known(id)); return new JsonArray();
            case "profile": return list(profile(known(id)));
            case "infos": return list(view(user(id, auth)));
            case "lastUse": {
                JsonObject u = user(id, auth);
                copy(b, u, "push_device_id", "farm_latitude", "farm_longitude");
                u.addProperty("last_use_date", now());
                return new JsonArray();
            }
            case "changepassword": {
                JsonObject u = user(id, auth);
                if (!text(b, "oldpassword").equals(text(u, "password"))) throw new Status(401);
                u.add("password", b.get("newpassword"));
                u.addProperty("is_custom_password", true);
                return list(view(u));
            }
            case "obsvRecap": {
                JsonObject u = user(id, auth);
                Calendar since = Calendar.getInstance();
                since.add(Calendar.MONTH, -Integer.parseInt(q.get("nLastMonths")));
                StringBuilder text = new StringBuilder("Your observations since " + format(since.getTime()) + ":\n");
                for (JsonObject o : observations)
                    if (!o.has("deleted") && o.get("user_id").equals(u.get("id")) && format(since.getTime()).compareTo(text(o, "observation_date")) < 0)
                        text.append(text(o, "observation_date")).append(' ').append(text(o, "crop_code")).append(' ').append(text(o, "pest_code")).append('\n');
                mail(u, "Your observations", text.toString());
                return new JsonArray();
            }
            case "inviteUserToNetwork": return invite(user(id, auth), Long.parseLong(p[4]), b);
            case "activate": {
                JsonObject u = user(id, auth);
                copy(b, u, "firstname", "lastname", "farm_latitude", "farm_longitude", "push_device_id", "crops", "phone_number", "is_phone_visible");
                activate(u);
                return list(view(u));
            }
            case "activities": return userActivities(user(id, auth), p, q);
            default: return null;
        }
    }

    JsonArray register(JsonObject b) {
        if (text(b, "email") == null || text(b, "password") == null) throw new Status(400);
        if (byEmail(text(b, "email")) != null) throw new Status(409);
        JsonObject u = b.deepCopy();
        u.addProperty("is_active", false);
        u.addProperty("is_custom_password", true);
        newUser(u);
        mailActivation(u);
        return list(view(u));
    }

    void newUser(JsonObject u) {
        long id = nextId++;
        u.addProperty("id", id);
        u.addProperty("token_auth", UUID.randomUUID().toString());
        u.addProperty("is_disabled", false);
        for (String k : new String[]{"crops", "parcels", "crops_courses"}) if (!u.has(k)) u.add(k, new JsonArray());
        if (!u.has("profession")) u.addProperty("profession", "OTHER");
        for (String k : new String[]{"optin_basf", "is_notified", "is_phone_visible", "is_notified_weekly_program", "is_premium_mode"}) if (!u.has(k)) u.addProperty(k, false);
        users.put(id, u);
        for (JsonElement m : seed.getAsJsonArray("inapp_messages"))
            if (text(m, "country_code").equals(text(u, "country_code")))
                activity(u, "INAPPMESSAGE", text(m, "title"), m.getAsJsonObject(), null, null);
    }

    void mailActivation(JsonObject u) {
        if (u.get("is_active").getAsBoolean()) return;
        String key = UUID.randomUUID().toString();
        u.addProperty("activation_key", key);
        mail(u, "Activate your account", "Open " + base + "/activate/" + key + " to activate your account.");
    }

    /** The activation link of the mail, opened by the user. */
    String activate(String key) {
        for (JsonObject u : users.values()) {
            if (key.equals(text(u, "activation_key"))) {
                activate(u);
                return "Your account is active.";
            }
        }
        throw new Status(-1);
    }

    void activate(JsonObject u) {
        u.addProperty("is_active", true);
        u.addProperty("activation_date", now());
        u.remove("activation_key");
    }

    JsonArray update(JsonObject u, JsonObject b, boolean retrieveOnly) {
        if (!retrieveOnly) {
            String username = text(b, "username");
            for (JsonObject o : users.values()) {
                if (o != u && username != null && username.equalsIgnoreCase(text(o, "username"))) {
                    JsonObject taken = new JsonObject();
                    taken.addProperty("username", username);
                    throw new Status(400, list(taken));
                }
            }
            copy(b, u, UPDATABLE.toArray(new String[0]));
            u.add("crops", b.has("crops") ? b.get("crops") : new JsonArray());
            JsonArray parcels = new JsonArray();
            if (b.has("parcels")) {
                for (JsonElement e : b.getAsJsonArray("parcels")) {
                    JsonObject parcel = e.getAsJsonObject();
                    parcel.remove("user_id");
                    if (parcel.has("sowing_date")) parcel.addProperty("sowing_date", date(text(parcel, "sowing_date")));
                    parcels.add(parcel);
                }
            }
            u.add("parcels", parcels);
            if (b.has("photo_base64")) {
                String file = "u" + u.get("id") + "_" + nextId++ + ".jpg";
                uploads.put("Profils/" + file, Base64.getDecoder().decode(text(b, "photo_base64")));
                u.addProperty("photo", file);
            }
            if (b.has("photo_is_removed")) u.remove("photo");
        }
        return list(view(u));
    }

    /** The user as the app reads it (UserDTO): no password, and the networks joined. */
    JsonObject view(JsonObject u) {
        JsonObject v = u.deepCopy();
        for (String k : HIDDEN) v.remove(k);
        JsonArray networks = new JsonArray();
        for (JsonObject m : memberships)
            if (m.get("user_id").equals(u.get("id")) && ACCEPTED.equals(text(m, "status"))) networks.add(network(m.get("network_id").getAsLong()));
        v.add("networks", networks);
        return v;
    }

    JsonObject profile(JsonObject u) {
        JsonObject p = new JsonObject();
        copy(u, p, "id", "username", "gender", "photo", "profession", "description", "twitter_account", "farm_latitude", "farm_longitude", "crops", "activation_date");
        if (u.has("is_phone_visible") && u.get("is_phone_visible").getAsBoolean()) copy(u, p, "phone_number");
        p.add("networks", view(u).get("networks"));
        long score = 0, bonus = u.has("bonus_score") ? u.get("bonus_score").getAsLong() : 0, count = 0, campaign = 0;
        for (JsonElement w : weeklyCourses(u)) score += w.getAsJsonObject().get("score_on_program").getAsLong();
        p.addProperty("weekly_program_score", score);
        p.addProperty("bonus_score", bonus);
        String badge = null;
        long best = -1;
        for (JsonElement e : seed.getAsJsonArray("badges")) {
            long min = e.getAsJsonObject().get("score_min").getAsLong();
            if (min <= score + bonus && min > best) { best = min; badge = text(e, "badge_code"); }
        }
        p.addProperty("badge_code", badge);
        String year = now().substring(0, 4);
        for (JsonObject o : observations) {
            if (o.has("deleted") || !o.get("user_id").equals(u.get("id"))) continue;
            count++;
            if (String.valueOf(text(o, "observation_date")).startsWith(year)) campaign++;
        }
        p.addProperty("observations_count", count);
        p.addProperty("observations_in_campaign_count", campaign);
        return p;
    }

    /** Active users of a country near a point, best scores first, one page. */
    JsonArray top(JsonObject b) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (!u.get("is_active").getAsBoolean() || !text(b, "country_code").equals(text(u, "country_code"))) continue;
            if (b.has("latitude") && b.has("max_distance") && (!u.has("farm_latitude")
                    || distance(u, "farm_", b.get("latitude").getAsDouble(), b.get("longitude").getAsDouble()) > b.get("max_distance").getAsDouble())) continue;
            found.add(profile(u));
        }
        found.sort(Comparator.comparingLong((JsonObject p) -> -(p.get("weekly_program_score").getAsLong() + p.get("observations_count").getAsLong())));
        int from = b.has("begin_element") ? b.get("begin_element").getAsInt() : 0, size = b.has("page_size") ? b.get("page_size").getAsInt() : 10;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) out.add(found.get(i));
        return out;
    }

    // ---- observations ----

    JsonArray observations(String[] p, JsonObject b, String auth) {
        if (p.length == 2) {
            user(number(b, "user_id"), auth);
            store(b, null);
            return new JsonArray();
        }
        switch (p[2]) {
            case "search": return search(b);
            case "history": { // the history of the given point: a search at that point alone
                JsonObject atPoint = b.deepCopy();
                atPoint.addProperty("max_distance", 0);
                return search(atPoint);
            }
            case "synthesisV2": return synthesis(b, auth);
            case "delete": {
                JsonObject o = null;
                for (JsonObject x : observations) if (!x.has("deleted") && x.get("id").getAsString().equals(p[3])) o = x;
                if (o == null) throw new Status(404);
                user(o.get("user_id").getAsLong(), auth);
                o.addProperty("deleted", true);
                return new JsonArray();
            }
            default: return null;
        }
    }

    void store(JsonObject b, Long clusterId) {
        JsonObject o = b.deepCopy();
        long id = nextId++;
        o.addProperty("id", id);
        o.remove("photo_path");
        if (o.has("photo_base64")) {
            uploads.put("Observations/o" + id + ".jpg", Base64.getDecoder().decode(o.remove("photo_base64").getAsString()));
            o.addProperty("photo_path", "o" + id + ".jpg");
        }
        for (String k : new String[]{"creation_date", "observation_date", "modification_date"}) if (o.has(k)) o.addProperty(k, date(text(o, k)));
        if (clusterId != null) o.addProperty("cluster_id", clusterId);
        observations.add(o);
    }

    /** Observations matching a search, newest first, one page, as the app reads them (ObservationDTO). */
    JsonArray search(JsonObject b) {
        List<JsonObject> found = matching(b);
        JsonArray out = new JsonArray();
        int size = b.has("page_size") ? b.get("page_size").getAsInt() : 8;
        for (int i = 0; i < Math.min(size, found.size()); i++) out.add(observationView(found.get(i), text(b, "language")));
        return out;
    }

    List<JsonObject> matching(JsonObject b) {
        List<JsonObject> found = new ArrayList<>();
        String min = b.has("min_date") ? date(text(b, "min_date")) : null, max = b.has("max_date") ? date(text(b, "max_date")) : null;
        for (JsonObject o : observations) {
            String day = String.valueOf(text(o, "observation_date"));
            if (o.has("deleted") || (b.has("country_code") && !text(b, "country_code").equals(text(o, "country_code")))
                    || (b.has("crops") && !b.getAsJsonArray("crops").contains(o.get("crop_code")))
                    || (b.has("pest") && !text(b, "pest").equals(text(o, "pest_code")))
                    || (b.has("user_id") && !b.get("user_id").getAsString().equals(o.get("user_id").getAsString()))
                    || (b.has("networks") && !shared(networksOf(o), b.getAsJsonArray("networks")))
                    || (min != null && day.compareTo(min) <= 0) || (max != null && day.compareTo(max) >= 0)) continue;
            if (b.has("latitude") && b.has("max_distance")
                    && distance(o, "", b.get("latitude").getAsDouble(), b.get("longitude").getAsDouble()) > b.get("max_distance").getAsDouble()) continue;
            found.add(o);
        }
        found.sort(Comparator.comparing((JsonObject o) -> String.valueOf(text(o, "observation_date"))).reversed());
        return found;
    }

    /** Network ids of an observation, sent as "[0],[3]"; none means public (0). */
    static List<Long> networksOf(JsonObject o) {
        List<Long> ids = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(text(o, "networks")));
        while (m.find()) ids.add(Long.parseLong(m.group()));
        if (ids.isEmpty()) ids.add(0L);
        return ids;
    }

    static boolean shared(List<Long> ids, JsonArray wanted) {
        for (JsonElement w : wanted) if (ids.contains(w.getAsLong())) return true;
        return false;
    }

    JsonObject observationView(JsonObject o, String language) {
        JsonObject v = o.deepCopy();
        v.addProperty("crop_name", name("crops", "code", o.get("crop_code"), language));
        v.addProperty("growthstage_name", name("growthstages", "code", o.get("growthstage_code"), language));
        v.addProperty("pest_name", name("pests", "code", o.get("pest_code"), language));
        JsonObject pest = find("pests", "code", o.get("pest_code"));
        if (pest != null) v.add("pest_type", pest.get("type"));
        v.addProperty("nota_name", name("notas", "code", o.get("nota_code"), language));
        v.addProperty("seed_name", name("seeds", "id", o.get("seed_id"), language));
        JsonObject u = users.get(o.get("user_id").getAsLong());
        if (u != null) {
            copy(u, v, "username");
            if (u.has("photo")) v.add("user_photo_path", u.get("photo"));
            if (u.has("gender")) v.add("user_gender", u.get("gender"));
            if (u.has("profession")) v.add("user_profession", u.get("profession"));
            v.add("user_networks", view(u).get("networks"));
        }
        return v;
    }

    JsonArray synthesis(JsonObject b, String auth) {
        JsonObject u = b.has("user_id") ? user(b.get("user_id").getAsLong(), auth) : null;
        int period = b.has("period") ? b.get("period").getAsInt() : 7;
        JsonObject filter = b.deepCopy();
        filter.remove("user_id");
        Calendar since = Calendar.getInstance();
        since.add(Calendar.DAY_OF_YEAR, -period);
        filter.addProperty("min_date", format(since.getTime()));
        List<JsonObject> found = matching(filter);
        String language = text(b, "language");
        JsonObject s = new JsonObject();
        if (b.has("max_distance")) s.add("distance_filter", b.get("max_distance"));
        s.addProperty("period_filter", period);
        s.addProperty("nb_obs_around", found.size());
        s.add("top_pests", topPests(found, language));
        JsonArray networks = new JsonArray();
        for (JsonElement id : b.has("networks") ? b.getAsJsonArray("networks") : new JsonArray()) {
            if (u == null || id.getAsLong() == 0 || !member(u, id.getAsLong())) continue;
            JsonObject n = network(id.getAsLong()), sn = new JsonObject();
            copy(n, sn, "id", "name", "image", "info_message_title", "info_message", "info_message_date");
            List<JsonObject> inNetwork = new ArrayList<>();
            for (JsonObject o : found) if (networksOf(o).contains(id.getAsLong())) inNetwork.add(o);
            sn.add("top_pests", topPests(inNetwork, language));
            networks.add(sn);
        }
        s.add("networks", networks);
        if (u != null) {
            for (JsonObject a : activities) {
                if (!a.get("user_id").equals(u.get("id")) || a.get("is_deleted").getAsBoolean()) continue;
                JsonObject last = new JsonObject();
                copy(a, last, "id", "title");
                s.add("last_activity", last);
            }
        }
        Map<Long, Integer> perUser = new HashMap<>();
        for (JsonObject o : found) perUser.merge(o.get("user_id").getAsLong(), 1, Integer::sum);
        List<Long> ranked = new ArrayList<>(perUser.keySet());
        ranked.sort(Comparator.comparing((Long id) -> -perUser.get(id)));
        JsonArray topUsers = new JsonArray();
        for (Long id : ranked.subList(0, Math.min(3, ranked.size()))) {
            JsonObject t = new JsonObject();
            if (users.containsKey(id)) copy(users.get(id), t, "id", "username", "gender", "photo");
            topUsers.add(t);
        }
        s.add("top_users", topUsers);
        return list(s);
    }

    /** The three most reported crop and pest pairs. */
    JsonArray topPests(List<JsonObject> found, String language) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject o : found)
            if (o.has("pest_code") && !"ALLISOK".equals(text(o, "pest_code"))) counts.merge(text(o, "crop_code") + "|" + text(o, "pest_code"), 1, Integer::sum);
        List<String> pairs = new ArrayList<>(counts.keySet());
        pairs.sort(Comparator.comparing((String k) -> -counts.get(k)));
        JsonArray out = new JsonArray();
        for (String pair : pairs.subList(0, Math.min(3, pairs.size()))) {
            String[] cp = pair.split("\\|");
            JsonObject t = new JsonObject();
            t.addProperty("crop_code", cp[0]);
            t.addProperty("crop_name", name("crops", "code", new JsonPrimitive(cp[0]), language));
            t.addProperty("pest_code", cp[1]);
            t.addProperty("pest_name", name("pests", "code", new JsonPrimitive(cp[1]), language));
            t.addProperty("order", out.size() + 1);
            out.add(t);
        }
        return out;
    }

    // ---- activities ----

    JsonObject activity(JsonObject u, String type, String title, JsonObject message, JsonObject network, String from) {
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId++);
        a.add("user_id", u.get("id"));
        a.addProperty("type_activity", type);
        a.addProperty("title", title);
        a.addProperty("is_opened", false);
        a.addProperty("is_deleted", false);
        a.addProperty("creation_date", now());
        a.addProperty("begin_date", now());
        if (message != null) {
            a.add("inapp_message_id", message.get("id"));
            a.add("inapp_message", message);
        }
        a.add("network", network);
        a.addProperty("from_user_fullname", from == null ? BACK_OFFICE : from);
        activities.add(a);
        return a;
    }

    JsonArray userActivities(JsonObject u, String[] p, Map<String, String> q) {
        List<String> types = q.containsKey("types") ? Arrays.asList(q.get("types").split(",")) : null;
        JsonArray out = new JsonArray();
        for (JsonObject a : activities) {
            if (!a.get("user_id").equals(u.get("id")) || a.get("is_deleted").getAsBoolean()) continue;
            if (types != null) {
                if (a.get("is_opened").getAsBoolean() || !types.contains(text(a, "type_activity"))) continue;
                if (p[4].equals("markallasreadtyped")) open(a);
                out.add(a);
            } else if (a.get("id").getAsString().equals(p[4])) {
                if (p[5].equals("markasread")) open(a);
                else if (p[5].equals("delete")) a.addProperty("is_deleted", true);
                return list(a);
            }
        }
        if (types == null) throw new Status(404);
        return p[4].equals("countnotreadtyped") ? list(new JsonPrimitive(out.size())) : out;
    }

    static void open(JsonObject a) {
        a.addProperty("is_opened", true);
        a.addProperty("opened_date", now());
    }

    JsonArray searchActivities(JsonObject u, JsonObject b) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : activities) {
            String day = text(a, "creation_date");
            if (!a.get("user_id").equals(u.get("id")) || a.get("is_deleted").getAsBoolean()
                    || (b.has("activity_types") && !b.getAsJsonArray("activity_types").contains(a.get("type_activity")))
                    || (b.has("min_date") && day.compareTo(date(text(b, "min_date"))) <= 0)
                    || (b.has("max_date") && day.compareTo(date(text(b, "max_date"))) >= 0)) continue;
            found.add(0, a);
        }
        JsonArray out = new JsonArray();
        int size = b.has("page_size") ? b.get("page_size").getAsInt() : 8;
        for (int i = 0; i < Math.min(size, found.size()); i++) out.add(found.get(i));
        return out;
    }

    JsonArray lastInAppMessage(Map<String, String> q, String auth) {
        JsonObject last = null;
        if (q.containsKey("userId")) {
            JsonObject u = user(Long.parseLong(q.get("userId")), auth);
            for (JsonObject a : activities)
                if (a.get("user_id").equals(u.get("id")) && "INAPPMESSAGE".equals(text(a, "type_activity"))
                        && !a.get("is_opened").getAsBoolean() && !a.get("is_deleted").getAsBoolean()) last = a;
        } else {
            for (JsonElement m : seed.getAsJsonArray("inapp_messages")) {
                if (!text(m, "country_code").equals(q.get("countryCode"))) continue;
                last = new JsonObject();
                last.addProperty("type_activity", "INAPPMESSAGE");
                last.add("title", m.getAsJsonObject().get("title"));
                last.add("inapp_message_id", m.getAsJsonObject().get("id"));
                last.add("inapp_message", m);
            }
        }
        return last == null ? new JsonArray() : list(last);
    }

    // ---- networks and invitations ----

    JsonObject network(long id) {
        JsonObject n = find("networks", "id", new JsonPrimitive(id));
        if (n == null) throw new Status(404);
        n = n.deepCopy();
        n.remove("subscribe_lists");
        long members = 0, count = 0;
        for (JsonObject m : memberships) if (m.get("network_id").getAsLong() == id && ACCEPTED.equals(text(m, "status"))) members++;
        for (JsonObject o : observations) if (!o.has("deleted") && networksOf(o).contains(id)) count++;
        n.addProperty("nb_members", members);
        n.addProperty("nb_observations", count);
        return n;
    }

    boolean member(JsonObject u, long networkId) {
        JsonObject m = membershipOf(u, networkId);
        return m != null && ACCEPTED.equals(text(m, "status"));
    }

    JsonObject membershipOf(JsonObject u, long networkId) {
        JsonObject found = null;
        for (JsonObject m : memberships) if (m.get("user_id").equals(u.get("id")) && m.get("network_id").getAsLong() == networkId) found = m;
        return found;
    }

    /** A new invitation of a user to a network (UserNetworkDTO), pending. */
    JsonObject membership(JsonObject u, JsonObject network, JsonObject advisor) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId++);
        m.add("user_id", u.get("id"));
        m.add("advisor_id", advisor == null ? null : advisor.get("id"));
        m.addProperty("invited_user_full_name", text(u, "firstname") + " " + text(u, "lastname"));
        m.add("profession", u.get("profession"));
        m.add("network_id", network.get("id"));
        m.add("network_name", network.get("name"));
        m.add("is_premium", network.get("is_premium"));
        m.addProperty("invitation_date", now());
        m.addProperty("status", "PENDING");
        memberships.add(m);
        return m;
    }

    JsonArray invite(JsonObject advisor, long networkId, JsonObject b) {
        JsonObject network = network(networkId);
        if (!member(advisor, networkId) || !network.get("advisor_invit_enabled").getAsBoolean()) throw new Status(403);
        if (text(b, "phone_number") != null && text(b, "phone_number").isBlank()) b.remove("phone_number"); // a blank number is no phone
        JsonObject u = byEmail(text(b, "email"));
        boolean created = u == null;
        if (created) {
            u = b.deepCopy();
            u.add("country_code", advisor.get("country_code"));
            u.add("language", advisor.get("language"));
            u.addProperty("is_active", false);
            u.addProperty("invitation_code", UUID.randomUUID().toString().substring(0, 6).toUpperCase());
            newUser(u);
        } else {
            JsonObject m = membershipOf(u, networkId);
            if (m != null && (ACCEPTED.equals(text(m, "status")) || "PENDING".equals(text(m, "status")))) throw new Status(409);
        }
        membership(u, network, advisor);
        String from = text(advisor, "firstname") + " " + text(advisor, "lastname");
        activity(u, "GROUPINVITATION", "Invitation: " + text(network, "name"), null, network, from);
        String message = from + " invites you to join " + text(network, "name")
                + (created ? ". Your personal code: " + text(u, "invitation_code") : ". Open the app to answer.");
        mail(u, "Invitation", message);
        if (created) throw new Status(201, list(new JsonPrimitive(message))); // a new account: the app's SMS step, with or without a phone
        return new JsonArray();
    }

    JsonArray networks(String[] p, String auth) {
        if (p.length == 5) {
            JsonObject u = user(Long.parseLong(p[2]), auth);
            long networkId = Long.parseLong(p[3]);
            JsonObject network = network(networkId), m = membershipOf(u, networkId);
            switch (p[4]) {
                case "subscribe":
                    if (m == null && !network.get("is_public").getAsBoolean()) throw new Status(403);
                    if (m == null) m = membership(u, network, null);
                    m.addProperty("status", ACCEPTED);
                    // What the member reads next: the group's intro, then what the group asks of them.
                    activity(u, "AFTERGROUPINVITATION", "Welcome to " + text(network, "name"), null, network, null);
                    if (text(u, "phone_number") == null) activity(u, "PARAMPHONEREQUEST", "Your phone number", null, network, null);
                    if (network.get("is_premium").getAsBoolean()) activity(u, "PREMIUM_MODE_ACTIVATION", "Expert mode", null, network, null);
                    break;
                case "decline":
                    if (m == null) throw new Status(404);
                    m.addProperty("status", "USER_DECLINED");
                    break;
                case "leave":
                    if (!member(u, networkId)) throw new Status(404);
                    m.addProperty("status", "USER_LEFT");
                    break;
                default: return null;
            }
            return list(m);
        }
        long networkId = Long.parseLong(p[2]);
        JsonObject network = find("networks", "id", new JsonPrimitive(networkId));
        if (network == null) throw new Status(404);
        JsonObject u = user(Long.parseLong(p[4]), auth);
        if (p[3].equals("advisor")) {
            JsonArray out = new JsonArray();
            for (JsonObject m : memberships) if (m.get("network_id").getAsLong() == networkId && u.get("id").equals(m.get("advisor_id"))) out.add(m);
            return out;
        }
        if (!u.has("subscribed_lists")) u.add("subscribed_lists", new JsonArray());
        JsonArray subscribed = u.getAsJsonArray("subscribed_lists"), lists = network.getAsJsonArray("subscribe_lists");
        if (p.length == 6) {
            JsonArray out = new JsonArray();
            for (JsonElement l : lists) {
                JsonObject row = l.getAsJsonObject().deepCopy();
                row.addProperty("has_subscribed", subscribed.contains(row.get("id")));
                out.add(row);
            }
            return out;
        }
        JsonPrimitive listId = new JsonPrimitive(Long.parseLong(p[6]));
        boolean exists = false;
        for (JsonElement l : lists) exists |= l.getAsJsonObject().get("id").equals(listId);
        if (!exists) throw new Status(404);
        subscribed.remove(listId);
        if (p[7].equals("subscribe")) subscribed.add(listId);
        return new JsonArray();
    }

    // ---- offers and product checks ----

    JsonObject offer(String code, String country) {
        JsonObject o = find("offers", "user_code", new JsonPrimitive(String.valueOf(code)));
        if (o == null || (country != null && !country.equals(text(o, "country_code")))) throw new Status(404);
        return o;
    }

    JsonArray offers(String action, JsonObject b) {
        switch (action) {
            case "register": {
                String code = text(offer(text(b, "user_code"), text(b, "country_code")), "user_code");
                registrations.putIfAbsent(code, now());
                return list(offerView(code));
            }
            case "retrieve": {
                JsonArray out = new JsonArray();
                for (JsonElement c : b.has("user_codes") ? b.getAsJsonArray("user_codes") : new JsonArray())
                    if (find("offers", "user_code", c) != null) out.add(offerView(text(find("offers", "user_code", c), "user_code")));
                return out;
            }
            case "scan": return list(scan(b));
            default: return null;
        }
    }

    /** An offer with what its code holder has scanned (OfferDTO). */
    JsonObject offerView(String code) {
        JsonObject offer = offer(code, null), v = offer.deepCopy();
        JsonArray levels = v.has("levels") ? v.remove("levels").getAsJsonArray() : new JsonArray();
        v.addProperty("registration_date", registrations.get(code));
        JsonArray products = new JsonArray(), histo = new JsonArray();
        long total = 0, required = 0, done = 0;
        for (JsonElement line : offer.getAsJsonArray("products")) {
            JsonObject product = find("products", "code", line.getAsJsonObject().get("code")).deepCopy();
            long scanned = 0, need = line.getAsJsonObject().get("required_quantity").getAsLong();
            for (JsonObject s : scans) if (s.get("user_code").getAsString().equals(code) && s.get("product_code").equals(product.get("code"))) scanned += s.get("quantity").getAsLong();
            product.addProperty("required_quantity", need);
            product.addProperty("scanned_quantity", scanned);
            products.add(product);
            total += scanned;
            required += need;
            done += Math.min(scanned, need);
        }
        v.add("products", products);
        v.addProperty("completion_percentage", required == 0 ? 0 : done * 100 / required);
        if ("LEVEL".equals(text(offer, "type"))) {
            JsonObject previous = null, next = null;
            for (JsonElement l : levels) {
                if (l.getAsJsonObject().get("quantity").getAsLong() <= total) previous = l.getAsJsonObject();
                else if (next == null) next = l.getAsJsonObject();
            }
            long sum = 0;
            for (JsonObject s : scans) {
                if (!s.get("user_code").getAsString().equals(code)) continue;
                JsonObject h = new JsonObject(), p = find("products", "code", s.get("product_code")).deepCopy();
                p.add("scanned_quantity", s.get("quantity"));
                h.addProperty("type", "SCAN");
                h.add("product_scanned", p);
                histo.add(h);
                for (JsonElement l : levels) {
                    long q = l.getAsJsonObject().get("quantity").getAsLong();
                    if (sum < q && q <= sum + s.get("quantity").getAsLong()) {
                        JsonObject reached = new JsonObject();
                        reached.addProperty("type", "LEVEL");
                        reached.add("level", l);
                        histo.add(reached);
                    }
                }
                sum += s.get("quantity").getAsLong();
            }
            long from = previous == null ? 0 : previous.get("quantity").getAsLong();
            v.add("level_previous", previous);
            v.add("level_next", next);
            JsonArray newestFirst = new JsonArray(); // the app reads the history newest first
            for (int i = histo.size(); i-- > 0; ) newestFirst.add(histo.get(i));
            v.add("level_histo", newestFirst);
            v.addProperty("level_quantity_total_scanned", total);
            v.addProperty("level_quantity_before_next", next == null ? 0 : next.get("quantity").getAsLong() - total);
            v.addProperty("level_percent_completion_current", next == null ? 100 : (total - from) * 100 / (next.get("quantity").getAsLong() - from));
        }
        return v;
    }

    JsonObject scan(JsonObject b) {
        String code = text(offer(text(b, "user_code"), null), "user_code");
        JsonObject offer = offer(code, null);
        JsonObject r = gs1(URLDecoder.decode(String.valueOf(text(b, "matrix_content")), StandardCharsets.UTF_8));
        JsonObject product = find("products", "gtin", r.get("gtin")), line = null;
        for (JsonElement l : offer.getAsJsonArray("products")) if (product != null && l.getAsJsonObject().get("code").equals(product.get("code"))) line = l.getAsJsonObject();
        if (line == null) {
            r.addProperty("result_code", product == null ? "I" : "I_OFFER");
            r.add("completion_percentage", offerView(code).get("completion_percentage"));
            return r;
        }
        r.add("product_code", product.get("code"));
        r.add("product_package", product.get("package"));
        JsonObject seen = null;
        long scanned = 0;
        for (JsonObject s : scans) {
            if (s.get("gtin").equals(r.get("gtin")) && s.get("serial_number").equals(r.get("serial_number"))) seen = s;
            if (s.get("user_code").getAsString().equals(code) && s.get("product_code").equals(product.get("code"))) scanned += s.get("quantity").getAsLong();
        }
        if (seen != null || !r.has("serial_number")) {
            r.addProperty("result_code", "I_SCANNED");
            if (seen != null) r.add("scan_date", seen.get("scan_date"));
        } else if (!"LEVEL".equals(text(offer, "type")) && scanned >= line.get("required_quantity").getAsLong()) {
            r.addProperty("result_code", "I_FULL");
        } else {
            JsonObject s = r.deepCopy();
            s.addProperty("user_code", code);
            s.add("quantity", product.get("quantity"));
            s.addProperty("scan_date", now());
            copy(b, s, "latitude", "longitude");
            scans.add(s);
            scanned += product.get("quantity").getAsLong();
            r.addProperty("result_code", "V");
            r.add("scan_date", s.get("scan_date"));
        }
        r.addProperty("scanned_quantity", scanned);
        r.add("completion_percentage", offerView(code).get("completion_percentage"));
        return r;
    }

    /** A plain product check (ProductVerifierDTO): V for a known product, S for a serial seen before, I else. */
    JsonObject verify(String content) {
        JsonObject r = gs1(String.valueOf(content));
        boolean seen = !r.has("serial_number");
        for (JsonObject s : checks) seen |= s.get("gtin").equals(r.get("gtin")) && s.get("serial_number").equals(r.get("serial_number"));
        for (JsonObject s : scans) seen |= s.get("gtin").equals(r.get("gtin")) && s.get("serial_number").equals(r.get("serial_number"));
        if (find("products", "gtin", r.get("gtin")) == null) r.addProperty("result_code", "I");
        else if (seen) r.addProperty("result_code", "S");
        else {
            checks.add(r.deepCopy());
            r.addProperty("result_code", "V");
        }
        return r;
    }

    /** Reads a GS1 data matrix: (01) GTIN, (10) batch, (11) manufacture date, (21) serial number. */
    static JsonObject gs1(String raw) {
        JsonObject r = new JsonObject();
        String s = raw.replaceFirst("^\\][A-Za-z]\\d", "").replaceAll("\\((\\d\\d)\\)", "\u001d$1").replace('_', '\u001d'); // the app sends its group separators as "_"
        int i = 0;
        while (i + 2 <= s.length()) {
            if (s.charAt(i) == '\u001d') { i++; continue; }
            String ai = s.substring(i, i + 2);
            i += 2;
            int separator = s.indexOf('\u001d', i);
            // Only 01 (14 characters) and 11 to 17 (6 digits) are read at a fixed length. Any
            // other identifier runs to the next separator or the end, though GS1 also fixes the
            // length of others, such as 00 (18 digits) and 20 (2 digits).
            int end = ai.equals("01") ? i + 14 : ai.matches("1[1-7]") ? i + 6 : separator < 0 ? s.length() : separator;
            if (end > s.length()) break;
            String value = s.substring(i, end);
            i = end;
            // For (11), the year always gets 20 in front and a day of 00 is kept as day 00. GS1
            // instead places YY in a window round the current year and uses 00 for a date known
            // only to the month.
            if (ai.equals("01")) r.addProperty("gtin", value);
            else if (ai.equals("10")) r.addProperty("batch", value);
            else if (ai.equals("21")) r.addProperty("serial_number", value);
            else if (ai.equals("11")) r.addProperty("manufacture_date", "20" + value.substring(0, 2) + "-" + value.substring(2, 4) + "-" + value.substring(4, 6) + "T00:00:00");
        }
        return r;
    }

    // ---- weekly courses ----

    /** This week's program of each course the user follows (CourseWeeklyDTO), with what the user observed this week. */
    JsonArray weeklyCourses(JsonObject u) {
        Calendar monday = Calendar.getInstance();
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        for (int f : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) monday.set(f, 0);
        if (monday.after(Calendar.getInstance())) monday.add(Calendar.DAY_OF_YEAR, -7);
        String from = format(monday.getTime());
        int week = monday.get(Calendar.WEEK_OF_YEAR);
        monday.add(Calendar.DAY_OF_YEAR, 7);
        String to = format(monday.getTime());
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            JsonObject course = e.getAsJsonObject().deepCopy();
            if (!text(course, "country_code").equals(text(u, "country_code")) || !u.getAsJsonArray("crops_courses").contains(course.get("crop_code"))) continue;
            course.remove("country_code");
            JsonArray programs = course.getAsJsonArray("programs"), contents = new JsonArray();
            JsonObject current = programs.get(week % programs.size()).getAsJsonObject();
            for (JsonElement program : programs) program.getAsJsonObject().addProperty("is_current_program_for_user", program == current);
            long score = 0, todo = 0;
            for (JsonElement c : current.getAsJsonArray("contents")) {
                JsonObject content = c.getAsJsonObject(), done = new JsonObject();
                long quantity = 0;
                for (JsonObject o : observations)
                    if (!o.has("deleted") && o.get("user_id").equals(u.get("id")) && course.get("crop_code").equals(o.get("crop_code"))
                            && content.get("pest_code").equals(o.get("pest_code")) && from.compareTo(text(o, "observation_date")) <= 0 && to.compareTo(text(o, "observation_date")) > 0) quantity++;
                if (quantity >= content.get("quantity_goal").getAsLong()) score += content.get("score_goal").getAsLong();
                else todo++;
                done.add("content", content);
                done.addProperty("quantity", quantity);
                contents.add(done);
            }
            JsonObject w = new JsonObject();
            w.add("course", course);
            w.addProperty("creation_date", from);
            w.addProperty("expiration_date", to);
            w.addProperty("score_on_program", score);
            w.addProperty("nb_todo", todo);
            w.add("contents", contents);
            out.add(w);
        }
        return out;
    }

    // ---- helpers ----

    /** A user whose token is the Authorization header. */
    JsonObject user(long id, String auth) {
        JsonObject u = known(id);
        if (auth == null || !auth.equals(text(u, "token_auth"))) throw new Status(401);
        if (u.get("is_disabled").getAsBoolean()) throw new Status(403);
        return u;
    }

    JsonObject known(long id) {
        if (!users.containsKey(id)) throw new Status(404);
        return users.get(id);
    }

    JsonObject byEmail(String email) {
        for (JsonObject u : users.values()) if (email != null && email.equalsIgnoreCase(text(u, "email"))) return u;
        return null;
    }

    void mail(JsonObject to, String subject, String body) {
        JsonObject m = new JsonObject();
        m.add("to", to.get("email"));
        m.addProperty("subject", subject);
        m.addProperty("body", body);
        mails.add(m);
    }

    static JsonArray keep(List<JsonObject> store, JsonObject b) {
        store.add(b);
        return new JsonArray();
    }

    static long number(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) throw new Status(400);
        return o.get(key).getAsLong();
    }

    static String text(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k)) to.add(k, from.get(k));
    }

    static JsonArray list(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static String now() {
        return format(new Date());
    }

    static String format(Date d) {
        return new SimpleDateFormat(DATE).format(d);
    }

    /** A date the app sent, in the pattern it reads back (yyyy-MM-dd'T'HH:mm:ss, no zone). */
    static String date(String sent) {
        if (sent == null) return null;
        if (sent.matches("\\d+")) return format(new Date(Long.parseLong(sent)));
        String d = sent.replace(' ', 'T');
        return d.length() > 19 ? d.substring(0, 19) : d;
    }

    /** Kilometres between a row's (prefix)latitude/(prefix)longitude and a point. */
    static double distance(JsonObject o, String prefix, double lat, double lng) {
        if (!o.has(prefix + "latitude") || o.get(prefix + "latitude").isJsonNull()) return Double.MAX_VALUE;
        double la = Math.toRadians(o.get(prefix + "latitude").getAsDouble()), lo = Math.toRadians(o.get(prefix + "longitude").getAsDouble());
        double h = Math.pow(Math.sin((Math.toRadians(lat) - la) / 2), 2)
                + Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin((Math.toRadians(lng) - lo) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
