// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavizo.btgame.network.ApiUrls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Points and money: the points log, bank card and Alipay binding, withdrawals, the trading of game
 * accounts (goods) and the recycling of sub-accounts.
 * <p>
 * A good's goods_status: 1 waiting for review, 2 in review, 3 on sale, 4 being bought (an unpaid
 * order holds it), 5 bought, 10 sold, -1 refused, -2 taken down; trade_time is when it was sold,
 * deleted_by the users who deleted it from their own records.
 */
class MoneyHandler implements Handler {

    private final Store store;

    MoneyHandler(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String endpoint, Request r) {
        JsonObject user;
        switch (endpoint) {
            case ApiUrls.GET_INTEGRAL_DETAIL_LIST: {
                user = r.requireUser();
                List<JsonObject> entries = new ArrayList<>();
                for (JsonObject entry : Store.objects(Store.sub(user, "currency_log"))) {
                    if ("intergral".equals(Store.str(entry, "type"))) {
                        JsonObject item = new JsonObject();
                        item.addProperty("type_name", Store.str(entry, "typename"));
                        item.addProperty("add_time", Store.num(entry, "logtime"));
                        item.addProperty("amount", Store.num(entry, "amount"));
                        entries.add(item);
                    }
                }
                Collections.sort(entries, (a, b) ->
                        Long.compare(Store.num(b, "add_time"), Store.num(a, "add_time")));
                return Store.page(entries, r, 10);
            }
            case ApiUrls.GET_WITHDRAWAL_INFO: {
                user = r.requireUser();
                JsonObject data = new JsonObject();
                data.add("bank_info", user.get("bank"));
                data.add("cash_list", Store.sub(store.config(), "cash_list"));
                return data;
            }
            case ApiUrls.GET_USER_BANK_INFO:
                return r.requireUser().get("bank");
            case ApiUrls.GET_BANK_LIST: {
                user = r.requireUser();
                JsonObject data = new JsonObject();
                data.addProperty("mobile", Store.str(user, "mob"));
                data.add("bank_list", Store.sub(store.config(), "bank_list"));
                return data;
            }
            case ApiUrls.ADD_BANK_CARD: {
                user = r.requireUser();
                JsonObject bank = new JsonObject();
                bank.addProperty("bank_code", r.need("bank_code", "请选择银行"));
                bank.addProperty("bank_name", r.need("bank_name", "请选择银行"));
                bank.addProperty("bank_no", r.need("bank_no", "请输入银行卡号"));
                bank.addProperty("usr_name", r.need("usr_name", "请输入持卡人姓名"));
                String mobile = r.has("mobile") ? r.get("mobile").trim() : Store.str(user, "mob");
                if (!store.checkCode(mobile, r.get("code"))) {
                    throw Refusal.err("验证码错误");
                }
                user.add("bank", bank);
                return null;
            }
            case ApiUrls.BIND_ALIPAY: {
                user = r.requireUser();
                String account = r.need("card_id", "请输入支付宝账号");
                String name = r.need("card_name", "请输入真实姓名");
                if (Store.str(user, "mob").isEmpty()) {
                    throw Refusal.err("请先绑定手机号");
                }
                if (!store.checkCode(Store.str(user, "mob"), r.get("code"))) {
                    throw Refusal.err("验证码错误");
                }
                JsonObject alipay = new JsonObject();
                alipay.addProperty("uid", Store.num(user, "uid"));
                alipay.addProperty("alipay_account", account);
                alipay.addProperty("alipay_name", name);
                user.add("alipay", alipay);
                return null;
            }
            case ApiUrls.WITHDRAW_INTEGRAL: {
                user = r.requireUser();
                int integral = r.getInt("integral", 0);
                JsonObject cash = Store.find(Store.sub(store.config(), "cash_list"), "intergral",
                        String.valueOf(integral));
                if (cash == null) {
                    throw Refusal.err("提现额度无效");
                }
                if (!user.has("bank") || user.get("bank").isJsonNull()) {
                    throw Refusal.err("请先绑定银行卡");
                }
                if (Store.dbl(user, "intergral") < integral) {
                    throw Refusal.err("积分不足");
                }
                store.addCurrency(user, "intergral", -integral, "积分提现", "");
                addWithdrawal(user, Store.dbl(cash, "money"), "积分提现");
                return null;
            }
            case ApiUrls.WITHDRAW: {
                user = r.requireUser();
                double amount = r.getDouble("amount", 0);
                if (amount <= 0) {
                    throw Refusal.err("请输入提现金额");
                }
                if (!user.has("bank") && !user.has("alipay")) {
                    throw Refusal.err("请先绑定银行卡");
                }
                if (Store.dbl(user, "balance") < amount) {
                    throw Refusal.err("余额不足");
                }
                user.add("balance", Store.number(Store.dbl(user, "balance") - amount));
                addWithdrawal(user, amount, "余额提现");
                return null;
            }
            case ApiUrls.GET_WITHDRAWAL_RECORDS: {
                user = r.requireUser();
                List<JsonObject> records = Store.objects(Store.sub(user, "withdrawals"));
                Collections.sort(records, (a, b) ->
                        Long.compare(Store.num(b, "logtime"), Store.num(a, "logtime")));
                return Store.page(records, r, 10);
            }
            case ApiUrls.GET_TRADE_GOOD_LIST:
                store.releaseExpiredHolds();
                return Store.page(goods(r), r, 10);
            case ApiUrls.CANCEL_TRADE_GOOD: {
                user = r.requireUser();
                store.releaseExpiredHolds();
                JsonObject good = good(r.get("gid"));
                if (!Store.str(user, "uid").equals(Store.str(good, "buyer_uid"))
                        || Store.num(good, "goods_status") != 4) {
                    throw Refusal.err("该订单无法取消");
                }
                JsonObject order = Store.find(store.list("orders"), "order_no",
                        Store.str(good, "order_no"));
                if (order != null) {
                    order.addProperty("status", -1);
                    order.addProperty("status_text", "已取消");
                }
                good.addProperty("goods_status", 3);
                good.remove("buyer_uid");
                good.remove("order_no");
                return null;
            }
            case ApiUrls.DELETE_TRADE_GOOD: {
                // the record leaves the user's own lists; the other side of a sale keeps it
                user = r.requireUser();
                JsonObject good = good(r.get("gid"));
                String uid = Store.str(user, "uid");
                long status = Store.num(good, "goods_status");
                boolean buyer = uid.equals(Store.str(good, "buyer_uid")) && status == 10;
                if (!buyer && !uid.equals(Store.str(good, "seller_uid"))) {
                    throw Refusal.err("这不是您的商品");
                }
                if (!buyer && (status == 3 || status == 4)) {
                    throw Refusal.err("出售中的商品无法删除");
                }
                Store.sub(good, "deleted_by").add(uid);
                return null;
            }
            case ApiUrls.TAKE_DOWN_TRADE_GOOD: {
                JsonObject good = ownGood(r);
                long status = Store.num(good, "goods_status");
                if (status != 1 && status != 2 && status != 3) {
                    throw Refusal.err("该商品无法下架");
                }
                good.addProperty("goods_status", -2);
                return null;
            }
            case ApiUrls.CHANGE_TRADE_GOOD_PRICE: {
                JsonObject good = ownGood(r);
                int price = r.getInt("price", 0);
                if (price <= 0) {
                    throw Refusal.err("请输入正确的价格");
                }
                long status = Store.num(good, "goods_status");
                if (status == 4 || status == 5 || status == 10) {
                    throw Refusal.err("该商品无法改价");
                }
                good.addProperty("goods_price", String.valueOf(price));
                return null;
            }
            case ApiUrls.RECYCLE: {
                user = r.requireUser();
                JsonObject game = store.game(r.get("gameid"));
                if (game == null) {
                    throw Refusal.err("游戏不存在");
                }
                Set<String> names = new HashSet<>(Arrays.asList(
                        r.need("xh_usernames", "请选择要回收的小号").split(",")));
                JsonArray accounts = Store.sub(user, "xh_accounts");
                List<JsonObject> chosen = new ArrayList<>();
                for (JsonObject account : Store.objects(accounts)) {
                    if (Store.str(game, "gameid").equals(Store.str(account, "gameid"))
                            && names.contains(Store.str(account, "username"))) {
                        chosen.add(account);
                    }
                }
                if (chosen.isEmpty()) {
                    throw Refusal.err("请选择要回收的小号");
                }
                boolean toCoins = r.getInt("type", 1) == 2;
                for (JsonObject account : chosen) {
                    double amount = Math.floor(Store.dbl(account, "paytotal")
                            * Store.dbl(game, "recycle_discount")) / 100.0;
                    if (toCoins) {
                        store.addCurrency(user, "gold", amount, "小号回收",
                                Store.str(account, "xh_showname"));
                    } else {
                        user.add("balance", Store.number(Store.dbl(user, "balance") + amount));
                    }
                    JsonObject record = new JsonObject();
                    record.addProperty("logtime", Store.now());
                    record.addProperty("gamename", Store.str(game, "gamename"));
                    record.addProperty("xh_showname", Store.str(account, "xh_showname"));
                    record.addProperty("amount", Store.number(amount).getAsString());
                    record.addProperty("status_name", toCoins ? "已回收(平台币)" : "已回收(余额)");
                    Store.sub(user, "recycle_records").add(record);
                    accounts.remove(account);
                }
                return null;
            }
            case ApiUrls.GET_RECYCLE_RECORDS: {
                user = r.requireUser();
                List<JsonObject> records = Store.objects(Store.sub(user, "recycle_records"));
                Collections.sort(records, (a, b) ->
                        Long.compare(Store.num(b, "logtime"), Store.num(a, "logtime")));
                return Store.page(records, r, 10);
            }
            case ApiUrls.GET_RECYCLE_XH_LIST: {
                user = r.requireUser();
                List<JsonObject> accounts = new ArrayList<>();
                for (JsonObject account : Store.objects(Store.sub(user, "xh_accounts"))) {
                    if (Store.str(account, "gameid").equals(r.get("gameid"))) {
                        JsonObject item = Store.pick(account, "username", "xh_showname",
                                "paytotal");
                        item.addProperty("uid", Store.str(user, "uid"));
                        item.addProperty("enableRecycle", Store.dbl(account, "paytotal") > 0);
                        accounts.add(item);
                    }
                }
                return Store.arrayOrNull(accounts);
            }
            default:
                return NOT_MINE;
        }
    }

    private void addWithdrawal(JsonObject user, double amount, String typeName) {
        JsonObject record = new JsonObject();
        record.addProperty("logtime", Store.now());
        record.add("amount", Store.number(amount));
        record.addProperty("type_name", typeName);
        record.addProperty("remark", "处理中");
        Store.sub(user, "withdrawals").add(record);
    }

    private JsonObject good(String gid) {
        JsonObject good = Store.find(store.list("trade_goods"), "gid", gid);
        if (good == null) {
            throw Refusal.err("商品不存在");
        }
        return good;
    }

    /** The request's good, which must be the user's own. */
    private JsonObject ownGood(Request r) {
        JsonObject user = r.requireUser();
        JsonObject good = good(r.get("gid"));
        if (!Store.str(user, "uid").equals(Store.str(good, "seller_uid"))) {
            throw Refusal.err("这不是您的商品");
        }
        return good;
    }

    /**
     * The goods of the request's scene, the latest first: "normal" those on sale (of one game
     * when gameid is sent); the user's own: "user_all" sold or bought, "user_buy" bought,
     * "user_selling" not yet sold, "user_sold" sold.
     */
    private List<JsonElement> goods(Request r) {
        String scene = r.has("scene") ? r.get("scene") : "normal";
        JsonObject user = "normal".equals(scene) ? r.user : r.requireUser();
        String uid = Store.str(user, "uid");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject good : Store.objects(store.list("trade_goods"))) {
            long status = Store.num(good, "goods_status");
            boolean deleted = Store.contains(Store.sub(good, "deleted_by"), uid);
            boolean seller = uid.equals(Store.str(good, "seller_uid")) && !deleted;
            boolean buyer = uid.equals(Store.str(good, "buyer_uid")) && !deleted;
            boolean shown;
            switch (scene) {
                case "user_all":
                    shown = seller || buyer;
                    break;
                case "user_buy":
                    shown = buyer;
                    break;
                case "user_selling":
                    shown = seller && status != 10;
                    break;
                case "user_sold":
                    shown = seller && status == 10;
                    break;
                default:
                    shown = status == 3 && (!r.has("gameid")
                            || r.get("gameid").equals(Store.str(good, "gameid")));
                    break;
            }
            if (shown) {
                matching.add(good);
            }
        }
        Collections.sort(matching, (a, b) ->
                Long.compare(Store.num(b, "gid"), Store.num(a, "gid")));
        List<JsonElement> views = new ArrayList<>();
        for (JsonObject good : matching) {
            views.add(store.goodView(good, user));
        }
        return views;
    }
}
