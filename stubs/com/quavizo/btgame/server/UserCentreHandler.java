// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavizo.btgame.network.ApiUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user centre: personal pages, history, favourite games, gift codes, coupons, currency logs,
 * labels, orders, rebate applications, messages and account transfers.
 */
class UserCentreHandler implements Handler {

    private static final String[] GAME_TYPE_NAMES = {"", "BT游戏", "折扣游戏", "H5游戏", "单机游戏"};

    private final Store store;

    UserCentreHandler(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String endpoint, Request r) {
        JsonObject user;
        switch (endpoint) {
            case ApiUrls.GET_MINE_INFO:
                return store.mineInfo(r.requireUser());
            case ApiUrls.GET_OTHER_USER_INFO:
                return store.mineInfo(otherUser(r.get("uid")));
            case ApiUrls.GET_MY_FOOTPRINT_LIST:
                return Store.page(footprints(r.requireUser()), r, 10);
            case ApiUrls.GET_USER_FOOTPRINT_LIST:
                return Store.page(footprints(otherUser(r.get("uid"))), r, 10);
            case ApiUrls.GET_USER_GAME_LIST: {
                user = r.requireUser();
                List<JsonElement> games = new ArrayList<>();
                for (JsonElement gameid : Store.sub(user, "favorites")) {
                    JsonObject game = store.game(gameid.getAsString());
                    if (game != null) {
                        games.add(userGame(game));
                    }
                }
                Collections.reverse(games);
                return Store.page(games, r, 10);
            }
            case ApiUrls.GET_USER_CARD_LIST:
                return Store.page(userCards(r.requireUser(), null), r, 10);
            case ApiUrls.GET_GIFT_RECORD: {
                user = r.requireUser();
                JsonObject data = new JsonObject();
                data.add("bt_card_list", Store.toArray(userCards(user, "1")));
                data.add("discount_card_list", Store.toArray(userCards(user, "2")));
                data.add("h5_card_list", Store.toArray(userCards(user, "3")));
                data.add("dj_card_list", Store.toArray(userCards(user, "4")));
                return data;
            }
            case ApiUrls.GET_USER_COUPON_LIST: {
                user = r.requireUser();
                String type = r.has("type") ? r.get("type") : "unused";
                List<JsonObject> coupons = new ArrayList<>();
                for (JsonObject entry : Store.objects(Store.sub(user, "coupons"))) {
                    JsonObject coupon = Store.find(store.list("coupons"), "coupon_id",
                            Store.str(entry, "coupon_id"));
                    if (coupon == null || !type.equals(store.couponState(entry))) {
                        continue;
                    }
                    JsonObject game = store.game(Store.str(coupon, "gameid"));
                    JsonObject item = Store.pick(coupon, "coupon_name", "amount", "use_cdt",
                            "gameid");
                    item.addProperty("expiry", Store.date(Store.num(coupon, "expiry")));
                    item.addProperty("range",
                            game == null ? "全部游戏" : Store.str(game, "gamename"));
                    item.addProperty("game_type", Store.str(game, "game_type"));
                    item.addProperty("status", "unused".equals(type) ? 0
                            : "used".equals(type) ? 1 : 2);
                    coupons.add(item);
                }
                return Store.arrayOrNull(coupons);
            }
            case ApiUrls.EXCHANGE_COUPON_BY_CODE: {
                user = r.requireUser();
                String code = r.need("code", "请输入兑换码");
                JsonObject coupon = null;
                for (JsonObject candidate : Store.objects(store.list("coupons"))) {
                    if (code.equalsIgnoreCase(Store.str(candidate, "exchange_code"))) {
                        coupon = candidate;
                    }
                }
                if (coupon == null) {
                    throw Refusal.err("兑换码无效");
                }
                store.receiveCoupon(user, coupon);
                return null;
            }
            case ApiUrls.GET_CURRENCY_DETAIL_LIST: {
                user = r.requireUser();
                String type = r.has("type") ? r.get("type") : "gold";
                boolean income = "income".equals(r.get("type2"));
                List<JsonObject> entries = new ArrayList<>();
                for (JsonObject entry : Store.objects(Store.sub(user, "currency_log"))) {
                    if (type.equals(Store.str(entry, "type"))
                            && income == (Store.dbl(entry, "amount") > 0)) {
                        JsonObject item = Store.pick(entry, "amount", "typename", "remark");
                        item.addProperty("logtime", Store.str(entry, "logtime"));
                        entries.add(item);
                    }
                }
                Collections.sort(entries, (a, b) ->
                        Long.compare(Store.num(b, "logtime"), Store.num(a, "logtime")));
                return Store.page(entries, r, 10);
            }
            case ApiUrls.FETCH_LABEL_LIST: {
                user = r.requireUser();
                JsonArray all = new JsonArray();
                for (JsonObject label : Store.objects(store.list("labels"))) {
                    all.add(Store.pick(label, "label_id", "label_name", "label_type"));
                }
                JsonObject data = new JsonObject();
                data.addProperty("label_max_length",
                        Store.num(store.config(), "label_max_length"));
                data.add("user_labels", userLabels(user));
                data.add("labels_list", all);
                return data;
            }
            case ApiUrls.SAVE_USER_LABELS: {
                user = r.requireUser();
                JsonArray ids = new JsonArray();
                int length = 0;
                String labels = r.get("labels") == null ? "" : r.get("labels");
                for (String id : labels.split(",")) {
                    if (id.trim().isEmpty()) {
                        continue;
                    }
                    JsonObject label = Store.find(store.list("labels"), "label_id", id.trim());
                    if (label == null) {
                        throw Refusal.err("标签不存在");
                    }
                    length += Store.str(label, "label_name").length();
                    ids.add(id.trim());
                }
                if (length > Store.num(store.config(), "label_max_length")) {
                    throw Refusal.err("标签字数超出限制");
                }
                user.add("labels", ids);
                return null;
            }
            case ApiUrls.GET_ORDER_RECORD: {
                // the app's tabs: type 1 coin recharges (orders of type 2), type 2 the coins'
                // log, type 3 game recharges (orders of type 1)
                user = r.requireUser();
                List<JsonObject> records = new ArrayList<>();
                if ("2".equals(r.get("type"))) {
                    for (JsonObject entry : Store.objects(Store.sub(user, "currency_log"))) {
                        if ("gold".equals(Store.str(entry, "type"))) {
                            JsonObject item = new JsonObject();
                            item.add("amount", entry.get("amount"));
                            String remark = Store.str(entry, "remark");
                            item.addProperty("title", Store.str(entry, "typename")
                                    + (remark.isEmpty() ? "" : " " + remark));
                            item.addProperty("add_time", Store.str(entry, "logtime"));
                            records.add(item);
                        }
                    }
                } else {
                    String orderType = "1".equals(r.get("type")) ? "2" : "1";
                    for (JsonObject order : Store.objects(store.list("orders"))) {
                        if (Store.str(user, "uid").equals(Store.str(order, "uid"))
                                && Store.str(order, "type").equals(orderType)) {
                            JsonObject item = Store.pick(order, "id", "order_no", "gamename",
                                    "amount", "title", "payway", "status", "status_text");
                            item.addProperty("add_time", Store.str(order, "add_time"));
                            records.add(item);
                        }
                    }
                }
                Collections.sort(records, (a, b) ->
                        Long.compare(Store.num(b, "add_time"), Store.num(a, "add_time")));
                return Store.page(records, r, 10);
            }
            case ApiUrls.GET_REWARD_DETAIL: {
                user = r.requireUser();
                List<JsonObject> rewards = new ArrayList<>();
                for (JsonObject reward : Store.objects(Store.sub(user, "rewards"))) {
                    if ((!r.has("game_type")
                            || r.get("game_type").equals(Store.str(reward, "game_type")))
                            && (!r.has("gameid")
                            || r.get("gameid").equals(Store.str(reward, "gameid")))) {
                        JsonObject item = Store.pick(reward, "id", "gameid", "gamename",
                                "servername", "rolename", "amount", "status", "status_text");
                        item.addProperty("add_time", Store.str(reward, "add_time"));
                        item.addProperty("gameicon",
                                Store.str(store.game(Store.str(reward, "gameid")), "gameicon"));
                        rewards.add(item);
                    }
                }
                Collections.reverse(rewards);
                return Store.arrayOrNull(rewards);
            }
            case ApiUrls.GET_USER_INTERACTION_LIST:
                return Store.page(interactions(r.requireUser()), r, 10);
            case ApiUrls.GET_TRANSFER_COUNTS: {
                user = r.requireUser();
                List<JsonObject> applies = new ArrayList<>();
                for (JsonObject apply : Store.objects(Store.sub(user, "transfers"))) {
                    JsonObject game = store.game(Store.str(apply, "gameid"));
                    JsonObject item = new JsonObject();
                    item.addProperty("apply_id", Store.str(apply, "apply_id"));
                    item.addProperty("gamename", Store.str(game, "gamename"));
                    item.addProperty("gameicon", Store.str(game, "gameicon"));
                    applies.add(item);
                }
                return Store.page(applies, r, 10);
            }
            case ApiUrls.GET_TRANSFER_GAME_INFO: {
                JsonObject game = store.game(r.get("gameid"));
                if (game == null || !game.has("transfer_rewards")) {
                    throw Refusal.err("该游戏不支持转游");
                }
                JsonObject data = new JsonObject();
                data.addProperty("user_points",
                        r.user == null ? "0" : Store.str(r.user, "intergral"));
                data.add("gameinfo", store.gameView(game, r.user));
                data.add("transfer_reward_list", Store.sub(game, "transfer_rewards"));
                return data;
            }
            default:
                return NOT_MINE;
        }
    }

    private JsonObject otherUser(String uid) {
        JsonObject user = store.userById(uid);
        if (user == null) {
            throw Refusal.err("用户不存在");
        }
        return user;
    }

    /** The user's history as UserFootprintInfoBean, the latest first. */
    private List<JsonElement> footprints(JsonObject user) {
        List<JsonElement> views = new ArrayList<>();
        for (JsonObject footprint : store.footprints(user)) {
            JsonObject game = store.game(Store.str(footprint, "gameid"));
            if (game == null) {
                continue;
            }
            JsonObject view = Store.pick(game, "gameid", "game_type", "gamename", "gameicon");
            view.addProperty("times", Store.num(footprint, "times"));
            view.addProperty("is_close", 0);
            // 1 is an Android game (H5 games included); 2, an iOS game, only when the game says so
            view.addProperty("client_type", "2".equals(Store.str(game, "client_type")) ? 2 : 1);
            view.add("labels", Store.tagTexts(game));
            views.add(view);
        }
        return views;
    }

    /** The game as UserGameInfoBean (a favourite). */
    private JsonObject userGame(JsonObject game) {
        JsonObject view = Store.pick(game, "gameid", "gamename", "gameicon", "game_type",
                "discount", "hide_discount_label", "recycle_discount", "play_user_count",
                "biaoqianarr");
        int type = (int) Store.num(game, "game_type");
        view.addProperty("game_type_name",
                type > 0 && type < GAME_TYPE_NAMES.length ? GAME_TYPE_NAMES[type] : "");
        view.addProperty("genre_name_str", store.genreName(game));
        view.addProperty("isFavorite", 0);
        return view;
    }

    /** The user's gift codes (of one game type, or all when null) as UserCardInfoBean. */
    private List<JsonElement> userCards(JsonObject user, String gameType) {
        List<JsonElement> cards = new ArrayList<>();
        for (JsonObject entry : Store.objects(Store.sub(user, "gift_codes"))) {
            JsonObject gift = Store.find(store.list("gifts"), "cardsn", Store.str(entry, "cardsn"));
            JsonObject game = store.game(Store.str(gift, "gameid"));
            if (game == null || gameType != null
                    && !gameType.equals(Store.str(game, "game_type"))) {
                continue;
            }
            JsonObject card = Store.pick(game, "gameid", "game_type", "gamename", "gameicon");
            card.addProperty("cardname", Store.str(gift, "cardname"));
            card.addProperty("card", Store.str(entry, "code"));
            card.addProperty("gettime", Store.str(entry, "gettime"));
            cards.add(card);
        }
        Collections.reverse(cards);
        return cards;
    }

    private JsonArray userLabels(JsonObject user) {
        JsonArray labels = new JsonArray();
        for (JsonElement id : Store.sub(user, "labels")) {
            JsonObject label = Store.find(store.list("labels"), "label_id", id.getAsString());
            if (label != null) {
                labels.add(Store.pick(label, "label_id", "label_name", "label_type"));
            }
        }
        return labels;
    }

    /** Replies of others to the user's comments, the latest first, as UserInteractionBean. */
    private List<JsonElement> interactions(JsonObject user) {
        String uid = Store.str(user, "uid");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject comment : store.comments(null, uid)) {
            for (JsonObject reply : Store.objects(Store.sub(comment, "replies"))) {
                if (uid.equals(Store.str(reply, "uid"))) {
                    continue;
                }
                JsonObject author = store.userById(Store.str(reply, "uid"));
                JsonObject item = new JsonObject();
                item.addProperty("id", Store.str(comment, "cid") + "_" + Store.str(reply, "id"));
                item.addProperty("uid", Store.str(reply, "uid"));
                item.addProperty("user_nickname", Store.str(author, "user_nickname"));
                item.addProperty("user_icon", Store.str(author, "user_icon"));
                item.addProperty("content", Store.str(reply, "content"));
                item.addProperty("comment_id", Store.str(comment, "cid"));
                item.addProperty("gameid", Store.str(comment, "gameid"));
                item.addProperty("add_time", Store.str(reply, "add_time"));
                items.add(item);
            }
        }
        Collections.sort(items, (a, b) ->
                Long.compare(Store.num(b, "add_time"), Store.num(a, "add_time")));
        return new ArrayList<JsonElement>(items);
    }
}
