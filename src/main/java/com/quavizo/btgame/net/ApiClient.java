/*
 * Builds every request the app sends to its server. Each public method turns its arguments into a
 * fresh, ordered form map through params() or copy() and hands it, with an endpoint name, to
 * post(). post() first adds the stored user's username and token when the map holds no username.
 * It then sends the form through OkGo, relays the answer to a DataCallback, and switches a
 * fragment host's loading view on and off around it. The class keeps no per-request state, so its
 * one lazily made instance serves all screens.
 */
package com.quavizo.btgame.net;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.network.ApiUrls;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The app's requests to its server, one method per request.
 * <p>
 * Each method sends one form POST through OkGo to {@link ApiUrls#apiUrl} followed by the
 * request's endpoint name (constants in {@link ApiUrls}) and hands the answer body to the
 * {@link DataCallback} on the main thread. The first argument of every method is the request's
 * tag: when it is a {@link BaseFragment}, that screen shows its loading view while the request
 * runs; null (or anything else) sends the request without one. A request whose values hold no
 * "username" also carries the logged-in user's username and token, so the server knows whose
 * data is meant. Null values are not sent. The callback may be null.
 */
public class ApiClient {

    /**
     * The presence of this key is the test post() uses to decide whether the logged-in user's
     * credentials are added.
     */
    private static final String KEY_USERNAME = "username";
    /**
     * The token is only ever added together with KEY_USERNAME. So a map holding a token but no
     * username has its token replaced by the stored user's.
     */
    private static final String KEY_TOKEN = "token";

    /**
     * Set once by the first getInstance() call and returned unchanged after that.
     */
    private static ApiClient instance;

    /**
     * Private, so getInstance() is the only way to obtain the client.
     */
    private ApiClient() {
    }

    /**
     * synchronized, so two threads calling this at the same moment still end up with one object.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Signs in with a user name and a password (BaseActivity also sends the stored token as the
     * password).
     */
    public void login(Object tag, String username, String password, DataCallback callback) {
        // With a non-null username the map already holds "username", so post() adds no stored
        // token. A null username is dropped, and the stored user's username and token are sent
        // instead.
        post(tag, ApiUrls.LOGIN, params("username", username, "password", password), callback);
    }

    /** Signs in again with the auth string saved by the last login. */
    public void loginByAuth(Object tag, String username, String auth, DataCallback callback) {
        // If both values are null, the request carries only the stored user's credentials, or
        // nothing when nobody is logged in.
        post(tag, ApiUrls.LOGIN_BY_AUTH, params("username", username, "auth", auth), callback);
    }

    /** Registers an account by user name and password. */
    public void register(Object tag, String username, String password, String rePassword,
            String securityPassword, DataCallback callback) {
        // Both passwords are sent as given; nothing here checks that password and repassword match
        // or that any value is non-empty.
        post(tag, ApiUrls.REGISTER, params("username", username, "password", password,
                "repassword", rePassword, "security_password", securityPassword), callback);
    }

    /** Registers an account by mobile number and SMS code. */
    public void registerByMobile(Object tag, String mobile, String code, String password,
            DataCallback callback) {
        // There is no "username" key here, so when someone is already logged in, their username
        // and token go along with the mobile, code and password.
        post(tag, ApiUrls.REGISTER_BY_MOBILE, params("mobile", mobile, "code", code,
                "password", password), callback);
    }

    /**
     * Sends an SMS code to {@code mobile}; type "1" for a typed number, "2" for the number on
     * record.
     */
    public void sendVerificationCode(Object tag, String mobile, String type,
            DataCallback callback) {
        // type is sent as given; this method does not check that it is "1" or "2".
        post(tag, ApiUrls.SEND_VERIFICATION_CODE, params("mobile", mobile, "type", type), callback);
    }

    /** The stored details of the user. */
    public void getUserInfo(Object tag, String username, String token, DataCallback callback) {
        // Takes the credentials from the caller rather than the stored user. A null username drops
        // that key, and the stored pair replaces both values.
        post(tag, ApiUrls.GET_USER_INFO, params("username", username, "token", token), callback);
    }

    public void modifyNickName(Object tag, String username, String token, String nickName,
            DataCallback callback) {
        // A null nickName drops its key, so the server gets the credentials but no new name.
        post(tag, ApiUrls.MODIFY_NICK_NAME, params("username", username, "token", token,
                "nickname", nickName), callback);
    }

    /** Changes the user fields given in {@code params} (paypassword, sfzname, sfzid). */
    public void modifyUserInfo(Object tag, String username, String token,
            Map<String, String> params, DataCallback callback) {
        // The caller's entries are added after username and token, so a "username" or "token" key
        // in params replaces the explicit value. The caller's map itself is only read.
        Map<String, String> all = params("username", username, "token", token);
        // A null map adds nothing, and null values inside it are skipped.
        putAll(all, params);
        post(tag, ApiUrls.MODIFY_USER_INFO, all, callback);
    }

    /** Real-name certification. */
    public void certify(Object tag, String realName, String idCardNumber, DataCallback callback) {
        // Neither value is a username, so the stored user's credentials go along when someone is
        // logged in; otherwise only the two certification fields are sent.
        post(tag, ApiUrls.CERTIFY, params("sfzname", realName, "sfzid", idCardNumber), callback);
    }

    /** Checks the SMS code sent to the mobile number on record. */
    public void checkMobile(Object tag, String username, String token, String code,
            DataCallback callback) {
        // No mobile key is sent; the request carries only the credentials and the code.
        post(tag, ApiUrls.CHECK_MOBILE, params("username", username, "token", token,
                "code", code), callback);
    }

    /** Binds {@code mobile} to the account after its SMS code. */
    public void bindMobile(Object tag, String username, String token, String code, String mobile,
            DataCallback callback) {
        // The new mobile and its code travel together in one request under the keys "code" and
        // "mobile".
        post(tag, ApiUrls.BIND_MOBILE, params("username", username, "token", token, "code", code,
                "mobile", mobile), callback);
    }

    /** The splash picture (data.pic). */
    public void getSplashInfo(Object tag, DataCallback callback) {
        // Starts from an empty map, so the request carries only the stored credentials, or nothing
        // before login.
        post(tag, ApiUrls.GET_SPLASH_INFO, params(), callback);
    }

    /** Hidden-content settings and the game menu (HideInfoBean). */
    public void getMenuConfig(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_MENU_CONFIG, params(), callback);
    }

    public void getRollData(Object tag, DataCallback callback) {
        // Like the other no-argument requests, the only form fields are the stored user's
        // credentials, if any.
        post(tag, ApiUrls.GET_ROLL_DATA, params(), callback);
    }

    /** Home header, bottom bar and float icon settings. */
    public void getHomePageInfo(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_HOME_PAGE_INFO, params(), callback);
    }

    public void getSwitchStatus(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_SWITCH_STATUS, params(), callback);
    }

    /** The latest app version. */
    public void getVersionInfo(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_VERSION_INFO, params(), callback);
    }

    public void getVipContent(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_VIP_CONTENT, params(), callback);
    }

    public void requestVipReward(Object tag, String mtId, DataCallback callback) {
        // mtId is sent under "mt_id"; a null mtId leaves the request with no reward id at all.
        post(tag, ApiUrls.REQUEST_VIP_REWARD, params("mt_id", mtId), callback);
    }

    /** Unanswered question count since {@code requestTime}. */
    public void getQuestionCount(Object tag, int requestTime, DataCallback callback) {
        // The int becomes decimal text; for example 1234 is sent as request_time=1234. Being an
        // int, it cannot exceed 2147483647.
        post(tag, ApiUrls.GET_QUESTION_COUNT, params("request_time", String.valueOf(requestTime)),
                callback);
    }

    /** The home pop-up advert. */
    public void requestHomeAd(Object tag, DataCallback callback) {
        post(tag, ApiUrls.REQUEST_HOME_AD, params(), callback);
    }

    /** First page of the BT home tab. */
    public void getHomeIndex(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_HOME_INDEX, params(), callback);
    }

    /** First page of the single-player home tab. */
    public void getSingleIndex(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_SINGLE_INDEX, params(), callback);
    }

    /** First page of the H5 home tab. */
    public void getH5Index(Object tag, String username, String token, DataCallback callback) {
        // Unlike the other home tabs, this one takes explicit credentials. A null username falls
        // back to the stored user's pair.
        post(tag, ApiUrls.GET_H5_INDEX, params("username", username, "token", token), callback);
    }

    /** First page of the discount home tab. */
    public void getDiscountIndex(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_DISCOUNT_INDEX, params(), callback);
    }

    /** Games with a first-recharge offer. */
    public void requestTempFreeRecharge(Object tag, DataCallback callback) {
        post(tag, ApiUrls.REQUEST_TEMP_FREE_RECHARGE, params(), callback);
    }

    /**
     * Game list filtered by the keys in {@code params} (game_type, order, genre_id, kw, page,
     * pagecount ...).
     */
    public void getGameList(Object tag, Map<String, String> params, DataCallback callback) {
        // The caller's map is copied first, so the credentials post() adds never land in it. A
        // null map sends only those credentials.
        post(tag, ApiUrls.GET_GAME_LIST, copy(params), callback);
    }

    /** Game list; null filters are left out. */
    public void getGameList(Object tag, String gameType, String order, String gameName, String word,
            String genreId, String page, String pageCount, DataCallback callback) {
        // Keys are added in this order and nulls are skipped. For example, only gameType "1" and
        // page "2" set sends game_type=1, page=2, plus the stored credentials.
        post(tag, ApiUrls.GET_GAME_LIST, params("game_type", gameType, "order", order,
                "gamename", gameName, "word", word, "genre_id", genreId, "page", page,
                "pagecount", pageCount), callback);
    }

    /** The boutique games, one page. */
    public void getBoutiqueGameList(Object tag, int page, int pageCount, DataCallback callback) {
        // Both ints become text: page 2 with 20 per page sends page=2 and pagecount=20.
        post(tag, ApiUrls.GET_BOUTIQUE_GAME_LIST, params("page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    public void getGameGenreList(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_GAME_GENRE_LIST, params(), callback);
    }

    /** Search page suggestions for one game type. */
    public void getSearchAll(Object tag, String gameType, DataCallback callback) {
        post(tag, ApiUrls.GET_SEARCH_ALL, params("game_type", gameType), callback);
    }

    /** Server openings of one game type on day tab {@code dt}. */
    public void getServerList(Object tag, String gameType, String dt, int page, int pageCount,
            DataCallback callback) {
        // dt is passed through as given; the page values are converted from int as in the other
        // paged requests.
        post(tag, ApiUrls.GET_SERVER_LIST, params("game_type", gameType, "dt", dt,
                "page", String.valueOf(page), "pagecount", String.valueOf(pageCount)), callback);
    }

    /** One game collection and its games. */
    public void getCollectionInfo(Object tag, String id, DataCallback callback) {
        post(tag, ApiUrls.GET_COLLECTION_INFO, params("id", id), callback);
    }

    public void getRankingList(Object tag, String type, DataCallback callback) {
        post(tag, ApiUrls.GET_RANKING_LIST, params("type", type), callback);
    }

    public void getRelatedGames(Object tag, String gameId, DataCallback callback) {
        post(tag, ApiUrls.GET_RELATED_GAMES, params("gameid", gameId), callback);
    }

    /** Game detail; {@code params} holds gameid and "1" flags for the parts wanted. */
    public void getGameDetail(Object tag, Map<String, String> params, DataCallback callback) {
        // Copied like the map form of getGameList, so the caller's map keeps no trace of the added
        // credentials.
        post(tag, ApiUrls.GET_GAME_DETAIL, copy(params), callback);
    }

    /** Game detail; each flag "1" adds that part (null leaves it out). */
    public void getGameDetail(Object tag, String gameId, String serverList, String newsList,
            String cardList, DataCallback callback) {
        // For example gameId "7" with serverList "1" and the other two null sends only gameid=7
        // and serverlist=1.
        post(tag, ApiUrls.GET_GAME_DETAIL, params("gameid", gameId, "serverlist", serverList,
                "newslist", newsList, "cardlist", cardList), callback);
    }

    public void getCommentList(Object tag, String gameId, int page, int pageCount,
            DataCallback callback) {
        post(tag, ApiUrls.GET_COMMENT_LIST, params("gameid", gameId, "page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    public void likeComment(Object tag, String cid, String username, String token,
            DataCallback callback) {
        // If username is null but token is not, the map holds a token without a username. post()
        // then adds the stored pair and overwrites the caller's token with it.
        post(tag, ApiUrls.LIKE_COMMENT, params("cid", cid, "username", username,
                "token", token), callback);
    }

    /** Replies {@code content} to comment {@code cid}; {@code targetCid} is the comment quoted. */
    public void postCommentReply(Object tag, String targetCid, String username, String token,
            String content, String cid, DataCallback callback) {
        // The two comment ids go under different keys, target_cid and cid; swapping the arguments
        // swaps what the server receives.
        post(tag, ApiUrls.POST_COMMENT_REPLY, params("target_cid", targetCid, "username", username,
                "token", token, "content", content, "cid", cid), callback);
    }

    public void getCommentVerify(Object tag, String username, String token, int commentId,
            int verifyStatus, DataCallback callback) {
        // Both ints become text; for example 42 and 1 send comment_id=42 and verify_status=1.
        post(tag, ApiUrls.GET_COMMENT_VERIFY, params("username", username, "token", token,
                "comment_id", String.valueOf(commentId),
                "verify_status", String.valueOf(verifyStatus)), callback);
    }

    /** Adds a game to the user's games: type 2 favorite, type 1 downloaded. */
    public void setGameFavorite(Object tag, String gameId, int type, DataCallback callback) {
        // Any int is turned into text; nothing here rejects values other than 1 or 2.
        post(tag, ApiUrls.SET_GAME_FAVORITE, params("gameid", gameId,
                "type", String.valueOf(type)), callback);
    }

    public void cancelGameFavorite(Object tag, String gameId, DataCallback callback) {
        post(tag, ApiUrls.CANCEL_GAME_FAVORITE, params("gameid", gameId), callback);
    }

    /** Receives one code of gift {@code cardId}. */
    public void getGiftCode(Object tag, String username, String token, String cardId, String gameId,
            DataCallback callback) {
        // Same endpoint as the CPS overload below; this one sends gameid, while that one sends
        // user_game_id and cid instead.
        post(tag, ApiUrls.GET_GIFT_CODE, params("username", username, "token", token,
                "cardid", cardId, "gameid", gameId), callback);
    }

    /**
     * Receives one code of gift {@code cardId} of a CPS game for the platform account {@code
     * userGameId}.
     */
    public void getGiftCode(Object tag, String username, String token, String cardId,
            String userGameId, String cid, DataCallback callback) {
        // With no gameid key, the server tells this form apart by user_game_id and cid.
        post(tag, ApiUrls.GET_GIFT_CODE, params("username", username, "token", token,
                "cardid", cardId, "user_game_id", userGameId, "cid", cid), callback);
    }

    /** Looks up a code of gift {@code cardId} already handed out. */
    public void searchGiftCode(Object tag, String username, String token, String cardId,
            String gameId, DataCallback callback) {
        // Sends the same keys as the first getGiftCode but to a separate endpoint.
        post(tag, ApiUrls.SEARCH_GIFT_CODE, params("username", username, "token", token,
                "cardid", cardId, "gameid", gameId), callback);
    }

    public void checkFirstCharge(Object tag, String username, String token, String gameId,
            DataCallback callback) {
        post(tag, ApiUrls.CHECK_FIRST_CHARGE, params("username", username, "token", token,
                "gameid", gameId), callback);
    }

    public void applyFirstCharge(Object tag, String username, String token, String gameId,
            boolean apply, DataCallback callback) {
        // The boolean is sent as text: true becomes "1" and false becomes "0".
        post(tag, ApiUrls.APPLY_FIRST_CHARGE, params("username", username, "token", token,
                "gameid", gameId, "apply", apply ? "1" : "0"), callback);
    }

    public void getCpsGameList(Object tag, String username, String token, int page, int pageCount,
            DataCallback callback) {
        post(tag, ApiUrls.GET_CPS_GAME_LIST, params("username", username, "token", token,
                "page", String.valueOf(page), "pagecount", String.valueOf(pageCount)), callback);
    }

    public void deleteCpsGame(Object tag, String username, String token, String cid,
            DataCallback callback) {
        post(tag, ApiUrls.DELETE_CPS_GAME, params("username", username, "token", token,
                "cid", cid), callback);
    }

    public void getPlatAccounts(Object tag, String username, String token, String cid,
            DataCallback callback) {
        post(tag, ApiUrls.GET_PLAT_ACCOUNTS, params("username", username, "token", token,
                "cid", cid), callback);
    }

    public void deletePlatAccount(Object tag, String username, String token, String accountId,
            DataCallback callback) {
        post(tag, ApiUrls.DELETE_PLAT_ACCOUNT, params("username", username, "token", token,
                "account_id", accountId), callback);
    }

    public void recordGameDownload(Object tag, String username, String token, String cid,
            DataCallback callback) {
        post(tag, ApiUrls.RECORD_GAME_DOWNLOAD, params("username", username, "token", token,
                "cid", cid), callback);
    }

    /** Recharge order for a CPS game account; payway "1", "3" or "5". */
    public void createOrder(Object tag, String username, String token, String cid, String payWay,
            String amount, String account, DataCallback callback) {
        // payWay is sent as given; nothing here checks that it is one of the three values above.
        post(tag, ApiUrls.CREATE_ORDER, params("username", username, "token", token, "cid", cid,
                "payway", payWay, "amount", amount, "account", account), callback);
    }

    public void checkOrder(Object tag, String username, String token, String cid, String account,
            DataCallback callback) {
        post(tag, ApiUrls.CHECK_ORDER, params("username", username, "token", token, "cid", cid,
                "account", account), callback);
    }

    /** The user's platform coin balance. */
    public void getUserBalance(Object tag, DataCallback callback) {
        // Sends no explicit credentials, so it relies on the stored user; when nobody is logged
        // in, the request goes out with an empty form.
        post(tag, ApiUrls.GET_USER_BALANCE, params(), callback);
    }

    /** The user's platform coin balance. */
    public void getUserBalance(Object tag, String username, String token, DataCallback callback) {
        // Explicit form; a null username makes it behave exactly like the overload above.
        post(tag, ApiUrls.GET_USER_BALANCE, params("username", username, "token", token), callback);
    }

    /** Buys platform coins. */
    public void pay(Object tag, String username, String token, String payType, String amount,
            String payPassword, DataCallback callback) {
        post(tag, ApiUrls.PAY, params("username", username, "token", token, "paytype", payType,
                "amount", amount, "paypassword", payPassword), callback);
    }

    public void getKefuInfo(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_KEFU_INFO, params(), callback);
    }

    public void getWelfareList(Object tag, String username, String token, DataCallback callback) {
        post(tag, ApiUrls.GET_WELFARE_LIST, params("username", username, "token", token), callback);
    }

    public void getWelfareCoupons(Object tag, String username, String token,
            DataCallback callback) {
        post(tag, ApiUrls.GET_WELFARE_COUPONS, params("username", username,
                "token", token), callback);
    }

    public void receiveCoupon(Object tag, String username, String token, String gameId,
            String couponId, DataCallback callback) {
        post(tag, ApiUrls.RECEIVE_COUPON, params("username", username, "token", token,
                "gameid", gameId, "coupon_id", couponId), callback);
    }

    public void receiveCoupon(Object tag, String couponId, DataCallback callback) {
        // Sends only coupon_id, so the stored credentials identify the user and no gameid goes
        // along.
        post(tag, ApiUrls.RECEIVE_COUPON, params("coupon_id", couponId), callback);
    }

    public void receiveFreeRecharge(Object tag, String username, String token, String gameId,
            DataCallback callback) {
        post(tag, ApiUrls.RECEIVE_FREE_RECHARGE, params("username", username, "token", token,
                "gameid", gameId), callback);
    }

    public void receiveAllFreeRecharge(Object tag, String username, String token,
            DataCallback callback) {
        post(tag, ApiUrls.RECEIVE_ALL_FREE_RECHARGE, params("username", username,
                "token", token), callback);
    }

    public void getInviteInfo(Object tag, String username, String token, DataCallback callback) {
        post(tag, ApiUrls.GET_INVITE_INFO, params("username", username, "token", token), callback);
    }

    /** Share text and link for inviting friends to a game. */
    public void inviteGame(Object tag, String username, String token, String gameId,
            DataCallback callback) {
        post(tag, ApiUrls.INVITE_GAME, params("username", username, "token", token,
                "gameid", gameId), callback);
    }

    /** Records a finished invitation share. */
    public void addInvite(Object tag, String username, String token, String gameId,
            DataCallback callback) {
        post(tag, ApiUrls.ADD_INVITE, params("username", username, "token", token,
                "gameid", gameId), callback);
    }

    /** Reports a finished share. */
    public void sendShareSuccess(Object tag, int type, DataCallback callback) {
        // The int type becomes text, for example 1 becomes "1".
        post(tag, ApiUrls.SEND_SHARE_SUCCESS, params("type", String.valueOf(type)), callback);
    }

    public void getActivitiesList(Object tag, int page, int pageCount, DataCallback callback) {
        post(tag, ApiUrls.GET_ACTIVITIES_LIST, params("page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    public void getActivityAnnouncements(Object tag, int page, int pageCount,
            DataCallback callback) {
        post(tag, ApiUrls.GET_ACTIVITY_ANNOUNCEMENTS, params("page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    public void getActivityInfo(Object tag, String id, DataCallback callback) {
        post(tag, ApiUrls.GET_ACTIVITY_INFO, params("id", id), callback);
    }

    public void getGameCouponList(Object tag, String gameId, int page, int pageCount,
            DataCallback callback) {
        post(tag, ApiUrls.GET_GAME_COUPON_LIST, params("gameid", gameId,
                "page", String.valueOf(page), "pagecount", String.valueOf(pageCount)), callback);
    }

    public void getMyCoupons(Object tag, String username, String token, DataCallback callback) {
        post(tag, ApiUrls.GET_MY_COUPONS, params("username", username, "token", token), callback);
    }

    /** Games coupons cannot be used in. */
    public void getUnEnableGames(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_UN_ENABLE_GAMES, params(), callback);
    }

    public void requestShareInfo(Object tag, DataCallback callback) {
        post(tag, ApiUrls.REQUEST_SHARE_INFO, params(), callback);
    }

    /** The logged-in user's own page. */
    public void getMineInfo(Object tag, DataCallback callback) {
        // Which user's page comes back depends only on the stored credentials post() adds.
        post(tag, ApiUrls.GET_MINE_INFO, params(), callback);
    }

    /** Another user's page. */
    public void getOtherUserInfo(Object tag, String uid, DataCallback callback) {
        // uid names the other user. The stored credentials still go along when someone is logged
        // in, since "uid" is not "username".
        post(tag, ApiUrls.GET_OTHER_USER_INFO, params("uid", uid), callback);
    }

    /** The logged-in user's footprints. */
    public void getMyFootprintList(Object tag, int page, int pageCount, DataCallback callback) {
        post(tag, ApiUrls.GET_MY_FOOTPRINT_LIST, params("page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    /** Another user's footprints. */
    public void getUserFootprintList(Object tag, String uid, int page, int pageCount,
            DataCallback callback) {
        // uid picks whose footprints are listed; paging works as in getMyFootprintList.
        post(tag, ApiUrls.GET_USER_FOOTPRINT_LIST, params("uid", uid, "page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    public void getUserGameList(Object tag, int page, int pageCount, DataCallback callback) {
        post(tag, ApiUrls.GET_USER_GAME_LIST, params("page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    public void getUserCardList(Object tag, int page, int pageCount, DataCallback callback) {
        post(tag, ApiUrls.GET_USER_CARD_LIST, params("page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    public void getUserCouponList(Object tag, String type, DataCallback callback) {
        // type is sent as given, and a null type leaves the request unfiltered by it.
        post(tag, ApiUrls.GET_USER_COUPON_LIST, params("type", type), callback);
    }

    public void exchangeCouponByCode(Object tag, String code, DataCallback callback) {
        post(tag, ApiUrls.EXCHANGE_COUPON_BY_CODE, params("code", code), callback);
    }

    public void getCurrencyDetailList(Object tag, String type, String type2, int page,
            int pageCount, DataCallback callback) {
        // type2 is optional here: a null value drops its key while type and paging stay.
        post(tag, ApiUrls.GET_CURRENCY_DETAIL_LIST, params("type", type, "type2", type2,
                "page", String.valueOf(page), "pagecount", String.valueOf(pageCount)), callback);
    }

    public void fetchLabelList(Object tag, DataCallback callback) {
        post(tag, ApiUrls.FETCH_LABEL_LIST, params(), callback);
    }

    public void saveUserLabels(Object tag, String labels, DataCallback callback) {
        // All labels travel as one string; how they are joined inside it is up to the caller.
        post(tag, ApiUrls.SAVE_USER_LABELS, params("labels", labels), callback);
    }

    public void getGiftRecord(Object tag, String username, String token, DataCallback callback) {
        post(tag, ApiUrls.GET_GIFT_RECORD, params("username", username, "token", token), callback);
    }

    public void getOrderRecord(Object tag, String username, String token, String type, int page,
            int pageCount, DataCallback callback) {
        post(tag, ApiUrls.GET_ORDER_RECORD, params("username", username, "token", token,
                "type", type, "page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    public void getRewardDetail(Object tag, String username, String token, String gameId,
            String gameType, DataCallback callback) {
        // A null gameType drops game_type while gameid is still sent.
        post(tag, ApiUrls.GET_REWARD_DETAIL, params("username", username, "token", token,
                "gameid", gameId, "game_type", gameType), callback);
    }

    public void getUserInteractionList(Object tag, String username, String token, int page,
            int pageCount, DataCallback callback) {
        post(tag, ApiUrls.GET_USER_INTERACTION_LIST, params("username", username, "token", token,
                "page", String.valueOf(page), "pagecount", String.valueOf(pageCount)), callback);
    }

    public void getTransferCounts(Object tag, String username, String token, int page,
            int pageCount, DataCallback callback) {
        post(tag, ApiUrls.GET_TRANSFER_COUNTS, params("username", username, "token", token,
                "page", String.valueOf(page), "pagecount", String.valueOf(pageCount)), callback);
    }

    public void getTransferGameInfo(Object tag, String gameId, DataCallback callback) {
        post(tag, ApiUrls.GET_TRANSFER_GAME_INFO, params("gameid", gameId), callback);
    }

    public void getFaqList(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_FAQ_LIST, params(), callback);
    }

    public void getFeedbackTypes(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_FEEDBACK_TYPES, params(), callback);
    }

    public void sendFeedback(Object tag, String username, String token, String content,
            String contact, String cateId, DataCallback callback) {
        // A null contact or cateId simply leaves that key out; content is sent as given.
        post(tag, ApiUrls.SEND_FEEDBACK, params("username", username, "token", token,
                "content", content, "contact", contact, "cate_id", cateId), callback);
    }

    public void getGradeKefuList(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_GRADE_KEFU_LIST, params(), callback);
    }

    /** Rates service agent {@code kid}: type 1 satisfied, -1 not, with a reason. */
    public void gradeKefu(Object tag, String kid, int type, String opinion, DataCallback callback) {
        // type becomes text, so -1 is sent as type=-1. A null opinion leaves the reason out.
        post(tag, ApiUrls.GRADE_KEFU, params("kid", kid, "type", String.valueOf(type),
                "opinion", opinion), callback);
    }

    /** VIP service level and new-user task state. */
    public void getVipKefuInfo(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_VIP_KEFU_INFO, params(), callback);
    }

    /** Upgrades to VIP service with the contacts in {@code params} (qq, weixin). */
    public void upgradeVipService(Object tag, Map<String, String> params, DataCallback callback) {
        // Copied so the caller's map keeps only qq and weixin after the stored credentials are
        // added.
        post(tag, ApiUrls.UPGRADE_VIP_SERVICE, copy(params), callback);
    }

    public void getQuestionDetail(Object tag, String qid, int page, int pageCount,
            DataCallback callback) {
        post(tag, ApiUrls.GET_QUESTION_DETAIL, params("qid", qid, "page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    public void getQuestionAnswerList(Object tag, String qid, int page, int pageCount,
            DataCallback callback) {
        post(tag, ApiUrls.GET_QUESTION_ANSWER_LIST, params("qid", qid, "page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    public void submitQuestionAnswer(Object tag, String qid, String content,
            DataCallback callback) {
        post(tag, ApiUrls.SUBMIT_QUESTION_ANSWER, params("qid", qid, "content", content), callback);
    }

    public void getTaskCenter(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_TASK_CENTER, params(), callback);
    }

    public void getTaskNewData(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_TASK_NEW_DATA, params(), callback);
    }

    public void getTaskDailyData(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_TASK_DAILY_DATA, params(), callback);
    }

    public void getTaskAchievementData(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_TASK_ACHIEVEMENT_DATA, params(), callback);
    }

    public void completeTask(Object tag, String taskTag, DataCallback callback) {
        post(tag, ApiUrls.COMPLETE_TASK, params("task_tag", taskTag), callback);
    }

    public void getTaskReward(Object tag, int tid, int type, DataCallback callback) {
        // tid and type are both ints sent as decimal text, for example 3 and 1 give tid=3 and
        // type=1.
        post(tag, ApiUrls.GET_TASK_REWARD, params("tid", String.valueOf(tid),
                "type", String.valueOf(type)), callback);
    }

    public void getTimeLimitTaskList(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_TIME_LIMIT_TASK_LIST, params(), callback);
    }

    public void receiveTimeLimitTask(Object tag, int tid, DataCallback callback) {
        post(tag, ApiUrls.RECEIVE_TIME_LIMIT_TASK, params("tid", String.valueOf(tid)), callback);
    }

    public void getIntegralDetailList(Object tag, int page, int pageCount, DataCallback callback) {
        post(tag, ApiUrls.GET_INTEGRAL_DETAIL_LIST, params("page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    public void getWithdrawalInfo(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_WITHDRAWAL_INFO, params(), callback);
    }

    /** The bank card bound to the account (data null when none). */
    public void getUserBankInfo(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_USER_BANK_INFO, params(), callback);
    }

    public void getBankList(Object tag, DataCallback callback) {
        post(tag, ApiUrls.GET_BANK_LIST, params(), callback);
    }

    public void addBankCard(Object tag, String bankCode, String bankNo, String bankName,
            String userName, String code, String mobile, DataCallback callback) {
        // The card holder goes under "usr_name", not "username", so post() still adds the stored
        // user's credentials.
        post(tag, ApiUrls.ADD_BANK_CARD, params("bank_code", bankCode, "bank_no", bankNo,
                "bank_name", bankName, "usr_name", userName, "code", code,
                "mobile", mobile), callback);
    }

    public void bindAlipay(Object tag, String cardId, String cardName, String code,
            DataCallback callback) {
        // card_id, card_name and code each go under their own key; none is a username, so stored
        // credentials are added.
        post(tag, ApiUrls.BIND_ALIPAY, params("card_id", cardId, "card_name", cardName,
                "code", code), callback);
    }

    public void withdrawIntegral(Object tag, int integral, DataCallback callback) {
        // The int becomes text, for example 500 sends integral=500.
        post(tag, ApiUrls.WITHDRAW_INTEGRAL, params("integral", String.valueOf(integral)),
                callback);
    }

    /** Withdraws platform coins. */
    public void withdraw(Object tag, float amount, DataCallback callback) {
        // String.valueOf on a float gives "10.0" for 10f and "0.1" for 0.1f. From 10 million
        // upward it switches to exponent form, such as "1.0E7".
        post(tag, ApiUrls.WITHDRAW, params("amount", String.valueOf(amount)), callback);
    }

    public void getWithdrawalRecords(Object tag, int page, int pageCount, DataCallback callback) {
        post(tag, ApiUrls.GET_WITHDRAWAL_RECORDS, params("page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    /** Trade goods by the keys in {@code params} (scene, gameid, page, pagecount). */
    public void getTradeGoodList(Object tag, Map<String, String> params, DataCallback callback) {
        // Copied before sending, so the scene and paging keys in the caller's map stay as they
        // were.
        post(tag, ApiUrls.GET_TRADE_GOOD_LIST, copy(params), callback);
    }

    public void cancelTradeGood(Object tag, String gid, DataCallback callback) {
        post(tag, ApiUrls.CANCEL_TRADE_GOOD, params("gid", gid), callback);
    }

    public void deleteTradeGood(Object tag, String gid, DataCallback callback) {
        post(tag, ApiUrls.DELETE_TRADE_GOOD, params("gid", gid), callback);
    }

    public void takeDownTradeGood(Object tag, String gid, DataCallback callback) {
        post(tag, ApiUrls.TAKE_DOWN_TRADE_GOOD, params("gid", gid), callback);
    }

    public void changeTradeGoodPrice(Object tag, String gid, int price, DataCallback callback) {
        // price is an int here and goes out as whole-number text, while modifyTradeGood takes its
        // price as a String.
        post(tag, ApiUrls.CHANGE_TRADE_GOOD_PRICE, params("gid", gid,
                "price", String.valueOf(price)), callback);
    }

    /** Recycles the sub-accounts {@code xhUsernames}: type 1 to cash, 2 to coins. */
    public void recycle(Object tag, String gameId, int type, String xhUsernames,
            DataCallback callback) {
        // All sub-account names go in one string as given; type becomes text like "1" or "2".
        post(tag, ApiUrls.RECYCLE, params("gameid", gameId, "type", String.valueOf(type),
                "xh_usernames", xhUsernames), callback);
    }

    public void getRecycleRecords(Object tag, int page, int pageCount, DataCallback callback) {
        post(tag, ApiUrls.GET_RECYCLE_RECORDS, params("page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    public void getRecycleXhList(Object tag, String gameId, DataCallback callback) {
        post(tag, ApiUrls.GET_RECYCLE_XH_LIST, params("gameid", gameId), callback);
    }

    /** Sets a new password for the account bound to {@code mobile}, after its SMS code. */
    public void resetPassword(Object tag, String mobile, String code, String password,
            DataCallback callback) {
        // Has no username key, so a logged-in user's credentials are sent along with the reset
        // fields.
        post(tag, ApiUrls.RESET_PASSWORD, params("mobile", mobile, "code", code,
                "password", password), callback);
    }

    /** Posts a comment on a game. */
    public void postComment(Object tag, String gameId, String content, DataCallback callback) {
        post(tag, ApiUrls.POST_COMMENT, params("gameid", gameId, "content", content), callback);
    }

    /** One comment with its replies. */
    public void getCommentDetail(Object tag, String cid, DataCallback callback) {
        post(tag, ApiUrls.GET_COMMENT_DETAIL, params("cid", cid), callback);
    }

    /** Comments written by user {@code uid}. */
    public void getUserCommentList(Object tag, String uid, int page, int pageCount,
            DataCallback callback) {
        post(tag, ApiUrls.GET_USER_COMMENT_LIST, params("uid", uid, "page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    /** Asks a question about a game. */
    public void askQuestion(Object tag, String gameId, String content, DataCallback callback) {
        post(tag, ApiUrls.ASK_QUESTION, params("gameid", gameId, "content", content), callback);
    }

    /** Questions asked about a game. */
    public void getGameQuestionList(Object tag, String gameId, int page, int pageCount,
            DataCallback callback) {
        post(tag, ApiUrls.GET_GAME_QUESTION_LIST, params("gameid", gameId,
                "page", String.valueOf(page), "pagecount", String.valueOf(pageCount)), callback);
    }

    /** Questions asked by user {@code uid}. */
    public void getUserQuestionList(Object tag, String uid, int page, int pageCount,
            DataCallback callback) {
        post(tag, ApiUrls.GET_USER_QUESTION_LIST, params("uid", uid, "page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    /** Applies for a recharge rebate. */
    public void applyReward(Object tag, String gameType, String gameName, String serverName,
            String roleName, String amount, DataCallback callback) {
        // amount is a String and is sent untouched; nothing here checks that it is numeric.
        post(tag, ApiUrls.APPLY_REWARD, params("game_type", gameType, "gamename", gameName,
                "servername", serverName, "rolename", roleName, "amount", amount), callback);
    }

    public void getTradeGoodDetail(Object tag, String gid, DataCallback callback) {
        post(tag, ApiUrls.GET_TRADE_GOOD_DETAIL, params("gid", gid), callback);
    }

    /** Orders a trade good; the answer is the payment order. */
    public void buyTradeGood(Object tag, String gid, DataCallback callback) {
        post(tag, ApiUrls.BUY_TRADE_GOOD, params("gid", gid), callback);
    }

    /** Changes the title and price of the user's own trade good. */
    public void modifyTradeGood(Object tag, String gid, String title, String price,
            DataCallback callback) {
        // A null title or price leaves that key out, so a change can touch only one of them.
        post(tag, ApiUrls.MODIFY_TRADE_GOOD, params("gid", gid, "title", title,
                "price", price), callback);
    }

    /** Games that take account transfers. */
    public void getTransferGameList(Object tag, int page, int pageCount, DataCallback callback) {
        post(tag, ApiUrls.GET_TRANSFER_GAME_LIST, params("page", String.valueOf(page),
                "pagecount", String.valueOf(pageCount)), callback);
    }

    /**
     * Applies for transfer reward {@code indexId}: the role the user played in the old game and the
     * role in this game that gets the reward.
     */
    public void applyTransfer(Object tag, String indexId, String oldGameName, String oldServerName,
            String oldRoleName, String serverName, String roleName, DataCallback callback) {
        // Each of the six values has its own key, and a null one is simply missing from the form.
        post(tag, ApiUrls.APPLY_TRANSFER, params("index_id", indexId, "old_gamename", oldGameName,
                "old_servername", oldServerName, "old_rolename", oldRoleName,
                "servername", serverName, "rolename", roleName), callback);
    }

    /** The user's transfer application {@code applyId}. */
    public void getTransferRecord(Object tag, String applyId, DataCallback callback) {
        post(tag, ApiUrls.GET_TRANSFER_RECORD, params("apply_id", applyId), callback);
    }

    /**
     * Sends {@code params} to {@code endpoint}. Order on the main thread: loading view on,
     * onBefore, then onData or onError, then loading view off and onAfter.
     */
    private void post(Object tag, String endpoint, Map<String, String> params,
            final DataCallback callback) {
        // The test looks only at the key: a map with a username but no token gets nothing added.
        if (!params.containsKey(KEY_USERNAME)) {
            // Read at send time, so a login or logout between calls changes what later requests
            // carry.
            UserInfoBean user = UserManager.getInstance().getUserInfo();
            if (user != null) {
                // The stored values pass through params(), so nulls are skipped. For example, a
                // stored user with username "u" and a null token adds only username=u.
                putAll(params,
                        params(KEY_USERNAME, user.getUsername(), KEY_TOKEN, user.getToken()));
            }
        }
        // Any other tag, such as an Activity, a String or null, gets no loading view but is still
        // handed to OkGo as the request tag.
        final BaseFragment host = tag instanceof BaseFragment ? (BaseFragment) tag : null;
        // The URL is plain concatenation of the base and the endpoint; no separator is added here.
        OkGo.post(ApiUrls.apiUrl + endpoint)
                .tag(tag)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        // The loading view is switched on before the callback's onBefore, so the
                        // screen is already loading when the caller's hook runs.
                        if (host != null) {
                            host.loading();
                        }
                        if (callback != null) {
                            callback.onBefore();
                        }
                    }

                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        // The body goes to the callback as raw text; parsing and checking its
                        // content are left to the DataCallback.
                        if (callback != null) {
                            callback.onData(body);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // On failure only onError is called here; onAfter still follows, so the
                        // caller can finish in one place.
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onAfter(String body, Exception e) {
                        // onAfter runs after success and error alike, so the loading view shown in
                        // onBefore is turned off either way.
                        if (host != null) {
                            host.loadingComplete();
                        }
                        if (callback != null) {
                            callback.onAfter();
                        }
                    }
                });
    }

    /** A map of alternating keys and values, in that order, without the null values. */
    private static Map<String, String> params(String... keysAndValues) {
        // LinkedHashMap keeps insertion order, so fields go out in the order each method lists
        // them. Putting an existing key again changes its value but not its position.
        Map<String, String> map = new LinkedHashMap<>();
        // The i + 1 bound drops a trailing key that has no value. For example ("a", "1", "b")
        // gives {a=1}, and no arguments give an empty map.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // Only the value is tested; a null key with a non-null value would still be stored.
            if (keysAndValues[i + 1] != null) {
                map.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    /** A copy of the caller's map (which stays as it is), without the null values. */
    private static Map<String, String> copy(Map<String, String> source) {
        // A new map, so the credentials post() later adds never reach the caller's map.
        Map<String, String> map = new LinkedHashMap<>();
        putAll(map, source);
        return map;
    }

    /**
     * Copies entries in the source's own order; a later entry overwrites an earlier one with the
     * same key, and a null source changes nothing.
     */
    private static void putAll(Map<String, String> target, Map<String, String> source) {
        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                if (entry.getValue() != null) {
                    target.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
