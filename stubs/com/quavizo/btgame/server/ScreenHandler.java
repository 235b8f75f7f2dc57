// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavizo.btgame.network.ApiUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * The endpoints of the later screens (last group of ApiUrls but the password reset, which
 * AccountHandler answers): a comment with its replies, writing comments and questions, a user's
 * comments and questions, rebate applications, a trade good and buying or editing it, and the
 * games that take account transfers with the user's transfer applications.
 */
class ScreenHandler implements Handler {

    private final Store store;

    ScreenHandler(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String endpoint, Request r) {
        JsonObject user;
        switch (endpoint) {
            case ApiUrls.GET_COMMENT_DETAIL: {
                JsonObject comment = Store.find(store.list("comments"), "cid", r.get("cid"));
                if (comment == null) {
                    throw Refusal.err("评论不存在");
                }
                JsonArray replies = new JsonArray();
                for (JsonObject reply : Store.objects(Store.sub(comment, "replies"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("user_nickname", Store.str(
                            store.userById(Store.str(reply, "uid")), "user_nickname"));
                    item.addProperty("content", Store.str(reply, "content"));
                    item.addProperty("add_time", Store.str(reply, "add_time"));
                    replies.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("comment_info", store.commentView(comment, r.user));
                data.add("reply_list", replies);
                return data;
            }
            case ApiUrls.POST_COMMENT: {
                user = r.requireUser();
                JsonObject game = game(r.get("gameid"));
                JsonArray comments = store.list("comments");
                JsonObject comment = new JsonObject();
                comment.addProperty("cid", Store.nextId(comments, "cid"));
                comment.addProperty("gameid", Store.str(game, "gameid"));
                comment.addProperty("uid", Store.str(user, "uid"));
                comment.addProperty("content", r.need("content", "请输入评论内容"));
                comment.addProperty("add_time", Store.now());
                comment.addProperty("verify_status", 1);
                comments.add(comment);
                store.progressTasks(user, "comment");
                return null;
            }
            case ApiUrls.GET_USER_COMMENT_LIST: {
                String uid = r.has("uid") ? r.get("uid") : Store.str(r.requireUser(), "uid");
                List<JsonElement> items = new ArrayList<>();
                for (JsonObject comment : store.comments(null, uid)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("cid", Store.str(comment, "cid"));
                    item.addProperty("gamename",
                            Store.str(store.game(Store.str(comment, "gameid")), "gamename"));
                    item.addProperty("content", Store.str(comment, "content"));
                    item.addProperty("add_time", Store.str(comment, "add_time"));
                    item.addProperty("reply_count", Store.sub(comment, "replies").size());
                    items.add(item);
                }
                return Store.page(items, r, 10);
            }
            case ApiUrls.GET_GAME_QUESTION_LIST:
                return Store.page(questionItems(store.questions(r.get("gameid"), null)), r, 10);
            case ApiUrls.GET_USER_QUESTION_LIST: {
                String uid = r.has("uid") ? r.get("uid") : Store.str(r.requireUser(), "uid");
                return Store.page(questionItems(store.questions(null, uid)), r, 10);
            }
            case ApiUrls.ASK_QUESTION: {
                user = r.requireUser();
                JsonObject game = game(r.get("gameid"));
                JsonArray questions = store.list("questions");
                JsonObject question = new JsonObject();
                question.addProperty("qid", Store.nextId(questions, "qid"));
                question.addProperty("gameid", Store.str(game, "gameid"));
                question.addProperty("uid", Store.str(user, "uid"));
                question.addProperty("content", r.need("content", "请输入问题"));
                question.addProperty("add_time", Store.now());
                question.add("answers", new JsonArray());
                questions.add(question);
                return null;
            }
            case ApiUrls.APPLY_REWARD: {
                user = r.requireUser();
                String gameName = r.need("gamename", "请输入游戏名");
                JsonObject game = Store.find(store.list("games"), "gamename", gameName);
                JsonArray rewards = Store.sub(user, "rewards");
                JsonObject reward = new JsonObject();
                reward.addProperty("id", Store.nextId(rewards, "id"));
                reward.addProperty("game_type", r.has("game_type") ? r.get("game_type")
                        : Store.str(game, "game_type"));
                reward.addProperty("gameid", Store.str(game, "gameid"));
                reward.addProperty("gamename", gameName);
                reward.addProperty("servername", r.need("servername", "请输入区服"));
                reward.addProperty("rolename", r.need("rolename", "请输入角色名"));
                reward.addProperty("amount", r.need("amount", "请输入充值金额"));
                reward.addProperty("add_time", Store.now());
                reward.addProperty("status", 0);
                reward.addProperty("status_text", "审核中");
                rewards.add(reward);
                return null;
            }
            case ApiUrls.GET_TRADE_GOOD_DETAIL:
                store.releaseExpiredHolds();
                return store.goodView(good(r.get("gid")), r.user);
            case ApiUrls.BUY_TRADE_GOOD: {
                user = r.requireUser();
                store.releaseExpiredHolds();
                JsonObject good = good(r.get("gid"));
                if (Store.num(good, "goods_status") == 4
                        && Store.str(user, "uid").equals(Store.str(good, "buyer_uid"))) {
                    // the user pays the order that already holds the good
                    return Store.payBean(Store.find(store.list("orders"), "order_no",
                            Store.str(good, "order_no")));
                }
                if (Store.num(good, "goods_status") != 3) {
                    throw Refusal.err("该商品已下架或已售出");
                }
                if (Store.str(user, "uid").equals(Store.str(good, "seller_uid"))) {
                    throw Refusal.err("不能购买自己的商品");
                }
                JsonObject order = store.createOrder(user, 3, Store.str(good, "goods_title"),
                        Store.str(store.game(Store.str(good, "gameid")), "gamename"),
                        Store.dbl(good, "goods_price"), "");
                good.addProperty("goods_status", 4);
                good.addProperty("buyer_uid", Store.str(user, "uid"));
                good.addProperty("order_no", Store.str(order, "order_no"));
                return Store.payBean(order);
            }
            case ApiUrls.MODIFY_TRADE_GOOD: {
                user = r.requireUser();
                JsonObject good = good(r.get("gid"));
                if (!Store.str(user, "uid").equals(Store.str(good, "seller_uid"))) {
                    throw Refusal.err("这不是您的商品");
                }
                long status = Store.num(good, "goods_status");
                if (status == 4 || status == 5 || status == 10) {
                    throw Refusal.err("该商品无法修改");
                }
                String title = r.need("title", "请输入商品标题");
                if (r.getDouble("price", 0) <= 0) {
                    throw Refusal.err("请输入正确的价格");
                }
                good.addProperty("goods_title", title);
                good.addProperty("goods_price", r.get("price").trim());
                // a changed good is reviewed again before it is on sale
                good.addProperty("goods_status", 1);
                good.addProperty("fail_reason", "");
                return null;
            }
            case ApiUrls.GET_TRANSFER_GAME_LIST: {
                List<JsonElement> games = new ArrayList<>();
                for (JsonObject game : store.games()) {
                    if (game.has("transfer_rewards")) {
                        games.add(store.gameView(game, r.user));
                    }
                }
                return Store.page(games, r, 10);
            }
            case ApiUrls.APPLY_TRANSFER: {
                user = r.requireUser();
                // index_id names one transfer reward of one game
                JsonObject game = null;
                JsonObject reward = null;
                for (JsonObject candidate : store.games()) {
                    JsonObject found = Store.find(Store.sub(candidate, "transfer_rewards"),
                            "index_id", r.get("index_id"));
                    if (found != null) {
                        game = candidate;
                        reward = found;
                    }
                }
                if (reward == null) {
                    throw Refusal.err("转游奖励不存在");
                }
                JsonArray transfers = Store.sub(user, "transfers");
                JsonObject apply = new JsonObject();
                apply.addProperty("apply_id", Store.nextId(transfers, "apply_id"));
                apply.addProperty("gameid", Store.str(game, "gameid"));
                apply.addProperty("index_id", Store.str(reward, "index_id"));
                apply.addProperty("old_gamename", r.need("old_gamename", "请输入原游戏名"));
                apply.addProperty("old_servername", r.need("old_servername", "请输入原区服"));
                apply.addProperty("old_rolename", r.need("old_rolename", "请输入原角色名"));
                apply.addProperty("servername", r.need("servername", "请输入新区服"));
                apply.addProperty("rolename", r.need("rolename", "请输入新角色名"));
                apply.addProperty("add_time", Store.now());
                apply.addProperty("status_text", "审核中");
                transfers.add(apply);
                store.progressTasks(user, "transfer");
                return null;
            }
            case ApiUrls.GET_TRANSFER_RECORD: {
                user = r.requireUser();
                JsonObject apply = Store.find(Store.sub(user, "transfers"), "apply_id",
                        r.get("apply_id"));
                if (apply == null) {
                    throw Refusal.err("转游记录不存在");
                }
                JsonObject game = store.game(Store.str(apply, "gameid"));
                JsonObject reward = Store.find(Store.sub(game == null ? new JsonObject() : game,
                        "transfer_rewards"), "index_id", Store.str(apply, "index_id"));
                JsonObject data = Store.pick(apply, "apply_id", "old_gamename", "old_servername",
                        "old_rolename", "servername", "rolename", "status_text");
                data.addProperty("gamename", Store.str(game, "gamename"));
                data.addProperty("reward_content", Store.str(reward, "reward_content"));
                data.addProperty("add_time", Store.str(apply, "add_time"));
                return data;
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

    private JsonObject good(String gid) {
        JsonObject good = Store.find(store.list("trade_goods"), "gid", gid);
        if (good == null) {
            throw Refusal.err("商品不存在");
        }
        return good;
    }

    private List<JsonElement> questionItems(List<JsonObject> questions) {
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject question : questions) {
            items.add(store.questionItem(question));
        }
        return items;
    }
}
