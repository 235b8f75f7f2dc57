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
 * Game detail: the game with its gifts, servers, news and liked games (or a CPS game by cid), its
 * comments and likes and replies, favourites, gift codes and the first-charge offer.
 */
class GameDetailHandler implements Handler {

    private final Store store;

    GameDetailHandler(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String endpoint, Request r) {
        JsonObject user;
        switch (endpoint) {
            case ApiUrls.GET_GAME_DETAIL:
                if (!r.has("gameid") && r.has("cid")) {
                    return cpsDetail(r.get("cid"));
                }
                return detail(r);
            case ApiUrls.GET_COMMENT_LIST: {
                List<JsonElement> views = new ArrayList<>();
                for (JsonObject comment : store.comments(r.get("gameid"), null)) {
                    views.add(store.commentView(comment, r.user));
                }
                return Store.page(views, r, 10);
            }
            case ApiUrls.LIKE_COMMENT: {
                user = r.requireUser();
                JsonObject comment = comment(r.get("cid"));
                JsonArray likes = Store.sub(comment, "likes");
                String uid = Store.str(user, "uid");
                int shift;
                if (Store.remove(likes, uid)) {
                    shift = -1;
                } else {
                    likes.add(uid);
                    shift = 1;
                }
                // read as CommentLikeResultsBean (like_shift) and as LikeStateData ("b")
                JsonObject data = new JsonObject();
                data.addProperty("like_shift", shift);
                data.addProperty("b", shift);
                return data;
            }
            case ApiUrls.POST_COMMENT_REPLY: {
                user = r.requireUser();
                String content = r.need("content", "请输入回复内容");
                // cid is the comment replied to; the comment pages leave it empty and send the
                // comment as target_cid
                String cid = r.has("cid") ? r.get("cid") : r.get("target_cid");
                JsonObject comment = comment(cid);
                JsonArray replies = Store.sub(comment, "replies");
                JsonObject reply = new JsonObject();
                reply.addProperty("id", Store.nextId(replies, "id"));
                reply.addProperty("uid", Store.str(user, "uid"));
                reply.addProperty("content", content);
                reply.addProperty("target_cid", r.has("target_cid") ? r.get("target_cid") : cid);
                reply.addProperty("add_time", Store.now());
                replies.add(reply);
                return null;
            }
            case ApiUrls.GET_COMMENT_VERIFY: {
                user = r.requireUser();
                JsonObject comment = comment(r.get("comment_id"));
                if (!Store.str(user, "uid").equals(Store.str(comment, "uid"))) {
                    throw Refusal.err("评论不存在");
                }
                JsonObject game = store.game(Store.str(comment, "gameid"));
                JsonObject data = new JsonObject();
                data.addProperty("gameid", Store.str(comment, "gameid"));
                data.addProperty("game_type", Store.str(game, "game_type"));
                data.addProperty("gamename", Store.str(game, "gamename"));
                data.addProperty("release_time", Store.str(comment, "add_time"));
                data.addProperty("verify_status", Store.num(comment, "verify_status"));
                data.addProperty("is_modify", 0);
                data.addProperty("reason", Store.str(comment, "reason"));
                return data;
            }
            case ApiUrls.SET_GAME_FAVORITE: {
                user = r.requireUser();
                JsonObject game = game(r.get("gameid"));
                String gameid = Store.str(game, "gameid");
                if ("1".equals(r.get("type"))) {
                    // type 1: the game was downloaded, which puts it into the user's history
                    store.addFootprint(user, gameid);
                } else if (!Store.contains(Store.sub(user, "favorites"), gameid)) {
                    Store.sub(user, "favorites").add(gameid);
                }
                return null;
            }
            case ApiUrls.CANCEL_GAME_FAVORITE:
                user = r.requireUser();
                if (!Store.remove(Store.sub(user, "favorites"), r.get("gameid"))) {
                    throw Refusal.err("您还没有收藏该游戏");
                }
                return null;
            case ApiUrls.GET_GIFT_CODE: {
                user = r.requireUser();
                JsonObject gift = gift(r.get("cardid"));
                if (Store.find(Store.sub(user, "gift_codes"), "cardsn",
                        Store.str(gift, "cardsn")) != null) {
                    throw Refusal.err("您已领取过该礼包");
                }
                JsonArray codes = Store.sub(gift, "codes");
                if (codes.size() == 0) {
                    throw Refusal.err("礼包已领完");
                }
                String code = codes.remove(0).getAsString();
                Store.sub(gift, "given").add(code);
                JsonObject entry = new JsonObject();
                entry.addProperty("cardsn", Store.str(gift, "cardsn"));
                entry.addProperty("code", code);
                entry.addProperty("gettime", Store.now());
                Store.sub(user, "gift_codes").add(entry);
                return codeData(code);
            }
            case ApiUrls.SEARCH_GIFT_CODE: {
                r.requireUser();
                JsonArray given = Store.sub(gift(r.get("cardid")), "given");
                if (given.size() == 0) {
                    throw Refusal.err("暂无可淘的礼包码");
                }
                List<JsonElement> codes = new ArrayList<>();
                for (JsonElement code : given) {
                    codes.add(code);
                }
                return codeData(store.pickOne(codes).getAsString());
            }
            case ApiUrls.CHECK_FIRST_CHARGE: {
                user = r.requireUser();
                JsonObject game = game(r.get("gameid"));
                if (!Store.contains(Store.sub(user, "first_charges"), Store.str(game, "gameid"))) {
                    throw Refusal.err("您还没有申请首充");
                }
                return chargeInfo(game);
            }
            case ApiUrls.APPLY_FIRST_CHARGE: {
                user = r.requireUser();
                JsonObject game = game(r.get("gameid"));
                String gameid = Store.str(game, "gameid");
                JsonArray applied = Store.sub(user, "first_charges");
                if (!"1".equals(r.get("apply"))) {
                    Store.remove(applied, gameid);
                    return null;
                }
                // the first application answers without data, a repeated one with the app id
                if (!Store.contains(applied, gameid)) {
                    applied.add(gameid);
                    return null;
                }
                return chargeInfo(game);
            }
            default:
                return NOT_MINE;
        }
    }

    private JsonObject game(String gameid) {
        JsonObject game = store.game(gameid);
        if (game == null) {
            throw Refusal.err("游戏不存在");
        }
        return game;
    }

    private JsonObject comment(String cid) {
        JsonObject comment = Store.find(store.list("comments"), "cid", cid);
        if (comment == null) {
            throw Refusal.err("评论不存在");
        }
        return comment;
    }

    private JsonObject gift(String cardsn) {
        JsonObject gift = Store.find(store.list("gifts"), "cardsn", cardsn);
        if (gift == null) {
            throw Refusal.err("礼包不存在");
        }
        return gift;
    }

    /** A gift code as the callers read it: CardInfo ("card") and CardCode & co. ("b"). */
    private static JsonObject codeData(String code) {
        JsonObject data = new JsonObject();
        data.addProperty("b", code);
        data.addProperty("card", code);
        return data;
    }

    /** BTGameDetailActivity.ChargeInfo: the game's first-charge SDK app id. */
    private static JsonObject chargeInfo(JsonObject game) {
        JsonObject info = new JsonObject();
        info.addProperty("value", Store.str(game, "sdk_appid"));
        return info;
    }

    /**
     * The game as GameInfoBean, with the parts whose flag the request sends as "1": cardlist,
     * serverlist (null when the game has none), newslist (with the game's activities),
     * gonglv_list, like_games. A logged-in viewer's history records the visit.
     */
    private JsonObject detail(Request r) {
        JsonObject game = game(r.get("gameid"));
        String gameid = Store.str(game, "gameid");
        JsonObject view = store.gameView(game, r.user);
        if ("1".equals(r.get("cardlist"))) {
            JsonArray cards = new JsonArray();
            for (JsonObject gift : Store.objects(store.list("gifts"))) {
                if (gameid.equals(Store.str(gift, "gameid"))) {
                    JsonObject card = Store.pick(gift, "cardsn", "cardname", "cardcontent",
                            "cardusage", "youxiaoqi", "is_recharge");
                    card.addProperty("remain", Store.sub(gift, "codes").size());
                    cards.add(card);
                }
            }
            view.add("cardlist", cards);
        }
        if ("1".equals(r.get("serverlist"))) {
            long today = Store.startOfToday();
            List<JsonObject> servers = new ArrayList<>();
            for (JsonObject server : Store.objects(store.list("servers"))) {
                if (gameid.equals(Store.str(server, "gameid"))) {
                    JsonObject item = Store.pick(server, "sid", "sername");
                    item.addProperty("begintime",
                            String.valueOf(GameListHandler.beginTime(server, today)));
                    servers.add(item);
                }
            }
            Collections.sort(servers, (a, b) ->
                    Long.compare(Store.num(a, "begintime"), Store.num(b, "begintime")));
            view.add("serverlist", Store.arrayOrNull(servers));
        }
        if ("1".equals(r.get("newslist"))) {
            view.add("newslist", news(gameid, "news", true));
            view.add("youxihuodong", news(gameid, "activity", true));
            view.add("dujiahuodong", news(gameid, "exclusive", true));
        }
        if ("1".equals(r.get("gonglv_list"))) {
            view.add("gonglv_list", news(gameid, "gonglve", false));
        }
        if ("1".equals(r.get("like_games"))) {
            JsonArray likes = new JsonArray();
            for (JsonObject other : store.related(game, 4)) {
                likes.add(Store.pick(other, "gameid", "gamename", "gameicon", "game_type"));
            }
            view.add("like_game_list", likes);
        }
        if (r.user != null) {
            store.addFootprint(r.user, gameid);
        }
        return view;
    }

    /** The game's news of one kind, the latest first (NewslistBean or GongLvInfoBean). */
    private JsonArray news(String gameid, String kind, boolean withUrl) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject news : Store.objects(store.list("news"))) {
            if (gameid.equals(Store.str(news, "gameid")) && kind.equals(Store.str(news, "kind"))) {
                items.add(withUrl ? Store.pick(news, "id", "title", "url", "fabutime")
                        : Store.pick(news, "id", "title", "fabutime"));
            }
        }
        Collections.sort(items, (a, b) ->
                Long.compare(Store.num(b, "fabutime"), Store.num(a, "fabutime")));
        return Store.toArray(items);
    }

    /** A CPS game as CpsGameInfoBean with its gifts. */
    private JsonObject cpsDetail(String cid) {
        JsonObject game = Store.find(store.list("cps_games"), "cid", cid);
        if (game == null) {
            throw Refusal.err("游戏不存在");
        }
        JsonObject view = Store.copy(game);
        view.addProperty("download_url", store.url(Store.str(game, "download_url")));
        JsonArray cards = new JsonArray();
        for (JsonObject gift : Store.objects(store.list("gifts"))) {
            if (cid.equals(Store.str(gift, "cid"))) {
                cards.add(Store.pick(gift, "cardsn", "cardname", "cardcontent", "cardusage"));
            }
        }
        view.add("cardlist", cards);
        return view;
    }
}
