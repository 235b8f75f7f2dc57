// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.quavizo.btgame.network.ApiUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Welfare: first-recharge vouchers and coupons to receive, invitations and shares, activities and
 * announcements, a game's coupons, the user's coupons and the share card.
 */
class WelfareHandler implements Handler {

    private final Store store;

    WelfareHandler(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String endpoint, Request r) {
        JsonObject user;
        switch (endpoint) {
            case ApiUrls.GET_WELFARE_LIST: {
                JsonObject data = new JsonObject();
                data.add("list", freeRecharges(r.user));
                return data;
            }
            case ApiUrls.GET_WELFARE_COUPONS: {
                JsonObject data = new JsonObject();
                data.addProperty("share_status",
                        r.user != null && Store.sub(r.user, "shares").size() > 0 ? 1 : 0);
                data.add("shouchong_list", freeRecharges(r.user));
                JsonArray coupons = new JsonArray();
                for (JsonObject coupon : Store.objects(store.list("coupons"))) {
                    JsonObject game = store.game(Store.str(coupon, "gameid"));
                    if (Store.flag(coupon, "welfare") && game != null) {
                        JsonObject item = Store.pick(game, "gameid", "gamename", "gameicon");
                        item.addProperty("coupon_id", Store.str(coupon, "coupon_id"));
                        item.addProperty("amount", Store.str(coupon, "amount"));
                        item.addProperty("status", r.user != null && Store.userCoupon(r.user,
                                Store.str(coupon, "coupon_id")) != null ? 1 : 0);
                        coupons.add(item);
                    }
                }
                data.add("coupon_list", coupons);
                return data;
            }
            case ApiUrls.RECEIVE_COUPON: {
                user = r.requireUser();
                JsonObject coupon = Store.find(store.list("coupons"), "coupon_id",
                        r.get("coupon_id"));
                if (coupon == null) {
                    throw Refusal.err("优惠券不存在");
                }
                store.receiveCoupon(user, coupon);
                return new JsonPrimitive("领取成功");
            }
            case ApiUrls.RECEIVE_FREE_RECHARGE: {
                user = r.requireUser();
                JsonObject offer = Store.find(store.list("free_recharges"), "gameid",
                        r.get("gameid"));
                if (offer == null) {
                    throw Refusal.err("该游戏没有首充券");
                }
                receiveFreeRecharge(user, offer);
                return new JsonPrimitive("领取成功");
            }
            case ApiUrls.RECEIVE_ALL_FREE_RECHARGE: {
                user = r.requireUser();
                int received = 0;
                for (JsonObject offer : Store.objects(store.list("free_recharges"))) {
                    if (!Store.contains(Store.sub(user, "free_recharges"),
                            Store.str(offer, "gameid"))) {
                        receiveFreeRecharge(user, offer);
                        received++;
                    }
                }
                if (received == 0) {
                    throw Refusal.err("没有可领取的首充券");
                }
                return new JsonObject();
            }
            case ApiUrls.GET_INVITE_INFO:
                return inviteInfo(r.requireUser(), null);
            case ApiUrls.INVITE_GAME: {
                user = r.requireUser();
                JsonObject game = store.game(r.get("gameid"));
                if (game == null) {
                    throw Refusal.err("游戏不存在");
                }
                return inviteInfo(user, game);
            }
            case ApiUrls.ADD_INVITE:
            case ApiUrls.SEND_SHARE_SUCCESS: {
                user = r.requireUser();
                JsonObject share = new JsonObject();
                share.addProperty("gameid", r.has("gameid") ? r.get("gameid") : "0");
                share.addProperty("type", r.has("type") ? r.get("type") : "");
                share.addProperty("time", Store.now());
                Store.sub(user, "shares").add(share);
                store.progressTasks(user, "share");
                return null;
            }
            case ApiUrls.GET_ACTIVITIES_LIST:
                return Store.page(activities("activity"), r, 10);
            case ApiUrls.GET_ACTIVITY_ANNOUNCEMENTS:
                return Store.page(activities("announcement"), r, 10);
            case ApiUrls.GET_ACTIVITY_INFO: {
                // an activity or a game's news item (ids are unique across both lists)
                JsonObject activity = Store.find(store.list("activities"), "id", r.get("id"));
                if (activity == null) {
                    activity = Store.find(store.list("news"), "id", r.get("id"));
                }
                if (activity == null) {
                    throw Refusal.err("活动不存在");
                }
                return activityView(activity);
            }
            case ApiUrls.GET_GAME_COUPON_LIST: {
                List<JsonElement> coupons = new ArrayList<>();
                for (JsonObject coupon : Store.objects(store.list("coupons"))) {
                    if (Store.str(coupon, "gameid").equals(r.get("gameid"))
                            && Store.num(coupon, "expiry") > Store.now()) {
                        JsonObject item = Store.pick(coupon, "coupon_id", "coupon_name",
                                "amount", "use_cdt");
                        item.addProperty("expiry", Store.date(Store.num(coupon, "expiry")));
                        item.addProperty("status", r.user != null && Store.userCoupon(r.user,
                                Store.str(coupon, "coupon_id")) != null ? 10 : 0);
                        coupons.add(item);
                    }
                }
                return Store.page(coupons, r, 10);
            }
            case ApiUrls.GET_MY_COUPONS: {
                user = r.requireUser();
                JsonArray unused = new JsonArray();
                JsonArray used = new JsonArray();
                JsonArray expired = new JsonArray();
                for (JsonObject entry : Store.objects(Store.sub(user, "coupons"))) {
                    JsonObject coupon = Store.find(store.list("coupons"), "coupon_id",
                            Store.str(entry, "coupon_id"));
                    if (coupon == null) {
                        continue;
                    }
                    String state = store.couponState(entry);
                    JsonArray target = "used".equals(state) ? used
                            : "expired".equals(state) ? expired : unused;
                    target.add(couponInfo(coupon));
                }
                JsonObject data = new JsonObject();
                data.addProperty("unused_count", unused.size());
                data.add("unused", unused);
                data.add("used", used);
                data.add("expired", expired);
                return data;
            }
            case ApiUrls.GET_UN_ENABLE_GAMES: {
                StringBuilder names = new StringBuilder();
                for (JsonObject game : store.games()) {
                    if (Store.flag(game, "coupon_disabled")) {
                        if (names.length() > 0) {
                            names.append("、");
                        }
                        names.append(Store.str(game, "gamename"));
                    }
                }
                return new JsonPrimitive(names.toString());
            }
            case ApiUrls.REQUEST_SHARE_INFO: {
                user = r.requireUser();
                JsonObject data = new JsonObject();
                data.addProperty("reg_info", Store.date(Store.num(user, "reg_time")) + " 加入");
                data.addProperty("user_level_info", "Lv." + Store.num(user, "user_level"));
                data.addProperty("medal_info", "累计签到" + Store.num(user, "signed_days") + "天");
                data.addProperty("count_info",
                        "玩过" + Store.sub(user, "footprints").size() + "款游戏");
                data.addProperty("url", shareUrl(user, null));
                return data;
            }
            default:
                return NOT_MINE;
        }
    }

    /** The first-recharge vouchers as NewFreeRechargeInfoBean, status 1 when received. */
    private JsonArray freeRecharges(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject offer : Store.objects(store.list("free_recharges"))) {
            JsonObject game = store.game(Store.str(offer, "gameid"));
            if (game == null) {
                continue;
            }
            JsonObject item = Store.pick(game, "gameid", "gamename", "gameicon");
            item.addProperty("coupon_id", "0");
            item.addProperty("amount", Store.str(offer, "amount"));
            item.addProperty("status", user != null && Store.contains(
                    Store.sub(user, "free_recharges"), Store.str(offer, "gameid")) ? 1 : 0);
            list.add(item);
        }
        return list;
    }

    private void receiveFreeRecharge(JsonObject user, JsonObject offer) {
        if (Store.str(user, "mob").isEmpty()) {
            throw new Refusal("mobile_no_bound", "请先绑定手机号");
        }
        JsonArray received = Store.sub(user, "free_recharges");
        if (Store.contains(received, Store.str(offer, "gameid"))) {
            throw Refusal.err("您已领取过该首充券");
        }
        received.add(Store.str(offer, "gameid"));
    }

    /** InviteInfoBean: the user's invitations and the share texts (of a game, when given). */
    private JsonObject inviteInfo(JsonObject user, JsonObject game) {
        JsonObject share = Store.copy(Store.subObject(store.config(), "share"));
        share.addProperty("url", shareUrl(user, game));
        if (game != null) {
            String prefix = "【" + Store.str(game, "gamename") + "】";
            for (String key : new String[]{"wx_title", "qq_title", "qqzone_title",
                    "copy_title"}) {
                share.addProperty(key, prefix + Store.str(share, key));
            }
            share.addProperty("icon", Store.str(game, "gameicon"));
        }
        double sum = 0;
        for (JsonObject invite : Store.objects(Store.sub(user, "invites"))) {
            sum += Store.dbl(invite, "reward");
        }
        JsonObject info = new JsonObject();
        info.addProperty("count", String.valueOf(Store.sub(user, "invites").size()));
        info.addProperty("sum", Store.number(sum).getAsString());
        info.add("invite_info", share);
        return info;
    }

    private String shareUrl(JsonObject user, JsonObject game) {
        String url = Store.str(Store.subObject(store.config(), "share"), "url");
        url += (url.contains("?") ? "&" : "?") + "uid=" + Store.str(user, "uid");
        if (game != null) {
            url += "&gameid=" + Store.str(game, "gameid");
        }
        return url;
    }

    /** Activities of one kind ("activity" or "announcement"), the latest first. */
    private List<JsonElement> activities(String kind) {
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject activity : Store.objects(store.list("activities"))) {
            if (kind.equals(Store.str(activity, "kind"))) {
                matching.add(activity);
            }
        }
        Collections.sort(matching, (a, b) ->
                Long.compare(Store.num(b, "fabutime"), Store.num(a, "fabutime")));
        List<JsonElement> views = new ArrayList<>();
        for (JsonObject activity : matching) {
            views.add(activityView(activity));
        }
        return views;
    }

    /** The activity as ActivitiesInfoBean, with its game's name, icon and details. */
    private JsonObject activityView(JsonObject activity) {
        JsonObject view = Store.pick(activity, "id", "title", "pic", "icon", "url", "fabutime",
                "content", "gameid");
        JsonObject game = store.game(Store.str(activity, "gameid"));
        if (game != null) {
            view.addProperty("gamename", Store.str(game, "gamename"));
            view.addProperty("gameicon", Store.str(game, "gameicon"));
            view.addProperty("genre_name", store.genreName(game));
            view.addProperty("apksize", Store.str(game, "apksize"));
            view.addProperty("payrate", Store.str(game, "payrate"));
        }
        return view;
    }

    /** The coupon as CouponsBean.CouponsInfoBean. */
    private JsonObject couponInfo(JsonObject coupon) {
        JsonObject game = store.game(Store.str(coupon, "gameid"));
        JsonObject info = Store.pick(coupon, "coupon_name", "amount", "use_cdt", "gameid",
                "coupon_type", "rmark", "expiry");
        info.addProperty("gamename", game == null ? "全部游戏" : Store.str(game, "gamename"));
        info.addProperty("game_type", Store.num(game, "game_type"));
        return info;
    }
}
