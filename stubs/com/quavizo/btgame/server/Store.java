// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The server stand-in's in-memory data: the JSON data file as read (a JsonObject of named lists
 * and a "config" object, see stubs/server-data.json), changed in place by write requests, plus
 * the uploaded files and the pending SMS codes. Also the views shared by several handlers (how a
 * user, a game, a comment, a trade good, a task or an order looks in an answer).
 * <p>
 * Times are unix seconds. Keys the app's beans don't have (a game's genre_ids, a user's password
 * and own lists, ...) stay in the store and are left out of the views.
 */
final class Store {

    /** Game keys that only the store uses (filters, gifts, transfer rewards, first charge). */
    private static final String[] GAME_INTERNAL_KEYS = {"genre_ids", "initial", "score",
            "is_boutique", "transfer_rewards", "sdk_appid", "coupon_disabled"};

    /** The keys of model.bean.UserInfoBean that are copied from a user as they are stored. */
    private static final String[] USER_INFO_KEYS = {"uid", "username", "token", "auth",
            "user_nickname", "user_icon", "mob", "sfzname", "sfzid", "paypassword", "pingtaibi",
            "intergral", "share_got_total", "comment_got_total", "user_level", "pay_level",
            "sign_level", "comment_level", "answer_level"};

    /** Task statuses as the task screens read them. */
    static final int TASK_NOT_TAKEN = -1;
    static final int TASK_DOING = 0;
    static final int TASK_CLAIMABLE = 1;
    static final int TASK_CLAIMED = 10;

    final JsonObject root;
    final String baseUrl;
    /** Uploaded files by name, served under /files/. */
    final Map<String, byte[]> files = new HashMap<>();
    /** The last SMS code sent to each mobile number. */
    final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();

    Store(JsonObject root, String baseUrl) {
        this.root = root;
        this.baseUrl = baseUrl;
        // files the data file serves (name -> text), e.g. the app's update package
        for (Map.Entry<String, JsonElement> file : subObject(root, "files").entrySet()) {
            files.put(file.getKey(), file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {@code path} as an address: a path on this server ("/files/...") gets the host put in front. */
    String url(String path) {
        return path.startsWith("/") ? baseUrl + path : path;
    }

    /** Size of the placeholder package served for a game's download address. */
    static final int APK_SIZE = 256 * 1024;

    /**
     * The placeholder package a game's download address ({@code path}, "/apk/...") names: bytes
     * generated from the address (a line naming the game, then bytes seeded by the address), not
     * a real app. Null when no game (by its package or its accelerated one) or CPS game downloads
     * from that address.
     */
    byte[] apk(String path) {
        JsonObject game = find(list("games"), "game_download", path);
        if (game == null) {
            game = find(list("games"), "game_download_jiasu", path);
        }
        if (game == null) {
            game = find(list("cps_games"), "download_url", path);
        }
        if (game == null) {
            return null;
        }
        byte[] apk = new byte[APK_SIZE];
        new Random(path.hashCode()).nextBytes(apk);
        byte[] head = ("placeholder package of game " + str(game, "gameid") + "\n")
                .getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, apk, 0, head.length);
        return apk;
    }

    // ------------------------------------------------------------------ JSON helpers

    /** The store's list {@code name} (created empty when the data file has none). */
    JsonArray list(String name) {
        return sub(root, name);
    }

    /** The store's "config" object (settings answered as they are). */
    JsonObject config() {
        JsonElement config = root.get("config");
        if (config == null || !config.isJsonObject()) {
            config = new JsonObject();
            root.add("config", config);
        }
        return config.getAsJsonObject();
    }

    /** The array member {@code name} of {@code owner}, created empty when missing. */
    static JsonArray sub(JsonObject owner, String name) {
        JsonElement member = owner.get(name);
        if (member == null || !member.isJsonArray()) {
            member = new JsonArray();
            owner.add(name, member);
        }
        return member.getAsJsonArray();
    }

    /** The object member {@code name} of {@code owner}, created empty when missing. */
    static JsonObject subObject(JsonObject owner, String name) {
        JsonElement member = owner.get(name);
        if (member == null || !member.isJsonObject()) {
            member = new JsonObject();
            owner.add(name, member);
        }
        return member.getAsJsonObject();
    }

    /** {@code key} of {@code o} as a string ("" when missing or null). */
    static String str(JsonObject o, String key) {
        JsonElement value = o == null ? null : o.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** {@code key} of {@code o} as a number (0 when missing or not a number). */
    static double dbl(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** {@code key} of {@code o} as a whole number (0 when missing or not a number). */
    static long num(JsonObject o, String key) {
        return (long) dbl(o, key);
    }

    /** {@code key} of {@code o} as a boolean (true, 1 or "1"). */
    static boolean flag(JsonObject o, String key) {
        String value = str(o, key);
        return "true".equals(value) || "1".equals(value);
    }

    /** The first object of {@code list} whose {@code key} equals {@code value}, or null. */
    static JsonObject find(JsonArray list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement element : list) {
            if (element.isJsonObject() && value.equals(str(element.getAsJsonObject(), key))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The objects of {@code list}, in order. */
    static List<JsonObject> objects(JsonArray list) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : list) {
            if (element.isJsonObject()) {
                objects.add(element.getAsJsonObject());
            }
        }
        return objects;
    }

    static JsonArray toArray(List<? extends JsonElement> elements) {
        JsonArray array = new JsonArray();
        for (JsonElement element : elements) {
            array.add(element);
        }
        return array;
    }

    /** A deep copy of {@code o}. */
    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    /** A new object with those of {@code keys} that {@code source} (may be null) has. */
    static JsonObject pick(JsonObject source, String... keys) {
        JsonObject picked = new JsonObject();
        for (String key : keys) {
            if (source != null && source.has(key)) {
                picked.add(key, source.get(key));
            }
        }
        return picked;
    }

    /** True when the string array {@code list} holds {@code value}. */
    static boolean contains(JsonArray list, String value) {
        for (JsonElement element : list) {
            if (element.isJsonPrimitive() && element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Removes {@code value} from the string array {@code list}; false when it wasn't there. */
    static boolean remove(JsonArray list, String value) {
        for (int i = 0; i < list.size(); i++) {
            JsonElement element = list.get(i);
            if (element.isJsonPrimitive() && element.getAsString().equals(value)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * The request's page ("page" from 1, "pagecount" rows, {@code defaultCount} when not sent) of
     * {@code all}. An empty page answers null: that is how the app's lists learn there is no more.
     */
    static JsonElement page(List<? extends JsonElement> all, Request request, int defaultCount) {
        int page = Math.max(1, request.getInt("page", 1));
        int count = request.getInt("pagecount", defaultCount);
        if (count <= 0) {
            count = defaultCount;
        }
        int from = (page - 1) * count;
        if (from >= all.size()) {
            return JsonNull.INSTANCE;
        }
        return toArray(all.subList(from, Math.min(all.size(), from + count)));
    }

    /** {@code elements} as an array, or null when there are none. */
    static JsonElement arrayOrNull(List<? extends JsonElement> elements) {
        return elements.isEmpty() ? JsonNull.INSTANCE : toArray(elements);
    }

    /** A number without a trailing ".0" when it is whole (12.0 gives 12, 12.5 stays). */
    static JsonPrimitive number(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return new JsonPrimitive((long) value);
        }
        return new JsonPrimitive(Math.round(value * 100) / 100.0);
    }

    // ------------------------------------------------------------------ time and ids

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Unix seconds of today's 00:00 (local time). */
    static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    /** Today as "yyyy-MM-dd". */
    static String today() {
        return date(now());
    }

    /** {@code seconds} as "yyyy-MM-dd". */
    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000L));
    }

    /** One more than the largest number under {@code key} in {@code list}. */
    static String nextId(JsonArray list, String key) {
        long max = 0;
        for (JsonObject o : objects(list)) {
            max = Math.max(max, num(o, key));
        }
        return String.valueOf(max + 1);
    }

    /** A fresh random token (32 hex digits). */
    String randomToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(Integer.toHexString(random.nextInt(16)));
        }
        return token.toString();
    }

    /** A fresh 6-digit SMS code. */
    String randomCode() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    /** A random element of {@code list}. */
    <T> T pickOne(List<T> list) {
        return list.get(random.nextInt(list.size()));
    }

    // ------------------------------------------------------------------ users

    JsonObject user(String username) {
        return find(list("users"), "username", username);
    }

    JsonObject userById(String uid) {
        return find(list("users"), "uid", uid);
    }

    /** The user whose username and token the request carries, or null. */
    JsonObject loggedIn(Map<String, String> params) {
        JsonObject user = user(params.get("username"));
        String token = params.get("token");
        if (user == null || token == null || token.isEmpty() || !token.equals(str(user, "token"))) {
            return null;
        }
        return user;
    }

    /** Adds a user with the defaults of a new account and returns it. */
    JsonObject newUser(String username, String password, String mobile) {
        JsonArray users = list("users");
        JsonObject user = new JsonObject();
        user.addProperty("uid", nextId(users, "uid"));
        user.addProperty("username", username);
        user.addProperty("password", password);
        user.addProperty("user_nickname", username);
        user.addProperty("user_icon", "");
        user.addProperty("mob", mobile);
        user.addProperty("pingtaibi", 0);
        user.addProperty("intergral", 0);
        user.addProperty("balance", 0);
        user.addProperty("user_level", 1);
        user.addProperty("reg_time", now());
        users.add(user);
        return user;
    }

    /** The user as model.bean.UserInfoBean. */
    JsonObject userInfo(JsonObject user) {
        JsonObject info = pick(user, USER_INFO_KEYS);
        info.addProperty("has_pay_pwd", str(user, "paypassword").isEmpty() ? 0 : 1);
        info.addProperty("receive_intergral", unclaimedIntegral(user));
        return info;
    }

    /** {@code user} as model.bean.user.UserMineInfoBean (the personal home page). */
    JsonObject mineInfo(JsonObject user) {
        JsonObject mine = pick(user, "uid", "user_nickname", "user_icon", "user_level",
                "pay_level", "comment_level", "sign_level", "answer_level");
        String uid = str(user, "uid");
        int comments = 0;
        int likes = 0;
        for (JsonObject comment : objects(list("comments"))) {
            if (uid.equals(str(comment, "uid"))) {
                comments++;
                likes += sub(comment, "likes").size();
            }
        }
        int answers = 0;
        for (JsonObject question : objects(list("questions"))) {
            for (JsonObject answer : objects(sub(question, "answers"))) {
                if (uid.equals(str(answer, "uid"))) {
                    answers++;
                }
            }
        }
        mine.addProperty("history_count", sub(user, "footprints").size());
        mine.addProperty("comment_verify_count", comments);
        mine.addProperty("answer_verify_count", answers);
        mine.addProperty("like_total_count", likes);
        mine.addProperty("intergral_ranking", rank(user, "got_intergral"));
        mine.addProperty("pay_week_ranking", rank(user, "pay_week"));
        mine.addProperty("sign_rangking", rank(user, "signed_days"));
        JsonArray labels = new JsonArray();
        for (JsonElement id : sub(user, "labels")) {
            JsonObject label = find(list("labels"), "label_id", id.getAsString());
            if (label != null) {
                labels.add(str(label, "label_name"));
            }
        }
        mine.add("labels", labels);
        return mine;
    }

    /** The user's place (from 1) among all users by {@code field}, highest first. */
    int rank(JsonObject user, String field) {
        int place = 1;
        for (JsonObject other : objects(list("users"))) {
            if (other != user && dbl(other, field) > dbl(user, field)) {
                place++;
            }
        }
        return place;
    }

    /**
     * Changes the user's coins ({@code type} "gold", field pingtaibi) or points ("intergral") by
     * {@code amount} and writes the change into the user's currency log.
     */
    void addCurrency(JsonObject user, String type, double amount, String typeName,
            String remark) {
        String field = "gold".equals(type) ? "pingtaibi" : "intergral";
        user.add(field, number(dbl(user, field) + amount));
        if ("intergral".equals(type) && amount > 0) {
            user.add("got_intergral", number(dbl(user, "got_intergral") + amount));
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        entry.add("amount", number(amount));
        entry.addProperty("typename", typeName);
        entry.addProperty("remark", remark);
        entry.addProperty("logtime", now());
        sub(user, "currency_log").add(entry);
    }

    /** True (and the code is used up) when {@code code} is the last one sent to {@code mobile}. */
    boolean checkCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    // ------------------------------------------------------------------ games

    JsonObject game(String gameid) {
        return find(list("games"), "gameid", gameid);
    }

    List<JsonObject> games() {
        return objects(list("games"));
    }

    /** The names of the game's genres, space separated. */
    String genreName(JsonObject game) {
        StringBuilder names = new StringBuilder();
        for (JsonElement id : sub(game, "genre_ids")) {
            JsonObject genre = find(list("genres"), "id", id.getAsString());
            if (genre != null) {
                if (names.length() > 0) {
                    names.append(' ');
                }
                names.append(str(genre, "name"));
            }
        }
        return names.toString();
    }

    /** The texts of the game's tags. */
    static JsonArray tagTexts(JsonObject game) {
        JsonArray texts = new JsonArray();
        for (JsonObject tag : objects(sub(game, "biaoqianarr"))) {
            texts.add(str(tag, "biaoqian"));
        }
        return texts;
    }

    /**
     * The game as model.bean.GameInfoBean for {@code viewer} (may be null): its stored fields and
     * the counts and flags that follow from the rest of the store.
     */
    JsonObject gameView(JsonObject game, JsonObject viewer) {
        JsonObject view = copy(game);
        for (String key : GAME_INTERNAL_KEYS) {
            view.remove(key);
        }
        sub(view, "biaoqianarr");
        for (String key : new String[]{"game_download", "game_download_jiasu"}) {
            if (view.has(key)) {
                // a package this server serves ("/apk/...") gets the host put in front
                view.addProperty(key, url(str(view, key)));
            }
        }
        String gameid = str(game, "gameid");
        if (game.has("genre_ids")) {
            view.addProperty("genre_name", genreName(game));
        }
        int comments = 0;
        for (JsonObject comment : objects(list("comments"))) {
            if (gameid.equals(str(comment, "gameid"))) {
                comments++;
            }
        }
        int questions = 0;
        int answers = 0;
        for (JsonObject question : objects(list("questions"))) {
            if (gameid.equals(str(question, "gameid"))) {
                questions++;
                answers += sub(question, "answers").size();
            }
        }
        int goods = 0;
        for (JsonObject good : objects(list("trade_goods"))) {
            if (gameid.equals(str(good, "gameid")) && num(good, "goods_status") == 3) {
                goods++;
            }
        }
        double couponAmount = 0;
        for (JsonObject coupon : objects(list("coupons"))) {
            if (gameid.equals(str(coupon, "gameid")) && num(coupon, "expiry") > now()) {
                couponAmount = Math.max(couponAmount, dbl(coupon, "amount"));
            }
        }
        JsonObject freeRecharge = find(list("free_recharges"), "gameid", gameid);
        view.addProperty("comment_count", comments);
        view.addProperty("question_count", questions);
        view.addProperty("answer_count", answers);
        view.addProperty("goods_count", goods);
        view.addProperty("has_coupon", couponAmount > 0 ? 1 : 0);
        view.add("coupon_amount", number(Math.floor(couponAmount)));
        view.addProperty("has_shouchong", freeRecharge != null ? 1 : 0);
        view.add("shouchong_amount", number(Math.floor(dbl(freeRecharge, "amount"))));
        view.addProperty("is_favorite",
                viewer != null && contains(sub(viewer, "favorites"), gameid) ? 1 : 0);
        return view;
    }

    JsonArray gameViews(List<JsonObject> games, JsonObject viewer) {
        JsonArray views = new JsonArray();
        for (JsonObject game : games) {
            views.add(gameView(game, viewer));
        }
        return views;
    }

    /** Up to {@code max} other games of the same type, those sharing a genre first. */
    List<JsonObject> related(JsonObject game, int max) {
        String gameid = str(game, "gameid");
        List<JsonObject> sameGenre = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject other : games()) {
            if (gameid.equals(str(other, "gameid"))
                    || !str(game, "game_type").equals(str(other, "game_type"))) {
                continue;
            }
            boolean shares = false;
            for (JsonElement genre : sub(other, "genre_ids")) {
                shares |= contains(sub(game, "genre_ids"), genre.getAsString());
            }
            (shares ? sameGenre : others).add(other);
        }
        sameGenre.addAll(others);
        return sameGenre.subList(0, Math.min(max, sameGenre.size()));
    }

    /** Writes (or moves to now) the user's visit of a game's page. */
    void addFootprint(JsonObject user, String gameid) {
        JsonArray footprints = sub(user, "footprints");
        for (int i = 0; i < footprints.size(); i++) {
            if (gameid.equals(str(footprints.get(i).getAsJsonObject(), "gameid"))) {
                footprints.remove(i);
                break;
            }
        }
        JsonObject footprint = new JsonObject();
        footprint.addProperty("gameid", gameid);
        footprint.addProperty("times", now());
        footprints.add(footprint);
    }

    /** The user's footprints, the latest first. */
    List<JsonObject> footprints(JsonObject user) {
        List<JsonObject> footprints = objects(sub(user, "footprints"));
        Collections.sort(footprints, (a, b) -> Long.compare(num(b, "times"), num(a, "times")));
        return footprints;
    }

    // ------------------------------------------------------------------ comments

    /** The comment as GameInfoBean.CommentListBean for {@code viewer} (may be null). */
    JsonObject commentView(JsonObject comment, JsonObject viewer) {
        JsonObject author = userById(str(comment, "uid"));
        JsonObject view = new JsonObject();
        view.addProperty("cid", str(comment, "cid"));
        view.addProperty("uid", str(comment, "uid"));
        view.addProperty("user_nickname", str(author, "user_nickname"));
        view.addProperty("user_icon", str(author, "user_icon"));
        view.addProperty("content", str(comment, "content"));
        view.addProperty("add_time", str(comment, "add_time"));
        view.addProperty("like_count", sub(comment, "likes").size());
        view.addProperty("reply_count", sub(comment, "replies").size());
        view.addProperty("me_like", viewer != null
                && contains(sub(comment, "likes"), str(viewer, "uid")) ? 1 : 0);
        view.add("pic", sub(comment, "pic"));
        return view;
    }

    /** The comments of a game (all games when {@code gameid} is null), the latest first. */
    List<JsonObject> comments(String gameid, String uid) {
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject comment : objects(list("comments"))) {
            if ((gameid == null || gameid.equals(str(comment, "gameid")))
                    && (uid == null || uid.equals(str(comment, "uid")))) {
                comments.add(comment);
            }
        }
        Collections.sort(comments,
                (a, b) -> Long.compare(num(b, "add_time"), num(a, "add_time")));
        return comments;
    }

    // ------------------------------------------------------------------ questions

    /** Questions of a game or of an asker (null matches all), the latest first. */
    List<JsonObject> questions(String gameid, String uid) {
        List<JsonObject> questions = new ArrayList<>();
        for (JsonObject question : objects(list("questions"))) {
            if ((gameid == null || gameid.equals(str(question, "gameid")))
                    && (uid == null || uid.equals(str(question, "uid")))) {
                questions.add(question);
            }
        }
        Collections.sort(questions,
                (a, b) -> Long.compare(num(b, "add_time"), num(a, "add_time")));
        return questions;
    }

    /** The question as QuestionItemBean. */
    JsonObject questionItem(JsonObject question) {
        JsonObject item = new JsonObject();
        item.addProperty("qid", str(question, "qid"));
        item.addProperty("gamename", str(game(str(question, "gameid")), "gamename"));
        item.addProperty("content", str(question, "content"));
        item.addProperty("a_count", sub(question, "answers").size());
        return item;
    }

    // ------------------------------------------------------------------ trade goods

    /** Seconds an unpaid order holds a good (goods_status 4) before it is on sale again. */
    static final long GOOD_HOLD_SECONDS = 15 * 60;

    /**
     * The good as TradeGoodInfoBean for {@code viewer} (may be null): a sold good (10) is
     * "bought" (5) for its buyer; count_down is what is left of an unpaid order's hold, show_time
     * when the good was sold.
     */
    JsonObject goodView(JsonObject good, JsonObject viewer) {
        JsonObject game = game(str(good, "gameid"));
        JsonObject view = pick(good, "gid", "gameid", "goods_pic", "goods_title", "goods_price",
                "goods_status", "fail_reason");
        boolean buyer = viewer != null && str(viewer, "uid").equals(str(good, "buyer_uid"));
        if (num(good, "goods_status") == 10 && buyer) {
            view.addProperty("goods_status", 5);
        }
        view.addProperty("game_type", str(game, "game_type"));
        view.addProperty("gamename", str(game, "gamename"));
        view.addProperty("game_is_close", game == null ? 1 : 0);
        view.addProperty("is_seller",
                viewer != null && str(viewer, "uid").equals(str(good, "seller_uid")) ? 1 : 0);
        long countDown = 0;
        if (num(good, "goods_status") == 4) {
            JsonObject order = find(list("orders"), "order_no", str(good, "order_no"));
            countDown = Math.max(0, num(order, "add_time") + GOOD_HOLD_SECONDS - now());
        }
        view.addProperty("count_down", countDown);
        view.addProperty("show_time", num(good, "trade_time"));
        return view;
    }

    /**
     * Puts back on sale the goods whose unpaid order has held them longer than
     * {@link #GOOD_HOLD_SECONDS}; their orders are cancelled.
     */
    void releaseExpiredHolds() {
        for (JsonObject good : objects(list("trade_goods"))) {
            if (num(good, "goods_status") != 4) {
                continue;
            }
            JsonObject order = find(list("orders"), "order_no", str(good, "order_no"));
            if (order == null || num(order, "add_time") + GOOD_HOLD_SECONDS <= now()) {
                if (order != null) {
                    order.addProperty("status", -1);
                    order.addProperty("status_text", "已取消");
                }
                good.addProperty("goods_status", 3);
                good.remove("buyer_uid");
                good.remove("order_no");
            }
        }
    }

    // ------------------------------------------------------------------ tasks

    /** The user's progress on a task (created on first use). */
    private static JsonObject progress(JsonObject task, JsonObject user) {
        JsonObject all = subObject(user, "task_progress");
        String tid = str(task, "tid");
        JsonObject progress = subObject(all, tid);
        // daily tasks start again every day
        if (num(task, "task_type") == 2 && !today().equals(str(progress, "day"))) {
            progress = new JsonObject();
            progress.addProperty("day", today());
            all.add(tid, progress);
        }
        return progress;
    }

    /** Where the user stands with a task: one of the TASK_ statuses. */
    int taskStatus(JsonObject task, JsonObject user) {
        if (user == null) {
            return num(task, "task_type") == 4 ? TASK_NOT_TAKEN : TASK_DOING;
        }
        JsonObject progress = progress(task, user);
        if (flag(progress, "claimed")) {
            return TASK_CLAIMED;
        }
        if (num(task, "task_type") == 4 && !flag(progress, "taken")) {
            return TASK_NOT_TAKEN;
        }
        return num(progress, "count") >= num(task, "task_count") ? TASK_CLAIMABLE : TASK_DOING;
    }

    /** The task as TaskInfoBean for {@code user} (may be null). */
    JsonObject taskView(JsonObject task, JsonObject user) {
        JsonObject view = pick(task, "tid", "task_type", "task_name", "task_icon", "description",
                "task_count", "reward_intergral", "gameid", "game_type", "endtime");
        long count = user == null ? 0 : num(progress(task, user), "count");
        view.addProperty("finished_count", Math.min(count, num(task, "task_count")));
        view.addProperty("status", taskStatus(task, user));
        view.addProperty("count_down",
                task.has("endtime") ? Math.max(0, num(task, "endtime") - now()) : 0);
        return view;
    }

    /** The points the user may claim now (tasks done but not claimed). */
    int unclaimedIntegral(JsonObject user) {
        int total = 0;
        for (JsonObject task : objects(list("tasks"))) {
            if (taskStatus(task, user) == TASK_CLAIMABLE) {
                total += num(task, "reward_intergral");
            }
        }
        return total;
    }

    /** Counts one more of the user's actions {@code tag} towards every task of that tag. */
    void progressTasks(JsonObject user, String tag) {
        for (JsonObject task : objects(list("tasks"))) {
            if (tag.equals(str(task, "tag")) && taskStatus(task, user) == TASK_DOING) {
                JsonObject progress = progress(task, user);
                progress.addProperty("count", num(progress, "count") + 1);
            }
        }
    }

    /** Marks the task claimed and pays its points. */
    void claimTask(JsonObject task, JsonObject user) {
        progress(task, user).addProperty("claimed", true);
        addCurrency(user, "intergral", num(task, "reward_intergral"), "任务奖励",
                str(task, "task_name"));
    }

    /** Marks a time-limited task taken by the user. */
    void takeTask(JsonObject task, JsonObject user) {
        progress(task, user).addProperty("taken", true);
    }

    // ------------------------------------------------------------------ orders

    /**
     * Writes a new payment order of the user, unpaid (no outside payment ever reaches this
     * server). {@code type}: 1 game recharge, 2 coins, 3 trade goods.
     */
    JsonObject createOrder(JsonObject user, int type, String title, String gamename,
            double amount, String payway) {
        JsonArray orders = list("orders");
        JsonObject order = new JsonObject();
        String id = nextId(orders, "id");
        order.addProperty("id", id);
        order.addProperty("order_no", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(new Date()) + id);
        order.addProperty("uid", str(user, "uid"));
        order.addProperty("type", type);
        order.addProperty("title", title);
        order.addProperty("gamename", gamename);
        order.add("amount", number(amount));
        order.addProperty("payway", payway);
        order.addProperty("add_time", now());
        order.addProperty("status", 0);
        order.addProperty("status_text", "未支付");
        orders.add(order);
        return order;
    }

    /** What the app needs to pay an order (model.bean.PayBean). */
    static JsonObject payBean(JsonObject order) {
        String orderNo = str(order, "order_no");
        JsonObject pay = new JsonObject();
        pay.addProperty("out_trade_no", orderNo);
        pay.addProperty("pay_str", "out_trade_no=" + orderNo + "&total_amount="
                + str(order, "amount") + "&subject=" + str(order, "title"));
        pay.addProperty("wx_url", "weixin://wxpay/bizpayurl?pr=" + orderNo);
        return pay;
    }

    // ------------------------------------------------------------------ coupons

    /** The user's coupon entry for {@code couponId}, or null. */
    static JsonObject userCoupon(JsonObject user, String couponId) {
        return find(sub(user, "coupons"), "coupon_id", couponId);
    }

    /** "unused", "used" or "expired" for one of the user's coupons. */
    String couponState(JsonObject userCoupon) {
        if ("used".equals(str(userCoupon, "status"))) {
            return "used";
        }
        JsonObject coupon = find(list("coupons"), "coupon_id", str(userCoupon, "coupon_id"));
        return num(coupon, "expiry") <= now() ? "expired" : "unused";
    }

    /** Gives the user one of the coupon's stock; refuses as the app expects. */
    void receiveCoupon(JsonObject user, JsonObject coupon) {
        if (str(user, "mob").isEmpty()) {
            throw new Refusal("mobile_no_bound", "请先绑定手机号");
        }
        if (userCoupon(user, str(coupon, "coupon_id")) != null) {
            throw Refusal.err("您已领取过该优惠券");
        }
        if (num(coupon, "expiry") <= now()) {
            throw Refusal.err("优惠券已过期");
        }
        if (num(coupon, "stock") <= 0) {
            throw Refusal.err("优惠券已领完");
        }
        coupon.addProperty("stock", num(coupon, "stock") - 1);
        JsonObject entry = new JsonObject();
        entry.addProperty("coupon_id", str(coupon, "coupon_id"));
        entry.addProperty("status", "unused");
        entry.addProperty("gettime", now());
        sub(user, "coupons").add(entry);
    }
}
