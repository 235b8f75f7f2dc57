// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavizo.btgame.network.ApiUrls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Game lists: the filtered and paged game list, boutique games, genres, search suggestions,
 * server openings, collections, rankings and related games.
 */
class GameListHandler implements Handler {

    private static final long DAY = 24 * 60 * 60;

    private final Store store;

    GameListHandler(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String endpoint, Request r) {
        switch (endpoint) {
            case ApiUrls.GET_GAME_LIST:
                return Store.page(views(filter(r), r.user), r, 10);
            case ApiUrls.GET_BOUTIQUE_GAME_LIST: {
                List<JsonObject> boutique = new ArrayList<>();
                for (JsonObject game : store.games()) {
                    if (Store.flag(game, "is_boutique")) {
                        boutique.add(game);
                    }
                }
                return Store.page(views(boutique, r.user), r, 10);
            }
            case ApiUrls.GET_GAME_GENRE_LIST: {
                JsonArray genres = new JsonArray();
                for (JsonObject genre : Store.objects(store.list("genres"))) {
                    genres.add(Store.pick(genre, "id", "name", "order", "type", "genre_type"));
                }
                return genres;
            }
            case ApiUrls.GET_SEARCH_ALL: {
                JsonObject data = new JsonObject();
                data.add("game_type1", searchGames("1"));
                data.add("game_type2", searchGames("2"));
                return data;
            }
            case ApiUrls.GET_SERVER_LIST:
                return Store.page(servers(r), r, 10);
            case ApiUrls.GET_COLLECTION_INFO: {
                JsonObject collection = Store.find(store.list("collections"), "id", r.get("id"));
                if (collection == null) {
                    throw Refusal.err("合集不存在");
                }
                List<JsonObject> games = new ArrayList<>();
                for (JsonElement gameid : Store.sub(collection, "gameids")) {
                    JsonObject game = store.game(gameid.getAsString());
                    if (game != null) {
                        games.add(game);
                    }
                }
                JsonObject data = Store.pick(collection, "title", "description");
                data.add("list", store.gameViews(games, r.user));
                return data;
            }
            case ApiUrls.GET_RANKING_LIST:
                return ranking(r.get("type"), r.user);
            case ApiUrls.GET_RELATED_GAMES: {
                JsonObject game = store.game(r.get("gameid"));
                if (game == null) {
                    throw Refusal.err("游戏不存在");
                }
                return store.gameViews(store.related(game, 8), r.user);
            }
            default:
                return NOT_MINE;
        }
    }

    private List<JsonElement> views(List<JsonObject> games, JsonObject user) {
        List<JsonElement> views = new ArrayList<>();
        for (JsonObject game : games) {
            views.add(store.gameView(game, user));
        }
        return views;
    }

    /** The games the request's filters let through, in the order it asks for. */
    private List<JsonObject> filter(Request r) {
        Set<String> types = new HashSet<>();
        if (r.has("game_type") && !"0".equals(r.get("game_type"))) {
            types.addAll(Arrays.asList(r.get("game_type").split("_")));
        }
        String genre = r.has("genre_id") && !r.get("genre_id").startsWith("-")
                ? r.get("genre_id") : null;
        String keyword = r.has("kw") ? r.get("kw").trim().toLowerCase() : null;
        String name = r.has("gamename") ? r.get("gamename").trim().toLowerCase() : null;
        String initial = r.has("word") ? r.get("word").trim().toUpperCase() : null;
        String order = r.has("order") ? r.get("order") : "";
        boolean activityOnly = "1".equals(r.get("has_hd")) || "activity".equals(order);

        List<JsonObject> games = new ArrayList<>();
        for (JsonObject game : store.games()) {
            if (!types.isEmpty() && !types.contains(Store.str(game, "game_type"))) {
                continue;
            }
            if ("1".equals(r.get("is_notbtgame")) && "1".equals(Store.str(game, "game_type"))) {
                continue;
            }
            if ("1".equals(r.get("index_tutui")) && Store.num(game, "index_tutui") != 1) {
                continue;
            }
            if (genre != null && !Store.contains(Store.sub(game, "genre_ids"), genre)) {
                continue;
            }
            if (name != null && !Store.str(game, "gamename").toLowerCase().contains(name)) {
                continue;
            }
            if (initial != null && !initial.equals(Store.str(game, "initial").toUpperCase())) {
                continue;
            }
            if (keyword != null && !matches(game, keyword)) {
                continue;
            }
            if (activityOnly && Store.str(game, "hd_biaoti").isEmpty()) {
                continue;
            }
            games.add(game);
        }
        switch (order) {
            case "hot":
                sortBy(games, "play_user_count", true);
                break;
            case "newest":
                sortBy(games, "online_time", true);
                break;
            case "score":
                sortBy(games, "score", true);
                break;
            case "discount":
                sortBy(games, "discount", false);
                break;
            default:
                break;
        }
        return games;
    }

    /** True when the keyword is in the game's name, genres or tags. */
    private boolean matches(JsonObject game, String keyword) {
        if (Store.str(game, "gamename").toLowerCase().contains(keyword)
                || store.genreName(game).toLowerCase().contains(keyword)) {
            return true;
        }
        for (JsonElement tag : Store.tagTexts(game)) {
            if (tag.getAsString().toLowerCase().contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static void sortBy(List<JsonObject> games, final String key,
            final boolean highestFirst) {
        Collections.sort(games, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byValue = Double.compare(Store.dbl(a, key), Store.dbl(b, key));
                return highestFirst ? -byValue : byValue;
            }
        });
    }

    /** The most played games of a type as SearchGameBean. */
    private JsonArray searchGames(String gameType) {
        List<JsonObject> games = new ArrayList<>();
        for (JsonObject game : store.games()) {
            if (gameType.equals(Store.str(game, "game_type"))) {
                games.add(game);
            }
        }
        sortBy(games, "play_user_count", true);
        JsonArray list = new JsonArray();
        for (JsonObject game : games.subList(0, Math.min(8, games.size()))) {
            list.add(Store.pick(game, "gameid", "gamename", "gameicon", "game_type", "discount"));
        }
        return list;
    }

    /**
     * Server openings of the request's game type on its day tab ("today", "tomorrow", "lishi"
     * for earlier ones), each as the game with its sername and begintime. A server's time in the
     * store is a day relative to today ("day_offset") and a time of day ("time", "HH:mm").
     */
    private List<JsonElement> servers(Request r) {
        long today = Store.startOfToday();
        String dt = r.has("dt") ? r.get("dt") : "today";
        long from;
        long to;
        if ("tomorrow".equals(dt)) {
            from = today + DAY;
            to = today + 2 * DAY;
        } else if ("lishi".equals(dt)) {
            from = 0;
            to = today;
        } else {
            from = today;
            to = today + DAY;
        }
        String gameType = r.has("game_type") ? r.get("game_type") : null;
        List<JsonObject> openings = new ArrayList<>();
        for (JsonObject server : Store.objects(store.list("servers"))) {
            JsonObject game = store.game(Store.str(server, "gameid"));
            long begin = beginTime(server, today);
            if (game == null || begin < from || begin >= to) {
                continue;
            }
            if (gameType != null && !gameType.equals(Store.str(game, "game_type"))) {
                continue;
            }
            JsonObject opening = store.gameView(game, r.user);
            opening.addProperty("sername", Store.str(server, "sername"));
            opening.addProperty("begintime", String.valueOf(begin));
            openings.add(opening);
        }
        final boolean latestFirst = "lishi".equals(dt);
        Collections.sort(openings, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byTime = Long.compare(Store.num(a, "begintime"), Store.num(b, "begintime"));
                return latestFirst ? -byTime : byTime;
            }
        });
        return new ArrayList<JsonElement>(openings);
    }

    /** Unix seconds of a server's opening. */
    static long beginTime(JsonObject server, long startOfToday) {
        String[] time = Store.str(server, "time").split(":");
        long seconds = 0;
        try {
            seconds = Long.parseLong(time[0].trim()) * 3600;
            if (time.length > 1) {
                seconds += Long.parseLong(time[1].trim()) * 60;
            }
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        return startOfToday + Store.num(server, "day_offset") * DAY + seconds;
    }

    /**
     * Users ranked by points received ("intergral"), payments this week ("pay_week") or in all
     * ("pay"), or days signed in ("sign"), as RankingBean for {@code user} (may be null).
     */
    private JsonObject ranking(String type, JsonObject user) {
        final String field;
        if ("pay".equals(type)) {
            field = "pay_total";
        } else if ("pay_week".equals(type)) {
            field = "pay_week";
        } else if ("sign".equals(type)) {
            field = "signed_days";
        } else {
            field = "got_intergral";
        }
        List<JsonObject> users = Store.objects(store.list("users"));
        Collections.sort(users, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(Store.dbl(b, field), Store.dbl(a, field));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject ranked : users.subList(0, Math.min(30, users.size()))) {
            JsonObject item = Store.pick(ranked, "uid", "user_nickname", "user_icon");
            item.addProperty("value", Store.number(Store.dbl(ranked, field)).getAsString());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("bottom_show", user == null ? 0 : 1);
        data.addProperty("my_ranking", user == null ? 0 : store.rank(user, field));
        data.addProperty("got_intergral", user == null ? 0 : Store.num(user, "got_intergral"));
        data.addProperty("signed_days", user == null ? 0 : Store.num(user, "signed_days"));
        data.add("list", list);
        return data;
    }
}
