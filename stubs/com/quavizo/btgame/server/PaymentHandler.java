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
 * CPS games (games of partner platforms the user keeps in "my games"), the user's accounts on
 * those platforms, payment orders, the balance and the customer-service contact. An order paid
 * through Alipay or WeChat is created unpaid and stays so (no payment reaches this server); one
 * paid from the balance (the app's own account) takes its price off it and is paid at once. A
 * coin exchange takes the user's coins.
 */
class PaymentHandler implements Handler {

    private final Store store;

    PaymentHandler(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String endpoint, Request r) {
        JsonObject user;
        switch (endpoint) {
            case ApiUrls.GET_CPS_GAME_LIST: {
                user = r.requireUser();
                List<JsonObject> mine = Store.objects(Store.sub(user, "cps_games"));
                Collections.sort(mine, (a, b) ->
                        Long.compare(Store.num(b, "lastudtime"), Store.num(a, "lastudtime")));
                List<JsonElement> views = new ArrayList<>();
                for (JsonObject entry : mine) {
                    JsonObject game = Store.find(store.list("cps_games"), "cid",
                            Store.str(entry, "cid"));
                    if (game != null) {
                        JsonObject view = Store.copy(game);
                        view.addProperty("id", Store.str(entry, "id"));
                        view.addProperty("uid", Store.str(user, "uid"));
                        view.addProperty("lastudtime", Store.str(entry, "lastudtime"));
                        views.add(view);
                    }
                }
                return Store.page(views, r, 10);
            }
            case ApiUrls.DELETE_CPS_GAME: {
                user = r.requireUser();
                JsonObject entry = Store.find(Store.sub(user, "cps_games"), "cid", r.get("cid"));
                if (entry == null) {
                    throw Refusal.err("游戏不存在");
                }
                Store.sub(user, "cps_games").remove(entry);
                return null;
            }
            case ApiUrls.GET_PLAT_ACCOUNTS: {
                user = r.requireUser();
                List<JsonObject> accounts = new ArrayList<>();
                for (JsonObject account : Store.objects(Store.sub(user, "plat_accounts"))) {
                    if (Store.str(account, "cid").equals(r.get("cid"))) {
                        accounts.add(Store.pick(account, "id", "plat_username"));
                    }
                }
                return Store.arrayOrNull(accounts);
            }
            case ApiUrls.DELETE_PLAT_ACCOUNT: {
                user = r.requireUser();
                JsonArray accounts = Store.sub(user, "plat_accounts");
                JsonObject account = Store.find(accounts, "id", r.get("account_id"));
                if (account == null) {
                    throw Refusal.err("账号不存在");
                }
                accounts.remove(account);
                return null;
            }
            case ApiUrls.RECORD_GAME_DOWNLOAD: {
                user = r.requireUser();
                String cid = cpsGame(r.get("cid")).get("cid").getAsString();
                JsonArray mine = Store.sub(user, "cps_games");
                JsonObject entry = Store.find(mine, "cid", cid);
                if (entry == null) {
                    entry = new JsonObject();
                    entry.addProperty("id", Store.nextId(mine, "id"));
                    entry.addProperty("cid", cid);
                    mine.add(entry);
                }
                entry.addProperty("lastudtime", Store.now());
                return null;
            }
            case ApiUrls.CREATE_ORDER: {
                user = r.requireUser();
                JsonObject game = cpsGame(r.get("cid"));
                double amount = r.getDouble("amount", 0);
                if (amount <= 0) {
                    throw Refusal.err("请输入充值金额");
                }
                String account = r.need("account", "请输入游戏账号");
                // payway 5 pays from the user's balance the price after the platform's discount
                boolean balance = "5".equals(r.get("payway"));
                double price = amount * Store.dbl(game, amount < Store.dbl(game, "demarcation")
                        ? "de_discount" : "n_pay_discount") / 10;
                if (balance && Store.dbl(user, "balance") < price) {
                    throw Refusal.err("余额不足");
                }
                JsonArray accounts = Store.sub(user, "plat_accounts");
                if (findAccount(accounts, r.get("cid"), account) == null) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", Store.nextId(accounts, "id"));
                    entry.addProperty("cid", r.get("cid"));
                    entry.addProperty("plat_username", account);
                    accounts.add(entry);
                }
                JsonObject order = store.createOrder(user, 1, "游戏充值",
                        Store.str(game, "gamename"), amount, r.get("payway"));
                order.addProperty("cid", r.get("cid"));
                order.addProperty("account", account);
                if (balance) {
                    user.add("balance", Store.number(Store.dbl(user, "balance") - price));
                    order.addProperty("status", 1);
                    order.addProperty("status_text", "已支付");
                }
                return Store.payBean(order);
            }
            case ApiUrls.CHECK_ORDER: {
                // "warn": the account is not one of the user's accounts on that platform (the app
                // then offers to register one or to ask the service group)
                user = r.requireUser();
                cpsGame(r.get("cid"));
                String account = r.need("account", "请输入游戏账号");
                if (findAccount(Store.sub(user, "plat_accounts"), r.get("cid"), account) == null) {
                    throw new Refusal("warn", "该账号不是您在本平台的账号");
                }
                return null;
            }
            case ApiUrls.GET_USER_BALANCE: {
                user = r.requireUser();
                // read as BalanceBean ("balance") and as CpsGameDetailActivity.BalanceBean2 ("b")
                JsonObject data = new JsonObject();
                data.add("balance", Store.number(Store.dbl(user, "balance")));
                data.addProperty("b", Store.number(Store.dbl(user, "balance")).getAsString());
                return data;
            }
            case ApiUrls.PAY: {
                user = r.requireUser();
                double amount = r.getDouble("amount", 0);
                if (amount <= 0) {
                    throw Refusal.err("请输入充值金额");
                }
                if ("5".equals(r.get("paytype"))) {
                    // 金币兑换 pays with the user's coins and the pay password: no order is written
                    if (Store.str(user, "paypassword").isEmpty()) {
                        throw Refusal.err("请先设置支付密码");
                    }
                    if (!Store.str(user, "paypassword").equals(r.get("paypassword"))) {
                        throw Refusal.err("支付密码错误");
                    }
                    if (Store.dbl(user, "pingtaibi") < amount) {
                        throw Refusal.err("金币余额不足");
                    }
                    store.addCurrency(user, "gold", -amount, "金币兑换", "");
                    return null;
                }
                JsonObject order = store.createOrder(user, 2, "平台币充值", "", amount,
                        r.get("paytype"));
                return Store.payBean(order);
            }
            case ApiUrls.GET_KEFU_INFO:
                return store.config().get("kefu");
            default:
                return NOT_MINE;
        }
    }

    private JsonObject cpsGame(String cid) {
        JsonObject game = Store.find(store.list("cps_games"), "cid", cid);
        if (game == null) {
            throw Refusal.err("游戏不存在");
        }
        return game;
    }

    private static JsonObject findAccount(JsonArray accounts, String cid, String username) {
        for (JsonObject account : Store.objects(accounts)) {
            if (Store.str(account, "cid").equals(cid)
                    && Store.str(account, "plat_username").equals(username)) {
                return account;
            }
        }
        return null;
    }
}
