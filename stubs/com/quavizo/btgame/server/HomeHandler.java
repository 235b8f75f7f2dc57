// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavizo.btgame.network.ApiUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Start-up and home configuration: splash, menu and switches, versions, the VIP offer, the home
 * pop-up, the first page of each home tab and the first-recharge games.
 */
class HomeHandler implements Handler {

    private static final String[] AD_KEYS = {"id", "title", "pic", "type", "url", "gameid",
            "game_type"};

    private final Store store;

    HomeHandler(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String endpoint, Request r) {
        JsonObject config = store.config();
        switch (endpoint) {
            case ApiUrls.GET_SPLASH_INFO:
                return config.get("splash");
            case ApiUrls.GET_MENU_CONFIG: {
                JsonObject hideInfo = Store.copy(Store.subObject(config, "hide_info"));
                hideInfo.addProperty("receive_intergral",
                        r.user == null ? 0 : store.unclaimedIntegral(r.user));
                return hideInfo;
            }
            case ApiUrls.GET_ROLL_DATA:
                return store.list("roll_data");
            case ApiUrls.GET_HOME_PAGE_INFO:
                return config.get("home_page_info");
            case ApiUrls.GET_SWITCH_STATUS: {
                JsonObject status = new JsonObject();
                status.addProperty("a", Store.num(config, "switch_status"));
                return status;
            }
            case ApiUrls.GET_VERSION_INFO: {
                JsonObject version = Store.copy(Store.subObject(config, "version"));
                version.addProperty("appdir", store.url(Store.str(version, "appdir")));
                return version;
            }
            case ApiUrls.GET_VIP_CONTENT: {
                JsonObject user = r.requireUser();
                JsonObject vip = Store.subObject(config, "vip_content");
                // nothing to show once this offer was received
                if (Store.contains(Store.sub(user, "vip_rewards"), Store.str(vip, "mt_id"))) {
                    return null;
                }
                return vip;
            }
            case ApiUrls.REQUEST_VIP_REWARD: {
                JsonObject user = r.requireUser();
                JsonObject vip = Store.subObject(config, "vip_content");
                String mtId = Store.str(vip, "mt_id");
                if (!mtId.equals(r.get("mt_id"))) {
                    throw Refusal.err("活动不存在");
                }
                if (Store.contains(Store.sub(user, "vip_rewards"), mtId)) {
                    throw Refusal.err("您已领取过该奖励");
                }
                Store.sub(user, "vip_rewards").add(mtId);
                store.addCurrency(user, "intergral", Store.dbl(vip, "intergral"), "VIP奖励", "");
                store.addCurrency(user, "gold", Store.dbl(vip, "gold"), "VIP奖励", "");
                return null;
            }
            case ApiUrls.GET_QUESTION_COUNT: {
                JsonObject user = r.requireUser();
                long since = r.getInt("request_time", 0);
                int count = 0;
                String uid = Store.str(user, "uid");
                for (JsonObject question : store.questions(null, uid)) {
                    for (JsonObject answer : Store.objects(Store.sub(question, "answers"))) {
                        if (!uid.equals(Store.str(answer, "uid"))
                                && Store.num(answer, "add_time") > since) {
                            count++;
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("request_time", Store.now());
                data.addProperty("total_count", count);
                return data;
            }
            case ApiUrls.REQUEST_HOME_AD:
                return config.get("home_ad");
            case ApiUrls.GET_HOME_INDEX:
                return index("1", r.user);
            case ApiUrls.GET_DISCOUNT_INDEX:
                return index("2", r.user);
            case ApiUrls.GET_H5_INDEX:
                return index("3", r.user);
            case ApiUrls.GET_SINGLE_INDEX:
                return index("4", r.user);
            case ApiUrls.REQUEST_TEMP_FREE_RECHARGE:
                return freeRechargeGames(null, r.user);
            default:
                return NOT_MINE;
        }
    }

    /**
     * The first page of the home tab of games of {@code gameType}. The tabs read it under
     * different names (IndexData, H5IndexData, SingleTabGames, DiscountTabGamesBean and
     * HomeGameIndexBean), so each list is given under each of its names.
     */
    private JsonObject index(String gameType, JsonObject user) {
        JsonObject data = new JsonObject();

        JsonArray sliders = new JsonArray();
        for (JsonObject slider : Store.objects(store.list("sliders"))) {
            if (gameType.equals(Store.str(slider, "tab"))) {
                sliders.add(Store.pick(slider, "pic", "title", "url"));
            }
        }
        putAll(data, sliders, "sliders", "lunbotu", "banners", "sliderInfos");

        JsonArray rolls = new JsonArray();
        for (JsonObject roll : Store.objects(store.list("roll_data"))) {
            if (gameType.equals(Store.str(store.game(Store.str(roll, "gameid")), "game_type"))) {
                rolls.add(roll);
            }
        }
        putAll(data, rolls, "rollData", "tixiangundong");
        putAll(data, ads(gameType, "list"), "adList", "adverts", "chapingguanggao");
        putAll(data, ads(gameType, "notice"), "gonggaokuaibao");
        putAll(data, ads(gameType, "report"), "appReportAds");

        List<JsonObject> games = new ArrayList<>();
        List<JsonObject> boutique = new ArrayList<>();
        for (JsonObject game : store.games()) {
            if (gameType.equals(Store.str(game, "game_type"))) {
                games.add(game);
                if (Store.flag(game, "is_boutique")) {
                    boutique.add(game);
                }
            }
        }
        List<JsonObject> hot = sorted(games, "play_user_count");
        List<JsonObject> newest = sorted(games, "online_time");
        List<JsonObject> ranked = sorted(games, "score");
        int top = Math.min(3, hot.size());
        putAll(data, store.gameViews(boutique, user), "boutiqueGames", "jingpin");
        putAll(data, store.gameViews(hot, user), "remen", "rementuijian", "tab1Games",
                "meizhouremen");
        putAll(data, store.gameViews(hot.subList(0, top), user), "gameListTop");
        putAll(data, store.gameViews(hot.subList(top, hot.size()), user), "gameListBottom");
        putAll(data, store.gameViews(newest, user), "xinshangjia", "xinyoushangjia",
                "zuixinshangjia", "tab2Games");
        putAll(data, store.gameViews(ranked, user), "paihangbang", "tab3Games");
        putAll(data, store.gameViews(games, user), "gamelist", "gengduoyouxi", "indexGames",
                "gameInfos");

        List<JsonObject> played = new ArrayList<>();
        if (user != null) {
            for (JsonObject footprint : store.footprints(user)) {
                JsonObject game = store.game(Store.str(footprint, "gameid"));
                if (game != null && gameType.equals(Store.str(game, "game_type"))) {
                    played.add(game);
                }
            }
        }
        putAll(data, store.gameViews(played, user), "playedGames", "game_history");

        JsonArray fuli = freeRechargeGames(gameType, user);
        data.add("fuli_list", fuli);
        data.addProperty("fuli_count", fuli.size());
        data.addProperty("h5_max_gameid", maxGameid("3"));
        data.addProperty("zk_max_gameid", maxGameid("2"));
        return data;
    }

    private static void putAll(JsonObject data, JsonArray list, String... names) {
        for (String name : names) {
            data.add(name, list);
        }
    }

    /** The home ads of a tab at one place ("list", "notice" or "report"), as IndexAdBean. */
    private JsonArray ads(String gameType, String place) {
        JsonArray ads = new JsonArray();
        for (JsonObject ad : Store.objects(store.list("index_ads"))) {
            if (gameType.equals(Store.str(ad, "tab")) && place.equals(Store.str(ad, "place"))) {
                ads.add(Store.pick(ad, AD_KEYS));
            }
        }
        return ads;
    }

    /** {@code games} by {@code key}, highest first. */
    private static List<JsonObject> sorted(List<JsonObject> games, final String key) {
        List<JsonObject> sorted = new ArrayList<>(games);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(Store.dbl(b, key), Store.dbl(a, key));
            }
        });
        return sorted;
    }

    private int maxGameid(String gameType) {
        long max = 0;
        for (JsonObject game : store.games()) {
            if (gameType.equals(Store.str(game, "game_type"))) {
                max = Math.max(max, Store.num(game, "gameid"));
            }
        }
        return (int) max;
    }

    /**
     * Games with a first-recharge offer (of one type, or all when null), as TemporaryBean; status
     * 1 when {@code user} (may be null) has received the offer.
     */
    private JsonArray freeRechargeGames(String gameType, JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject offer : Store.objects(store.list("free_recharges"))) {
            JsonObject game = store.game(Store.str(offer, "gameid"));
            if (game != null && (gameType == null
                    || gameType.equals(Store.str(game, "game_type")))) {
                JsonObject item = Store.pick(game, "gameid", "gamename", "gameicon", "game_type",
                        "discount", "hide_discount_label", "label");
                item.addProperty("status", user != null && Store.contains(
                        Store.sub(user, "free_recharges"), Store.str(offer, "gameid")) ? 1 : 0);
                list.add(item);
            }
        }
        return list;
    }
}
