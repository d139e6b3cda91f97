package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.BackendServer.Fail;
import standin.backend.BackendServer.Reply;
import standin.backend.BackendServer.Req;

/**
 * The stand-in's state (in memory, seeded from seed.json) and its endpoints. Keys starting with '_' are kept
 * here and never sent.
 */
final class Backend {

    static final String CLIENT_ID = "fantv-android";
    static final String CLIENT_SECRET = "fantv-android-secret";
    static final long EXPIRES_IN = 2592000;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> apps = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> contents = new LinkedHashMap<>();
    private final Map<String, JsonObject> containers = new LinkedHashMap<>();
    private final Map<String, JsonObject> boards = new LinkedHashMap<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, JsonObject> invitations = new LinkedHashMap<>();
    private final Map<String, JsonObject> weather = new LinkedHashMap<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> vouchers = new ArrayList<>();
    private final List<JsonObject> infoviews = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    /** access token or refresh token → token record {access, refresh, user, expires}. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, JsonObject> refreshes = new HashMap<>();
    /** identity ("u{id}" or "v{virtual_user_key}") → its marks (likes, follows, votes, subscriptions, ...). */
    private final Map<String, Map<String, String>> marks = new HashMap<>();
    private final Map<String, Integer> points = new HashMap<>();
    /** virtual_user_key → the account ("u{id}") it logged in to; a points code names its owner by this key. */
    private final Map<String, String> vukOwners = new HashMap<>();
    private final Map<String, Map<String, Boolean>> pushkeys = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> uploadTypes = new HashMap<>();
    private int nextId = 1000;

    Backend(String base) {
        this.base = base;
        JsonObject seed;
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            seed = JsonParser.parseString(text.replace("${base}", base)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        index(seed, "apps", "id", apps);
        index(seed, "users", "id", users);
        index(seed, "contents", "id", contents);
        index(seed, "containers", "id", containers);
        index(seed, "boards", "id", boards);
        index(seed, "channels", "channel", channels);
        index(seed, "invitations", "key", invitations);
        index(seed, "weather", "name", weather);
        for (String list : new String[]{"posts", "messages", "vouchers", "infoview", "orders"}) {
            List<JsonObject> into = list.equals("posts") ? posts : list.equals("messages") ? messages
                    : list.equals("vouchers") ? vouchers : list.equals("orders") ? orders : infoviews;
            for (JsonElement e : seed.getAsJsonArray(list)) {
                into.add(e.getAsJsonObject());
            }
        }
        for (JsonObject p : posts) {
            nextId = Math.max(nextId, p.get("id").getAsInt() + 1);
        }
        // The live chats' database holds each group-chat channel's newest message, as it was written
        // there when posted.
        for (JsonObject ch : channels.values()) {
            if ("G".equals(str(ch, "type"))) {
                liveChat(ch).removeValue();
            }
        }
        for (JsonObject m : messages) {
            toLiveChat(channels.get(str(m, "channel")), m);
        }
    }

    /** The path in the Realtime Database where the app's group chat listens to a channel. */
    private static com.google.firebase.database.DatabaseReference liveChat(JsonObject ch) {
        return com.google.firebase.database.FirebaseDatabase.getInstance().getReference("messages/" + str(ch, "channel"));
    }

    /**
     * A new message of a group-chat channel goes into the database too, in place of the ones before it:
     * the chat shows the pulled history but its newest message, then what the database holds and adds.
     */
    private void toLiveChat(JsonObject ch, JsonObject m) {
        if (ch != null && "G".equals(str(ch, "type")) && empty(str(m, "parentid"))) {
            liveChat(ch).removeValue();
            liveChat(ch).child(str(m, "messagekey")).setValue(messageView(m, null));
        }
    }

    private static void index(JsonObject seed, String list, String key, Map<String, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            into.put(o.get(key).getAsString().toLowerCase(Locale.ROOT), o);
        }
    }

    Reply handle(Req q) {
        if (q.host.startsWith("click.")) {
            return ok(click(q));
        }
        if (q.host.startsWith("avatars.")) {
            JsonObject user = users.get(q.path.replaceAll("\\..*", ""));
            String photo = user == null ? "" : str(user, "_photo");
            return uploads.containsKey(photo) ? new Reply(200, uploads.get(photo), uploadTypes.get(photo))
                    : new Reply(200, Media.png("avatar" + q.path, 96, 96), "image/png");
        }
        if (q.host.startsWith("cdn-apps.") || q.is("GET media/*")) {
            return media(q);
        }
        if (q.is("GET uploads/*")) {
            String id = q.seg(1);
            if (!uploads.containsKey(id)) {
                throw notFound();
            }
            return new Reply(200, uploads.get(id), uploadTypes.get(id));
        }
        if (q.is("GET pages/*")) {
            return new Reply(200, page(content(q.seg(1))).getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
        }
        if (q.is("GET maps/api/directions/json")) {
            return ok(directions(q));
        }
        return ok(api(q));
    }

    private String api(Req q) {
        // Start and account
        if (q.is("POST oauth/token")) return token(q);
        if (q.is("POST oauth/register")) return register(q);
        if (q.is("POST oauth/registerByExternalOAuth")) return external(q);
        if (q.is("GET app/*")) return settings(q);
        if (q.is("GET me")) return me(q);
        if (q.is("PUT me/field")) return meField(q);
        if (q.is("POST me/photo")) return mePhoto(q);
        if (q.is("DELETE me")) return deleteMe(q);
        if (q.is("GET pushkeys/statuses")) return GSON.toJson(pushkeysOf(any(q)));
        if (q.is("PUT pushkey/status")) return pushkeyStatus(q);
        if (q.is("POST pushkey")) return pushkey(q);
        if (q.is("GET apps")) return apps(q);
        if (q.is("GET resolve")) return resolve(q);
        if (q.is("GET ads/app/*")) return ads(q);
        // Posts, containers, boards
        if (q.is("GET container/*")) return container(q, containerOf(q.seg(1)));
        if (q.is("GET timeline/index.php")) return timeline(q);
        if (q.is("GET post")) return json(postView(post(q.query.get("id")), who(q)));
        if (q.is("POST post")) return createPost(q);
        if (q.is("POST post/like") || q.is("DELETE post/like")) return like(q, "post");
        if (q.is("POST flag")) return flag(q);
        if (q.is("GET flags/index.php")) return imageError(q);
        if (q.is("GET board")) return json(view(board(q.query.get("id"))));
        if (q.is("GET boards/me")) return boardsList(q);
        // Content
        if (q.is("GET content") || q.is("GET content/*")) return content(q);
        if (q.is("GET contents/group") || q.is("GET contents/pool")) return contentGroup(q);
        if (q.is("POST content/like") || q.is("DELETE content/like")) return like(q, "content");
        if (q.is("POST content/follow") || q.is("DELETE content/follow")) return follow(q);
        if (q.is("POST content/participate") || q.is("DELETE content/participate")) return participate(q);
        if (q.is("POST contentgroupitem/vote")) return vote(q);
        // Channels and messages
        if (q.is("GET channel/*")) return channel(q);
        if (q.is("GET channels/*")) return channels(q);
        if (q.is("POST message")) return postMessage(q);
        if (q.is("GET message/*")) return message(q);
        if (q.is("PUT message/status/*")) return closeMessage(q);
        if (q.is("DELETE message")) return deleteMessage(q);
        if (q.is("POST message/upvote") || q.is("POST message/downvote")) return voteMessage(q);
        if (q.is("PUT interaction/pushsub/value")) return pushsub(q);
        // Invitations and subscriptions
        if (q.is("POST invitation/redeem")) return redeemInvitation(q);
        if (q.is("POST invitations/generate")) return generateInvitation(q);
        if (q.is("GET invitations/*")) return invitations(q);
        if (q.is("GET subscriptions/*")) return subscriptions(q);
        if (q.is("DELETE subscription")) return unsubscribe(q);
        if (q.is("POST wizards") || q.is("POST wizards/*")) return createApp(q);
        // Vouchers, points, orders, premium, weather
        if (q.is("GET vouchers/*")) return vouchers(q);
        if (q.is("GET voucher")) return json(voucherView(voucher(q.query.get("key")), who(q)));
        if (q.is("POST voucher/redeem")) return redeemVoucher(q);
        if (q.is("GET points/app") || q.is("POST points/app") || q.is("DELETE points/app")) return points(q);
        if (q.is("POST order")) return order(q);
        if (q.is("GET orders")) return orders(q);
        if (q.is("POST premium")) return premium(q);
        if (q.is("GET weather")) return weather(q);
        throw notFound();
    }

    // ---- Identity and auth ----

    /** The caller: the user of a valid access_token, else the anonymous virtual_user_key, else null. */
    private static final class Who {
        final String key;
        final JsonObject user;

        Who(String key, JsonObject user) {
            this.key = key;
            this.user = user;
        }
    }

    private Who who(Req q) {
        JsonObject user = userOf(q.query.get("access_token"));
        if (user != null) {
            return new Who("u" + str(user, "id"), user);
        }
        String vuk = q.p("virtual_user_key");
        return empty(vuk) || vuk.equals("0") ? null : new Who("v" + vuk, null);
    }

    private Who any(Req q) {
        Who who = who(q);
        if (who == null) {
            throw new Fail(403, "{\"error\":\"INVALID USER\"}");
        }
        return who;
    }

    private Who user(Req q) {
        Who who = who(q);
        if (who == null || who.user == null) {
            throw new Fail(401, err("invalid_token", "access token invalid"));
        }
        return who;
    }

    private JsonObject userOf(String accessToken) {
        JsonObject t = empty(accessToken) ? null : tokens.get(accessToken);
        if (t == null || t.get("expires").getAsLong() < System.currentTimeMillis()) {
            return null;
        }
        return users.get(str(t, "user"));
    }

    private void checkClient(Req q, boolean secret) {
        if (!CLIENT_ID.equals(q.p("client_id")) || (secret || q.p("client_secret") != null)
                && !CLIENT_SECRET.equals(q.p("client_secret"))) {
            throw new Fail(401, err("invalid_client", "The client credentials are invalid"));
        }
    }

    private String token(Req q) {
        checkClient(q, false);
        String grant = q.p("grant_type");
        if ("password".equals(grant)) {
            if (empty(q.p("username")) || empty(q.p("password"))) {
                throw new Fail(400, err("invalid_request", "username and password are required"));
            }
            JsonObject user = byField("username", q.p("username"));
            if (user == null || !q.p("password").equals(str(user, "_password"))) {
                throw new Fail(400, err("invalid_grant", "The user credentials were incorrect."));
            }
            link(q, user);
            return issue(user);
        }
        if ("refresh_token".equals(grant)) {
            JsonObject old = empty(q.p("refresh_token")) ? null : refreshes.remove(q.p("refresh_token"));
            if (old == null || !users.containsKey(str(old, "user"))) {
                throw new Fail(400, err("invalid_grant", "Invalid refresh token"));
            }
            tokens.remove(str(old, "access"));
            return issue(users.get(str(old, "user")));
        }
        throw new Fail(400, err("unsupported_grant_type", "Unsupported grant type: " + grant));
    }

    private String register(Req q) {
        checkClient(q, true);
        JsonObject errors = new JsonObject();
        String screenname = q.p("screenname"), username = q.p("username"), password = q.p("password");
        // The texts are the ones that SessionManager.registerUser turns into its own messages.
        if (empty(screenname) || screenname.length() < 5) {
            addError(errors, "screenname", empty(screenname) ? "No screenname given" : "Username should be at least 5 chars long");
        } else if (byField("screenname", screenname) != null) {
            addError(errors, "screenname", "Username is already taken");
        }
        if (empty(username) || !username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            addError(errors, "username", "Invalid email address");
        } else if (byField("username", username) != null) {
            addError(errors, "username", "Email address already exists");
        }
        if (empty(password) || password.length() < 5) {
            addError(errors, "password", empty(password) ? "A password is required" : "Password should be at least 5 chars long");
        }
        if (errors.size() > 0) {
            JsonObject out = new JsonObject();
            out.add("errors", errors);
            throw new Fail(422, json(out));
        }
        JsonObject user = newUser(screenname, username);
        user.addProperty("_password", password);
        for (String k : new String[]{"firstname", "lastname", "gender", "phonenumber"}) {
            user.addProperty(k, q.p(k) == null ? "" : q.p(k));
        }
        link(q, user);
        return issue(user);
    }

    private String external(Req q) {
        String service = q.p("service"), token = q.p("access_token");
        if (!CLIENT_ID.equals(q.p("client_id"))) {
            return err("invalid_client", "The client credentials are invalid");
        }
        if (empty(token) || !("facebook".equals(service) || "google".equals(service))) {
            JsonObject out = JsonParser.parseString(err("invalid_request", "Missing arguments.")).getAsJsonObject();
            JsonObject errors = new JsonObject();
            addError(errors, empty(token) ? "access_token" : "service", "Missing arguments.");
            out.add("errors", errors);
            return json(out);
        }
        JsonObject user = byField("_external", service + ":" + token);
        if (user == null) {
            user = newUser(service + "-user-" + (users.size() + 1), "");
            user.addProperty("_external", service + ":" + token);
        }
        link(q, user);
        return issue(user);
    }

    private JsonObject newUser(String screenname, String username) {
        long id = 1;
        for (String k : users.keySet()) {
            id = Math.max(id, Long.parseLong(k) + 1);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("username", username);
        user.addProperty("email", username);
        user.addProperty("screenname", screenname);
        for (String k : new String[]{"firstname", "lastname", "gender", "locale", "profile_image", "geo_latitude",
                "geo_longitude", "geo_date"}) {
            user.addProperty(k, "");
        }
        users.put(String.valueOf(id), user);
        return user;
    }

    /** The anonymous identity's marks go to the account that it logs in to. */
    private void link(Req q, JsonObject user) {
        String vuk = q.p("virtual_user_key");
        if (!empty(vuk)) vukOwners.put(vuk, "u" + str(user, "id"));
        Map<String, String> anon = empty(vuk) ? null : marks.get("v" + vuk);
        if (anon != null) {
            for (Map.Entry<String, String> e : anon.entrySet()) {
                marksOf("u" + str(user, "id")).putIfAbsent(e.getKey(), e.getValue());
            }
        }
    }

    private String issue(JsonObject user) {
        JsonObject t = new JsonObject();
        t.addProperty("access", hex(20));
        t.addProperty("refresh", hex(20));
        t.addProperty("user", str(user, "id"));
        t.addProperty("expires", System.currentTimeMillis() + EXPIRES_IN * 1000);
        tokens.put(str(t, "access"), t);
        refreshes.put(str(t, "refresh"), t);
        return json(tokenJson(t));
    }

    private static JsonObject tokenJson(JsonObject t) {
        JsonObject out = new JsonObject();
        out.addProperty("access_token", str(t, "access"));
        out.addProperty("expires_in", EXPIRES_IN);
        out.addProperty("token_type", "bearer");
        out.addProperty("refresh_token", str(t, "refresh"));
        return out;
    }

    // ---- Settings, account, push keys ----

    private String settings(Req q) {
        JsonObject app = app(q.seg(1));
        if (!empty(q.query.get("access_token")) && userOf(q.query.get("access_token")) == null) {
            throw new Fail(401, err("invalid_token", "access token invalid"));
        }
        JsonObject out = appView(app, who(q), true);
        // the app's root content (its opening times give the pre-order slots) goes with the settings
        JsonObject root = contents.get(str(app, "rootcontent_id"));
        if (root != null) {
            out.add("rootcontent", view(root));
        }
        String vuk = q.query.get("virtual_user_key");
        out.addProperty("virtual_user_key", empty(vuk) || vuk.equals("0") ? "vuk-" + hex(8) : vuk);
        return json(out);
    }

    private String me(Req q) {
        Who who = user(q);
        JsonObject out = view(who.user);
        if (!"false".equals(q.query.get("return_posts"))) {
            JsonArray mine = new JsonArray();
            for (JsonObject p : posts) {
                if (str(p, "user_id").equals(str(who.user, "id"))) {
                    mine.add(postView(p, who));
                }
            }
            out.add("posts", mine);
        }
        return json(out);
    }

    private String meField(Req q) {
        Who who = user(q);
        boolean changed = false;
        for (String k : new String[]{"firstname", "lastname", "screenname"}) {
            String value = q.body.get(k);
            if (value == null) {
                continue;
            }
            if (k.equals("screenname")) {
                if (!value.matches("[\\p{L}\\p{N}_.\\- ]{3,30}")) {
                    throw new Fail(400, "{\"error\":\"Invalid username\"}");
                }
                JsonObject other = byField("screenname", value);
                if (other != null && other != who.user) {
                    throw new Fail(409, "{\"error\":\"Username allready exists\"}");
                }
            }
            who.user.addProperty(k, value);
            changed = true;
        }
        if (!changed) {
            throw missing();
        }
        JsonObject out = new JsonObject();
        JsonObject fields = new JsonObject();
        for (String k : new String[]{"firstname", "lastname", "screenname"}) {
            fields.addProperty(k, str(who.user, k));
        }
        out.add("user", fields);
        return json(out);
    }

    private String mePhoto(Req q) {
        Who who = user(q);
        String id = store(q, "file");
        if (id == null) {
            throw missing();
        }
        who.user.addProperty("_photo", id);
        who.user.addProperty("profile_image", base + "/uploads/" + id);
        return json(view(who.user));
    }

    private String deleteMe(Req q) {
        Who who = user(q);
        users.remove(str(who.user, "id"));
        tokens.values().removeIf(t -> str(t, "user").equals(str(who.user, "id")));
        refreshes.values().removeIf(t -> str(t, "user").equals(str(who.user, "id")));
        marks.remove(who.key);
        return "{\"status\":\"OK\"}";
    }

    private Map<String, Boolean> pushkeysOf(Who who) {
        Map<String, Boolean> keys = pushkeys.computeIfAbsent(who.key, k -> new LinkedHashMap<>());
        if (who.user != null && !empty(str(who.user, "email"))) {
            keys.putIfAbsent(str(who.user, "email"), false);
        }
        return keys;
    }

    private String pushkeyStatus(Req q) {
        Who who = any(q);
        String key = q.p("push_key");
        if (empty(key) || q.p("status") == null) {
            throw missing();
        }
        boolean on = q.p("status").equals("1") || q.p("status").equals("true");
        pushkeysOf(who).put(key, on);
        return "{\"status\":" + on + "}";
    }

    private String pushkey(Req q) {
        String key = q.p("push_key");
        if (empty(key)) {
            throw missing();
        }
        Who who = who(q);
        pushkeys.computeIfAbsent(who == null ? "app" + q.p("app_id") : who.key, k -> new LinkedHashMap<>()).put(key, true);
        return "{\"status\":true,\"push_key\":" + GSON.toJson(key) + "}";
    }

    // ---- Apps ----

    private JsonObject app(String id) {
        JsonObject app = apps.get(id);
        if (app == null) {
            throw notFound();
        }
        return app;
    }

    private JsonObject appView(JsonObject app, Who who, boolean full) {
        JsonObject out = view(app);
        if (!full) {
            out.remove("settings");
        }
        String uid = who == null || who.user == null ? null : str(who.user, "id");
        if (uid != null && str(app, "_owner").equals(uid)) {
            out.add("scopes", JsonParser.parseString("{\"userlevel\":9,\"R\":true,\"W\":true,\"D\":true,\"M\":true,\"I\":true}"));
        } else if (uid != null && app.has("_inviters") && app.get("_inviters").toString().matches(".*\\b" + uid + "\\b.*")) {
            out.getAsJsonObject("scopes").addProperty("I", true);
        }
        out.addProperty("subscribed", marked(who, "sub:app:" + str(app, "id")));
        return out;
    }

    private String apps(Req q) {
        String parent = q.query.get("parent_app_id"), tag = q.text("tag"), text = q.text("q");
        if ("null".equals(text)) text = null; // an entry without search_query sends q=null
        JsonArray out = new JsonArray();
        for (JsonObject app : apps.values()) {
            boolean tagged = empty(tag) || app.has("_tags") && app.get("_tags").toString().contains("\"" + tag + "\"");
            boolean named = empty(text) || str(app, "display_name").toLowerCase().contains(text.toLowerCase());
            if ((empty(parent) || parent.equals(str(app, "parent_app_id"))) && tagged && named) {
                out.add(appView(app, who(q), false));
            }
        }
        return json(out);
    }

    private String resolve(Req q) {
        // url is sent unencoded: it runs up to the first base option.
        String url = q.rawQuery.replaceFirst("^url=", "").replaceFirst("&(virtual_user_key|version)=.*", "");
        url = BackendServer.decode(url);
        Matcher app = Pattern.compile("/(?:open)?app/(\\d+)").matcher(url);
        Matcher post = Pattern.compile("/post/(\\d+)").matcher(url);
        Matcher content = Pattern.compile("/content/([\\w-]+)").matcher(url);
        JsonObject out = new JsonObject();
        if (post.find()) {
            out.addProperty("type", "post");
            out.add("object", postView(post(post.group(1)), who(q)));
        } else if (content.find()) {
            out.addProperty("type", "content");
            out.add("object", contentView(content(content.group(1)), who(q), 1, null));
        } else if (app.find()) {
            out.addProperty("type", "app");
            out.add("object", appView(app(app.group(1)), who(q), false));
        } else {
            throw notFound();
        }
        return json(out);
    }

    private String ads(Req q) {
        JsonArray list = new JsonArray();
        for (JsonObject ad : infoviews) {
            if (str(ad, "_app_id").equals(q.seg(2))) {
                list.add(view(ad));
            }
        }
        if (list.size() == 0) {
            throw notFound();
        }
        JsonObject out = new JsonObject();
        out.add("infoview", list);
        return json(out);
    }

    private String click(Req q) {
        int count = counters.merge("click:" + q.path, 1, Integer::sum);
        return "{\"adkey\":" + GSON.toJson(q.path) + ",\"count\":" + count + "}";
    }

    private String createApp(Req q) {
        Who who = user(q);
        String name = q.p("display_name");
        if (empty(name)) {
            throw missing();
        }
        JsonObject parent = app(q.p("main_app_id") == null ? "" : q.p("main_app_id"));
        int id = 1000;
        for (String k : apps.keySet()) {
            id = Math.max(id, Integer.parseInt(k) + 1);
        }
        JsonObject app = parent.deepCopy();
        app.addProperty("id", id);
        app.addProperty("display_name", name);
        app.addProperty("parent_app_id", parent.get("id").getAsInt());
        app.addProperty("rootcontent_id", 0);
        app.remove("_tags");
        app.remove("_inviters");
        app.addProperty("_owner", str(who.user, "id"));
        apps.put(String.valueOf(id), app);
        setMark(who, "sub:app:" + id, "1");
        JsonObject out = new JsonObject();
        out.addProperty("type", "app");
        out.add("data", appView(app, who, false));
        return json(out);
    }

    // ---- Containers, posts, boards ----

    private JsonObject containerOf(String id) {
        JsonObject c = containers.get(id);
        if (c == null) {
            throw notFound();
        }
        return c;
    }

    private String container(Req q, JsonObject c) {
        Who who = who(q);
        if (c.has("_restricted") && !marked(who, "sub:container:" + str(c, "id"))) {
            throw new Fail(403, who == null ? "{\"error\":\"INVALID USER\"}" : "{\"error\":\"SUBSCRIPTION REQUIRED\"}");
        }
        List<JsonObject> page = page(q, who, str(c, "id"));
        JsonObject out = view(c);
        out.add("posts", postViews(page, who));
        paging(out, "container/" + str(c, "id") + "?includeposts=1", page, q);
        return json(out);
    }

    /** Up to 10 posts, newest first, older than before or newer than since when given. */
    private List<JsonObject> page(Req q, Who who, String containerId) {
        long before = num(q.query.get("before"), Long.MAX_VALUE), since = num(q.query.get("since"), 0);
        boolean featured = "1".equals(q.query.get("featured"));
        List<JsonObject> page = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0 && page.size() < 10; i--) {
            JsonObject p = posts.get(i);
            long id = p.get("id").getAsLong();
            if ((containerId == null || str(p, "container_id").equals(containerId)) && id < before && id > since
                    && !marked(who, "hide:post:" + id) && (!featured || str(p, "_featured").equals("1"))) {
                page.add(p);
            }
        }
        return page;
    }

    /** Paging URLs: the app keeps the part after "com/" and asks its own host for it. */
    private void paging(JsonObject out, String path, List<JsonObject> page, Req q) {
        String last = page.isEmpty() ? "0" : str(page.get(page.size() - 1), "id");
        String first = page.isEmpty() ? (q.query.get("since") == null ? "0" : q.query.get("since")) : str(page.get(0), "id");
        JsonObject paging = new JsonObject();
        paging.addProperty("before", base + "/paging.com/" + path + "&before=" + last);
        paging.addProperty("since", base + "/paging.com/" + path + "&since=" + first);
        out.add("paging", paging);
        JsonObject status = new JsonObject();
        status.addProperty("container", str(out, "id"));
        status.addProperty("count", page.size());
        out.add("status", status);
        out.add("meta", new JsonObject());
    }

    private String timeline(Req q) {
        Who who = who(q);
        String id = q.query.get("container_id");
        JsonObject out = empty(id) ? new JsonObject() : view(containerOf(id));
        if (empty(id)) {
            out.addProperty("id", "timeline");
            out.addProperty("title", "Timeline");
        }
        List<JsonObject> page = page(q, who, empty(id) ? null : id);
        JsonArray objects = new JsonArray();
        for (JsonObject p : page) {
            JsonObject o = new JsonObject();
            o.addProperty("type", "post");
            o.add("object", postView(p, who));
            objects.add(o);
        }
        out.add("posts", postViews(page, who));
        out.add("objects", objects);
        paging(out, "timeline/index.php?container_id=" + (empty(id) ? "" : id), page, q);
        return json(out);
    }

    private JsonObject post(String id) {
        for (JsonObject p : posts) {
            if (str(p, "id").equals(id)) {
                return p;
            }
        }
        throw notFound();
    }

    private JsonObject postView(JsonObject p, Who who) {
        JsonObject out = view(p);
        out.addProperty("liked", marked(who, "like:post:" + str(p, "id")) ? 1 : 0);
        return out;
    }

    private JsonArray postViews(List<JsonObject> list, Who who) {
        JsonArray out = new JsonArray();
        for (JsonObject p : list) {
            out.add(postView(p, who));
        }
        return out;
    }

    private String createPost(Req q) {
        Who who = user(q);
        if (empty(q.p("container_id"))) {
            throw missing();
        }
        JsonObject c = containerOf(q.p("container_id"));
        String image = store(q, "file"), video = store(q, "videofile");
        int id = nextId++;
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("container_id", str(c, "id"));
        p.addProperty("type", video != null ? "VID" : image != null ? "PIC" : "TXT");
        p.addProperty("description", q.text("description") == null ? "" : q.text("description"));
        p.addProperty("content", image == null ? "" : base + "/uploads/" + image);
        p.addProperty("video", video == null ? "" : base + "/uploads/" + video);
        p.addProperty("ratio", ratio(q, video != null ? "vid_" : "pic_", image));
        String screenname = q.text("screenname");
        p.addProperty("user_screenname", empty(screenname) ? str(who.user, "screenname") : screenname);
        p.addProperty("user_image", str(who.user, "profile_image"));
        p.addProperty("user_id", who.user.get("id").getAsLong());
        p.addProperty("from_display_name", "1".equals(q.p("postasboard")) ? str(c, "title") : str(who.user, "screenname"));
        p.addProperty("created", now());
        p.addProperty("timestamp", System.currentTimeMillis() / 1000);
        p.addProperty("num_likes", 0);
        p.addProperty("num_comments", 0);
        p.addProperty("share_url", base + "/share.app.example/app/" + q.query.get("subapp_id") + "/post/" + id);
        p.addProperty("_featured", "1".equals(q.p("autofeature")) ? "1" : "0");
        p.addProperty("_tag", q.text("tag") == null ? "" : q.text("tag"));
        posts.add(p);
        return "{\"id\":" + id + ",\"status\":\"created\"}";
    }

    private String flag(Req q) {
        Who who = any(q);
        JsonObject report = new JsonObject();
        report.addProperty("by", who.key);
        for (String k : new String[]{"post_id", "object_type", "object_id", "reason", "app_id"}) {
            if (q.p(k) != null) {
                report.addProperty(k, q.p(k));
            }
        }
        if (q.p("post_id") != null) {
            post(q.p("post_id"));
            setMark(who, "hide:post:" + q.p("post_id"), "1");
        } else if ("message".equals(q.p("object_type"))) {
            message(q.p("object_id"));
            setMark(who, "hide:message:" + q.p("object_id"), "1");
        } else {
            throw missing();
        }
        reports.add(report);
        return "{\"status\":\"OK\",\"reports\":" + reports.size() + "}";
    }

    private String imageError(Req q) {
        post(q.query.get("post_id"));
        int count = counters.merge("imageerror:" + q.query.get("post_id"), 1, Integer::sum);
        return "{\"status\":\"OK\",\"count\":" + count + "}";
    }

    private JsonObject board(String id) {
        JsonObject b = boards.get(id == null ? "" : id);
        if (b == null) {
            throw notFound();
        }
        return b;
    }

    private String boardsList(Req q) {
        Who who = user(q);
        JsonArray list = new JsonArray(), appList = new JsonArray();
        for (JsonObject b : boards.values()) {
            if (!"produce".equals(q.query.get("foraction")) || b.getAsJsonObject("scopes").get("produce").getAsBoolean()) {
                list.add(view(b));
            }
        }
        appList.add(appView(app(q.query.get("subapp_id") == null ? "" : q.query.get("subapp_id")), who, false));
        JsonObject out = new JsonObject();
        out.add("boards", list);
        out.add("channels", new JsonArray());
        out.add("apps", appList);
        return json(out);
    }

    // ---- Content ----

    private JsonObject content(String id) {
        JsonObject c = contents.get(id == null ? "" : id);
        if (c == null) {
            throw notFound();
        }
        return c;
    }

    private String content(Req q) {
        boolean a2 = q.path.contains("/");
        JsonObject c = content(a2 ? q.seg(1) : q.query.get("id"));
        Who who = who(q);
        if (a2 && c.has("_restricted") && !marked(who, "sub:content:" + str(c, "id"))) {
            throw new Fail(403, who == null ? "{\"error\":\"INVALID USER\"}" : "{\"error\":\"SUBSCRIPTION REQUIRED\"}");
        }
        return json(contentView(c, who, 2, null));
    }

    private String contentGroup(Req q) {
        String id = q.query.get("parent_id") != null ? q.query.get("parent_id") : q.query.get("id");
        // the product swipe sends "type=null" (a type it never sets): no filter, as for no type
        String type = "null".equals(q.query.get("type")) ? null : q.query.get("type");
        return json(contentView(content(id), who(q), 2, type));
    }

    /** The content for the caller, with its children as subcontent (depth levels, the first filtered by type). */
    private JsonObject contentView(JsonObject c, Who who, int depth, String type) {
        JsonObject out = view(c);
        String id = str(c, "id");
        out.addProperty("liked", marked(who, "like:content:" + id) ? 1 : 0);
        out.addProperty("following", marked(who, "follow:content:" + id));
        out.addProperty("participated", marked(who, "participate:content:" + id) ? 1 : 0);
        if (out.has("voting")) {
            out.getAsJsonObject("voting").addProperty("voted", marked(who, "vote:item:" + str(c.getAsJsonObject("voting"), "id")) ? 1 : 0);
        }
        if (depth > 0) {
            JsonArray sub = new JsonArray();
            for (JsonObject child : contents.values()) {
                if (id.equals(str(child, "parent_id")) && (empty(type) || type.equals(str(child, "type")))) {
                    sub.add(contentView(child, who, depth - 1, null));
                }
            }
            out.add("subcontent", sub);
        }
        return out;
    }

    /** A web page of the content (for link and web-view entries). */
    private String page(JsonObject c) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(str(c, "title"))).append("</title></head><body><h1>").append(escape(str(c, "title")))
                .append("</h1><img src=\"").append(str(c, "image")).append("\" width=\"100%\">");
        String text = str(c, "content");
        html.append(text.startsWith("http") ? "" : text).append("<ul>");
        for (JsonObject child : contents.values()) {
            if (str(c, "id").equals(str(child, "parent_id"))) {
                html.append("<li><a href=\"").append(base).append("/pages/").append(str(child, "id")).append("\">")
                        .append(escape(str(child, "title"))).append("</a></li>");
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String like(Req q, String type) {
        Who who = user(q);
        String id = q.query.get("id");
        JsonObject o = type.equals("post") ? post(id) : content(id);
        boolean on = q.method.equals("POST");
        if (marked(who, "like:" + type + ":" + id) != on) {
            setMark(who, "like:" + type + ":" + id, on ? "1" : null);
            o.addProperty("num_likes", o.get("num_likes").getAsInt() + (on ? 1 : -1));
        }
        return interaction(id, type, on ? "like" : "dislike", o.get("num_likes").getAsInt());
    }

    private String follow(Req q) {
        Who who = user(q);
        String id = q.query.get("id");
        boolean on = q.method.equals("POST");
        JsonObject c = content(id);
        if (marked(who, "follow:content:" + id) != on) {
            setMark(who, "follow:content:" + id, on ? "1" : null);
            c.addProperty("num_follows", c.get("num_follows").getAsInt() + (on ? 1 : -1));
        }
        return interaction(id, "content", on ? "follow" : "unfollow", c.get("num_follows").getAsInt());
    }

    private String participate(Req q) {
        Who who = user(q);
        String id = q.query.get("id");
        content(id);
        setMark(who, "participate:content:" + id, q.method.equals("POST") ? "1" : null);
        return interaction(id, "content", q.method.equals("POST") ? "participate" : "leave", countMarks("participate:content:" + id));
    }

    private String vote(Req q) {
        Who who = user(q);
        String id = q.query.get("id");
        for (JsonObject c : contents.values()) {
            JsonObject voting = c.getAsJsonObject("voting");
            if (voting != null && str(voting, "id").equals(id)) {
                if (marked(who, "vote:item:" + id)) {
                    throw new Fail(409, "{\"error\":\"Allready voted\"}");
                }
                setMark(who, "vote:item:" + id, "1");
                voting.addProperty("count", voting.get("count").getAsInt() + 1);
                return interaction(id, "contentgroupitem", "vote", voting.get("count").getAsInt());
            }
        }
        throw notFound();
    }

    private static String interaction(String id, String type, String action, int count) {
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("type", type);
        out.addProperty("action", action);
        out.addProperty("text_response", "");
        out.addProperty("count", count);
        return json(out);
    }

    // ---- Channels and messages ----

    private JsonObject channelOf(String id, Who who) {
        JsonObject ch = channels.get(id == null ? "" : id.toLowerCase(Locale.ROOT));
        if (ch == null) {
            throw notFound();
        }
        if (ch.has("_restricted") && !marked(who, "sub:channel:" + str(ch, "channel"))) {
            throw new Fail(403, who == null ? "{\"error\":\"INVALID USER\"}" : "{\"error\":\"SUBSCRIPTION REQUIRED\"}");
        }
        return ch;
    }

    private JsonObject channelView(JsonObject ch, Who who, boolean withMessages, boolean onlyMine) {
        JsonObject out = view(ch);
        String value = who == null ? null : marksOf(who.key).get("push:channel:" + str(ch, "channel"));
        if (value != null) {
            out.addProperty("notificationstatus", Integer.parseInt(value));
        }
        out.getAsJsonObject("scopes").addProperty("W", who != null);
        if (withMessages) {
            JsonArray list = new JsonArray();
            // A group chat lists them oldest first (its newest at the end), the other channels newest first.
            boolean chat = "G".equals(str(ch, "type"));
            for (int i = messages.size() - 1; i >= 0; i--) {
                JsonObject m = messages.get(chat ? messages.size() - 1 - i : i);
                if (str(m, "channel").equals(str(ch, "channel")) && empty(str(m, "parentid"))
                        && !marked(who, "hide:message:" + str(m, "messagekey"))
                        && (!onlyMine || who != null && who.key.equals(str(m, "_author")))) {
                    list.add(messageView(m, who));
                }
            }
            out.add("messages", list);
        }
        return out;
    }

    private String channel(Req q) {
        Who who = who(q);
        JsonObject ch = channelOf(q.seg(1), who);
        return json(channelView(ch, who, "true".equals(q.query.get("includemessages")), "1".equals(q.query.get("userrelated"))));
    }

    private String channels(Req q) {
        Who who = who(q);
        String parent = q.query.get("parent_channel");
        JsonArray out = new JsonArray();
        for (JsonObject ch : channels.values()) {
            if (str(ch, "app_id").equals(q.seg(1)) && (empty(parent) || parent.equals(str(ch, "parentchannelid")))) {
                out.add(channelView(ch, who, false, false));
            }
        }
        return json(out);
    }

    private JsonObject message(String key) {
        for (JsonObject m : messages) {
            if (str(m, "messagekey").equals(key)) {
                return m;
            }
        }
        throw notFound();
    }

    private JsonObject messageView(JsonObject m, Who who) {
        JsonObject out = view(m);
        boolean owned = who != null && who.key.equals(str(m, "_author"));
        out.addProperty("owned", owned);
        String vote = who == null ? null : marksOf(who.key).get("vote:message:" + str(m, "messagekey"));
        out.addProperty("vote", vote == null ? 0 : Integer.parseInt(vote));
        int replies = 0;
        for (JsonObject r : messages) {
            replies += str(r, "parentid").equals(str(m, "messagekey")) ? 1 : 0;
        }
        out.addProperty("replies", replies);
        JsonObject scopes = new JsonObject();
        scopes.addProperty("userlevel", 0);
        scopes.addProperty("R", true);
        scopes.addProperty("W", who != null && m.get("status").getAsInt() != 80);
        scopes.addProperty("D", owned);
        scopes.addProperty("M", false);
        scopes.addProperty("I", false);
        out.add("scopes", scopes);
        return out;
    }

    private String postMessage(Req q) {
        Who who = any(q);
        JsonObject ch = channelOf(q.p("channel"), who);
        String text = q.p("message") == null ? "" : q.p("message").trim();
        String image = store(q, "file");
        if (text.isEmpty() && image == null) {
            throw missing();
        }
        String parent = q.p("messagekey") == null ? "" : q.p("messagekey");
        if (!parent.isEmpty() && message(parent).get("status").getAsInt() == 80) {
            throw new Fail(403, "{\"error\":\"Message closed\"}");
        }
        for (JsonObject m : messages) {
            if (image == null && who.key.equals(str(m, "_author")) && str(m, "channel").equals(str(ch, "channel"))
                    && str(m, "parentid").equals(parent) && str(m, "message").equals(text)) {
                throw new Fail(400, "{\"error\":\"Duplicate Message\"}");
            }
        }
        int id = nextId++;
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(id));
        m.addProperty("app_id", q.p("app_id") == null ? str(ch, "app_id") : q.p("app_id"));
        m.addProperty("channel", str(ch, "channel"));
        m.addProperty("channel_type", str(ch, "type"));
        m.addProperty("messagekey", "m" + id + hex(3));
        m.addProperty("parentid", parent);
        m.addProperty("message", text);
        m.addProperty("type", image == null ? "TXT" : "PIC");
        m.addProperty("media", image == null ? "" : base + "/uploads/" + image);
        m.addProperty("mediaratio", ratio(q, "pic_", image));
        String color = q.p("color");
        m.addProperty("color", empty(color) ? ch.getAsJsonArray("colors").get(0).getAsString() : color);
        m.addProperty("language", q.p("language") == null ? "" : q.p("language"));
        m.addProperty("created", now());
        m.addProperty("timestamp", System.currentTimeMillis() / 1000);
        m.addProperty("TTL", "");
        m.addProperty("distance", "");
        m.addProperty("status", 0);
        m.addProperty("score", 0);
        m.addProperty("user_id_from", who.user == null ? 0 : who.user.get("id").getAsLong());
        m.addProperty("anonuid", who.key.hashCode() & 0xffff);
        m.addProperty("user_from_screenname", who.user == null ? "Anonymous" : str(who.user, "screenname"));
        m.addProperty("user_from_image", who.user == null ? "" : str(who.user, "profile_image"));
        m.addProperty("votingenabled", ch.getAsJsonObject("settings").getAsJsonObject("general").get("votingenabled").getAsInt() == 1);
        m.addProperty("_author", who.key);
        messages.add(m);
        toLiveChat(ch, m);
        return json(messageView(m, who));
    }

    private String message(Req q) {
        Who who = who(q);
        JsonObject m = message(q.seg(1));
        channelOf(str(m, "channel"), who);
        JsonArray replies = new JsonArray();
        for (JsonObject r : messages) {
            if (str(r, "parentid").equals(str(m, "messagekey")) && !marked(who, "hide:message:" + str(r, "messagekey"))) {
                replies.add(messageView(r, who));
            }
        }
        JsonObject out = new JsonObject();
        out.add("message", messageView(m, who));
        out.add("replies", replies);
        return json(out);
    }

    private JsonObject ownMessage(Req q, String key) {
        Who who = any(q);
        JsonObject m = message(key);
        if (!who.key.equals(str(m, "_author"))) {
            throw new Fail(403, "{\"error\":\"Not allowed\"}");
        }
        return m;
    }

    private String closeMessage(Req q) {
        JsonObject m = ownMessage(q, q.seg(2));
        m.addProperty("status", (int) num(q.query.get("status"), 80));
        return "{\"messagekey\":" + GSON.toJson(str(m, "messagekey")) + ",\"status\":" + m.get("status") + "}";
    }

    private String deleteMessage(Req q) {
        String key = q.query.get("messagekey");
        ownMessage(q, key);
        messages.removeIf(m -> str(m, "messagekey").equals(key) || str(m, "parentid").equals(key));
        return "{\"status\":\"OK\"}";
    }

    private String voteMessage(Req q) {
        Who who = user(q);
        String key = q.p("id") != null ? q.p("id") : q.query.get("object_id");
        JsonObject m = message(key);
        int vote = q.path.endsWith("upvote") ? 1 : -1;
        String old = marksOf(who.key).get("vote:message:" + key);
        int before = old == null ? 0 : Integer.parseInt(old);
        setMark(who, "vote:message:" + key, String.valueOf(vote));
        m.addProperty("score", m.get("score").getAsInt() + vote - before);
        return interaction(key, "message", vote > 0 ? "upvote" : "downvote", m.get("score").getAsInt());
    }

    private String pushsub(Req q) {
        Who who = any(q);
        String id = q.query.get("object_id");
        int value = (int) num(q.query.get("value"), -1);
        if (!"channel".equals(q.query.get("object")) || value < 0 || value > 2) {
            throw missing();
        }
        channelOf(id, who);
        setMark(who, "push:channel:" + id, String.valueOf(value));
        return interaction(id, "pushsub", "value", value);
    }

    // ---- Invitations and subscriptions ----

    private String redeemInvitation(Req q) {
        String key = q.p("key");
        if (empty(key) || empty(q.p("app_id"))) {
            throw new Fail(400, "{\"error\":\"Missing arguments.\"}");
        }
        JsonObject inv = invitations.get(key.toLowerCase(Locale.ROOT));
        Who who = who(q);
        String type = inv == null ? "" : str(inv, "type");
        if (inv == null || inv.has("_used") || marked(who, "invitation:" + key)) {
            throw new Fail(404, "{\"error\":\"Key invalid or allready used.\"}");
        }
        if (who == null && !type.equals("session")) {
            throw new Fail(403, "{\"error\":\"INVALID USER\"}");
        }
        String id = str(inv, "object_id");
        JsonObject data = new JsonObject();
        if (type.equals("app")) {
            setMark(who, "sub:app:" + id, "1");
            data = appView(app(id), who, false);
        } else if (type.equals("channel") || type.equals("container")) {
            setMark(who, "sub:" + type + ":" + id, "1");
            data.addProperty("id", id);
        } else if (type.equals("board")) {
            data.addProperty("id", board(id).get("id").getAsInt());
        } else if (type.equals("content")) {
            setMark(who, "sub:content:" + id, "1");
            data.addProperty("id", id);
            data.addProperty("newitems", contentView(content(id), who, 1, null).getAsJsonArray("subcontent").size());
        } else if (type.equals("vouchergroup")) {
            int added = 0;
            for (JsonObject v : vouchers) {
                added += id.equals(str(v, "_group")) ? 1 : 0;
            }
            setMark(who, "group:" + id, "1");
            data.addProperty("newitems", added);
        } else if (type.equals("session")) {
            JsonObject user = users.get(id);
            if (user == null) {
                throw new Fail(404, "{\"error\":\"Key invalid or allready used.\"}");
            }
            data = JsonParser.parseString(issue(user)).getAsJsonObject();
        }
        if (inv.has("_single_use")) {
            inv.addProperty("_used", true);
        }
        if (who != null) {
            setMark(who, "invitation:" + key, "1");
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        out.add("data", data);
        return json(out);
    }

    private String generateInvitation(Req q) {
        Who who = who(q);
        if (who == null || who.user == null) {
            throw new Fail(403, "{\"error\":\"Login required\"}");
        }
        if (!"app".equals(q.p("object"))) {
            throw new Fail(403, "{\"error\":\"Only apps can be shared\"}");
        }
        JsonObject app = appView(app(q.p("object_id") == null ? "" : q.p("object_id")), who, true);
        if (!app.getAsJsonObject("scopes").get("I").getAsBoolean()) {
            throw new Fail(403, "{\"error\":\"Not allowed to invite\"}");
        }
        String key = hex(5).toUpperCase(Locale.ROOT);
        JsonObject inv = new JsonObject();
        inv.addProperty("key", key);
        inv.addProperty("type", "app");
        inv.addProperty("object_id", str(app, "id"));
        inv.addProperty("_by", who.key);
        invitations.put(key.toLowerCase(Locale.ROOT), inv);
        return "{\"key\":\"" + key + "\",\"linkprefix\":\"" + base + "/\"}";
    }

    private String invitations(Req q) {
        Who who = who(q);
        String type = q.query.get("type");
        JsonArray appList = new JsonArray(), channelList = new JsonArray();
        for (JsonObject inv : invitations.values()) {
            String t = str(inv, "type");
            if (inv.has("_used") || inv.has("_by") || !empty(type) && !type.equals(t)) {
                continue;
            }
            JsonObject o;
            if (t.equals("app") && apps.containsKey(str(inv, "object_id"))) {
                o = appView(apps.get(str(inv, "object_id")), who, false);
                appList.add(o);
            } else if (t.equals("channel") && channels.containsKey(str(inv, "object_id"))) {
                o = view(channels.get(str(inv, "object_id")));
                o.addProperty("subscribed", marked(who, "sub:channel:" + str(inv, "object_id")));
                channelList.add(o);
            } else {
                continue;
            }
            o.addProperty("invitationcode", str(inv, "key"));
        }
        JsonObject out = new JsonObject();
        out.add("apps", appList);
        out.add("channels", channelList);
        return json(out);
    }

    private String subscriptions(Req q) {
        Who who = any(q);
        String type = q.query.get("type");
        JsonArray appList = new JsonArray(), channelList = new JsonArray(), containerList = new JsonArray();
        for (String mark : marksOf(who.key).keySet()) {
            String[] m = mark.split(":", 3);
            if (!m[0].equals("sub") || !empty(type) && !type.equals(m[1])) {
                continue;
            }
            if (m[1].equals("app") && apps.containsKey(m[2])) {
                appList.add(appView(apps.get(m[2]), who, false));
            } else if (m[1].equals("channel") && channels.containsKey(m[2])) {
                channelList.add(view(channels.get(m[2])));
            } else if (m[1].equals("container") && containers.containsKey(m[2])) {
                containerList.add(view(containers.get(m[2])));
            }
        }
        JsonObject out = new JsonObject();
        out.add("apps", appList);
        out.add("channels", channelList);
        out.add("containers", containerList);
        return json(out);
    }

    private String unsubscribe(Req q) {
        Who who = any(q);
        String object = q.query.get("object"), id = q.query.get("object_id");
        if (empty(object) || empty(id)) {
            throw missing();
        }
        if (!marked(who, "sub:" + object + ":" + id)) {
            throw notFound();
        }
        setMark(who, "sub:" + object + ":" + id, null);
        return "{\"status\":\"OK\"}";
    }

    // ---- Vouchers, points, orders, premium ----

    private JsonObject voucher(String key) {
        for (JsonObject v : vouchers) {
            if (str(v, "publicid").equals(key) || str(v, "code").equals(key)) {
                return v;
            }
        }
        throw new Fail(404, "{\"error\":\"Key invalid.\"}");
    }

    private JsonObject voucherView(JsonObject v, Who who) {
        JsonObject out = view(v);
        out.addProperty("redeemed", marked(owner(v, who), "redeemed:" + str(v, "publicid")));
        return out;
    }

    /** A voucher of one user (user_id) belongs to that user, whoever shows or redeems it; any other to the caller. */
    private Who owner(JsonObject v, Who who) {
        JsonObject user = users.get(str(v, "user_id"));
        return user == null ? who : new Who("u" + str(user, "id"), user);
    }

    private String vouchers(Req q) {
        Who who = who(q);
        JsonArray list = new JsonArray();
        for (JsonObject v : vouchers) {
            if (str(v, "app_id").equals(q.seg(1)) && (!v.has("_group") || marked(who, "group:" + str(v, "_group")))
                    && (owner(v, null) == null || who != null && owner(v, null).key.equals(who.key))) {
                list.add(voucherView(v, who));
            }
        }
        JsonObject out = new JsonObject();
        out.add("vouchers", list);
        return json(out);
    }

    private String redeemVoucher(Req q) {
        if (empty(q.p("key"))) {
            throw missing();
        }
        JsonObject v = voucher(q.p("key"));
        Who who = who(q);
        if (who == null || v.get("loginrequired").getAsBoolean() && who.user == null) {
            throw new Fail(401, err("invalid_token", "access token invalid"));
        }
        if (marked(owner(v, who), "redeemed:" + str(v, "publicid"))) {
            throw new Fail(409, "{\"error\":\"Allready redeemed\"}");
        }
        // The owner of one user's voucher only shows its code; another user (the shop scanning it) redeems it.
        if (owner(v, null) == null || !owner(v, null).key.equals(who.key)) {
            setMark(owner(v, who), "redeemed:" + str(v, "publicid"), now());
        }
        return json(voucherView(v, who));
    }

    private String points(Req q) {
        String token = q.p("target_access_token"), vuk = q.p("target_virtual_user_key");
        JsonObject targetUser = userOf(token);
        Who who = who(q);
        String target = targetUser != null ? "u" + str(targetUser, "id") : !empty(vuk) ? vukOwners.getOrDefault(vuk, "v" + vuk) : who == null ? null : who.key;
        if (target == null) {
            throw missing();
        }
        int balance = points.getOrDefault(target, 0), interaction = 0;
        String contentId = q.p("content_id");
        if (!q.method.equals("GET")) {
            user(q);
        }
        if (q.method.equals("POST")) {
            JsonObject reward = content(contentId).getAsJsonObject("points");
            interaction = reward == null ? 0 : reward.get("interaction").getAsInt();
            if (interaction <= 0) {
                throw new Fail(400, "{\"error\":\"No points for this content\"}");
            }
            balance += interaction;
        } else if (q.method.equals("DELETE")) {
            if (balance <= 0) {
                throw new Fail(409, "{\"error\":\"Not enough points\"}");
            }
            interaction = balance;
            balance = 0;
        }
        points.put(target, balance);
        JsonObject p = new JsonObject();
        p.addProperty("app", balance);
        p.addProperty("type", q.method.equals("DELETE") ? "delete_points" : "post_points");
        p.addProperty("target_virtual_user_key", empty(vuk) ? "" : vuk);
        p.addProperty("target_access_token", "");
        p.addProperty("content_id", empty(contentId) ? "" : contentId);
        p.addProperty("interaction", interaction);
        JsonObject out = new JsonObject();
        out.add("points", p);
        return json(out);
    }

    private String order(Req q) {
        Who who = user(q);
        JsonObject order;
        try {
            order = JsonParser.parseString(q.p("order")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw missing();
        }
        String date = str(order, "deliverydate");
        if (date.isEmpty() || !order.has("items")) {
            throw missing();
        }
        for (JsonObject o : orders) {
            if (str(o, "deliverydate").equals(date)) {
                throw new Fail(409, "{\"error\":\"Delivery slot taken\"}");
            }
        }
        String id = String.valueOf(nextId++);
        double total = 0;
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            double price = num(str(item, "singleprice"), 0.0) * item.get("amount").getAsInt();
            item.addProperty("order_id", id);
            item.addProperty("totalprice", String.format(Locale.ROOT, "%.2f", price));
            total += price;
        }
        order.addProperty("id", id);
        order.addProperty("user_id", str(who.user, "id"));
        order.addProperty("user_name", str(who.user, "screenname"));
        order.addProperty("total_price", String.format(Locale.ROOT, "%.2f", total));
        order.addProperty("delivered", false);
        order.addProperty("created", now());
        orders.add(order);
        return json(order);
    }

    private String orders(Req q) {
        Who who = user(q);
        JsonArray out = new JsonArray();
        for (JsonObject o : orders) {
            if (str(o, "user_id").equals(str(who.user, "id"))) {
                out.add(o);
            }
        }
        return json(out);
    }

    private String premium(Req q) {
        Who who = user(q);
        if (empty(q.p("sku")) || empty(q.p("token"))) {
            throw missing();
        }
        setMark(who, "premium:" + q.p("sku"), q.p("token"));
        return "{\"status\":\"OK\",\"sku\":" + GSON.toJson(q.p("sku")) + "}";
    }

    // ---- Weather, directions, media ----

    private String weather(Req q) {
        String name = q.text("q") == null ? "" : q.text("q").trim();
        JsonObject place = weather.get(name.toLowerCase(Locale.ROOT));
        if (place == null) {
            throw new Fail(404, "{\"error\":\"Unknown location\"}");
        }
        // A day and a year cycle around the place's mean temperature, at the place's local time.
        String tz = str(place, "tz");
        long now = System.currentTimeMillis();
        TimeZone zone = TimeZone.getTimeZone("GMT" + tz.substring(0, 3) + ":" + tz.substring(3));
        double hour = ((now + zone.getRawOffset()) / 3600000.0) % 24;
        double day = ((now / 86400000.0) % 365.25) / 365.25;
        double c = place.get("mean_c").getAsDouble() + place.get("swing_c").getAsDouble() * -Math.cos(2 * Math.PI * (day - 0.04))
                + 4 * Math.sin(2 * Math.PI * (hour - 9) / 24);
        JsonArray conditions = place.getAsJsonArray("conditions");
        String condition = conditions.get((int) (now / 10800000L % conditions.size())).getAsString();
        double wind = 5 + (name.hashCode() & 0xf) + 6 * Math.abs(Math.sin(now / 7200000.0));
        String icon = condition.toLowerCase(Locale.ROOT).replace(' ', '_') + (hour >= 6 && hour < 20 ? "" : "_night");
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        rfc822.setTimeZone(zone);
        String[] dirs = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        JsonObject w = new JsonObject();
        w.addProperty("name", str(place, "name"));
        w.addProperty("condition", condition);
        w.addProperty("icon", icon);
        w.addProperty("icon_url", base + "/media/weather-" + icon + ".png");
        w.addProperty("local_epoch", String.valueOf(now / 1000));
        w.addProperty("local_time_rfc822", rfc822.format(new Date(now)));
        w.addProperty("local_tz_offset", tz);
        w.addProperty("temp_c", (int) Math.round(c));
        w.addProperty("temp_f", (int) Math.round(c * 9 / 5 + 32));
        w.addProperty("wind_kph", Math.round(wind * 10) / 10.0);
        w.addProperty("wind_mph", Math.round(wind / 1.609 * 10) / 10.0);
        w.addProperty("wind_dir", dirs[(int) (now / 3600000L % 8)]);
        JsonObject out = new JsonObject();
        out.add("current_weather", w);
        return json(out);
    }

    /** A Google-Directions-like route: along the origin's latitude, then along the destination's longitude. */
    private String directions(Req q) {
        JsonObject out = new JsonObject();
        out.add("geocoded_waypoints", new JsonArray());
        out.add("routes", new JsonArray());
        // Origin and destination are read only as "lat,lng" pairs. A place name or address, which
        // the Google Directions API would geocode, gives INVALID_REQUEST here.
        double[] from = latLng(q.query.get("origin")), to = latLng(q.query.get("destination"));
        // Any non-empty key passes this check, whereas the Directions API also answers
        // REQUEST_DENIED for a key that is not valid.
        if (empty(q.query.get("key"))) {
            out.addProperty("status", "REQUEST_DENIED");
            out.addProperty("error_message", "You must use an API key to authenticate each request.");
            return json(out);
        }
        if (from == null || to == null) {
            out.addProperty("status", "INVALID_REQUEST");
            return json(out);
        }
        String mode = q.query.get("mode") == null ? "driving" : q.query.get("mode");
        double kmh = mode.equals("walking") ? 5 : mode.equals("bicycling") ? 15 : mode.equals("transit") ? 30 : 50;
        // The route is two straight legs through the corner point, and each is timed at a fixed
        // speed for the mode, rather than following roads and traffic as the Directions API does.
        // For example, a 10 km step in driving mode (50 km/h, also used when mode is absent) gives
        // round(10000 / 13.89) = 720 s, shown as "12 mins".
        double[][] points = {from, {from[0], to[1]}, to};
        JsonArray steps = new JsonArray();
        int meters = 0, seconds = 0;
        for (int i = 0; i < 2; i++) {
            double[] a = points[i], b = points[i + 1];
            int m = (int) Math.round(distance(a, b)), s = (int) Math.round(m / (kmh / 3.6));
            JsonObject step = new JsonObject();
            step.add("distance", textValue(m >= 1000 ? String.format(Locale.ROOT, "%.1f km", m / 1000.0) : m + " m", m));
            step.add("duration", textValue(Math.max(1, s / 60) + " mins", s));
            step.add("start_location", location(a));
            step.add("end_location", location(b));
            double[][] line = new double[11][];
            for (int k = 0; k <= 10; k++) {
                line[k] = new double[]{a[0] + (b[0] - a[0]) * k / 10, a[1] + (b[1] - a[1]) * k / 10};
            }
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", Media.polyline(line));
            step.add("polyline", polyline);
            String heading = i == 0 ? (b[1] >= a[1] ? "east" : "west") : (b[0] >= a[0] ? "north" : "south");
            step.addProperty("html_instructions", (i == 0 ? "Head <b>" : "Turn onto the road <b>") + heading + "</b>");
            step.addProperty("travel_mode", mode.toUpperCase(Locale.ROOT));
            steps.add(step);
            meters += m;
            seconds += s;
        }
        JsonObject leg = new JsonObject();
        leg.add("distance", textValue(String.format(Locale.ROOT, "%.1f km", meters / 1000.0), meters));
        leg.add("duration", textValue(Math.max(1, seconds / 60) + " mins", seconds));
        leg.addProperty("start_address", q.query.get("origin"));
        leg.addProperty("end_address", q.query.get("destination"));
        leg.add("start_location", location(from));
        leg.add("end_location", location(to));
        leg.add("steps", steps);
        leg.add("via_waypoint", new JsonArray());
        JsonObject route = new JsonObject();
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", location(new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])}));
        bounds.add("southwest", location(new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])}));
        route.add("bounds", bounds);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        route.add("legs", legs);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", Media.polyline(points));
        route.add("overview_polyline", overview);
        route.addProperty("summary", "Stand-in route");
        route.addProperty("copyrights", "Backend stand-in");
        route.add("warnings", new JsonArray());
        route.add("waypoint_order", new JsonArray());
        out.getAsJsonArray("routes").add(route);
        for (int i = 0; i < 2; i++) {
            out.getAsJsonArray("geocoded_waypoints").add(JsonParser.parseString("{\"geocoder_status\":\"OK\",\"types\":[\"street_address\"]}"));
        }
        out.addProperty("status", "OK");
        return json(out);
    }

    private static double[] latLng(String s) {
        try {
            String[] parts = s.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject location(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    private static JsonObject textValue(String text, int value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    /** media/NAME.png (w, h in the query), NAME.jpg and NAME.wav are made from their names. */
    private Reply media(Req q) {
        String name = q.path.substring(q.path.lastIndexOf('/') + 1);
        if (name.endsWith(".wav")) {
            return new Reply(200, Media.wav(name, 2), "audio/wav");
        }
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            int w = (int) Math.min(num(q.query.get("w"), 200), 2000), h = (int) Math.min(num(q.query.get("h"), 200), 2000);
            return new Reply(200, Media.png(name, Math.max(w, 1), Math.max(h, 1)), "image/png");
        }
        throw notFound();
    }

    /** Height / width: from the width and height parameters, else from the uploaded image, else 1. */
    private double ratio(Req q, String prefix, String image) {
        double w = num(q.p(prefix + "width"), 0.0), h = num(q.p(prefix + "height"), 0.0);
        int[] size = image == null || w > 0 && h > 0 ? null : Media.size(uploads.get(image));
        if (size != null) {
            w = size[0];
            h = size[1];
        }
        return w > 0 && h > 0 ? h / w : 1;
    }

    private String store(Req q, String part) {
        byte[] data = q.files.get(part);
        if (data == null) {
            return null;
        }
        String type = q.fileTypes.get(part);
        String id = "u" + (nextId++) + (type.contains("mp4") ? ".mp4" : type.contains("jpeg") ? ".jpg" : ".png");
        uploads.put(id, data);
        uploadTypes.put(id, type);
        return id;
    }

    // ---- Helpers ----

    private Map<String, String> marksOf(String key) {
        return marks.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    private boolean marked(Who who, String mark) {
        return who != null && marksOf(who.key).containsKey(mark);
    }

    private void setMark(Who who, String mark, String value) {
        if (value == null) {
            marksOf(who.key).remove(mark);
        } else {
            marksOf(who.key).put(mark, value);
        }
    }

    private int countMarks(String mark) {
        int n = 0;
        for (Map<String, String> m : marks.values()) {
            n += m.containsKey(mark) ? 1 : 0;
        }
        return n;
    }

    private JsonObject byField(String field, String value) {
        for (JsonObject u : users.values()) {
            if (str(u, field).equalsIgnoreCase(value)) {
                return u;
            }
        }
        return null;
    }

    /** A copy without the keys that start with '_'. */
    private static JsonObject view(JsonObject o) {
        JsonObject out = o.deepCopy();
        out.keySet().removeIf(k -> k.startsWith("_"));
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static double num(String s, double fallback) {
        try {
            return s == null ? fallback : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long num(String s, long fallback) {
        return (long) num(s, (double) fallback);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static void addError(JsonObject errors, String field, String text) {
        JsonArray list = new JsonArray();
        list.add(text);
        errors.add(field, list);
    }

    private static String err(String error, String description) {
        JsonObject out = new JsonObject();
        out.addProperty("error", error);
        out.addProperty("error_description", description);
        return json(out);
    }

    private static Fail notFound() {
        return new Fail(404, "{\"error\":\"Not found\"}");
    }

    private static Fail missing() {
        return new Fail(400, "{\"error\":\"Missing arguments.\"}");
    }

    private static String json(JsonElement e) {
        return GSON.toJson(e);
    }

    private static Reply ok(String body) {
        return new Reply(200, body);
    }
}
