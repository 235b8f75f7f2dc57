package com.quavizo.btgame.network;

/**
 * Where the app's server is and what its requests are called.
 * <p>
 * Every request goes to {@link #apiUrl} followed by one of the endpoint names below (see
 * net.ApiClient and net.UploadApiClient). The server stand-in under stubs/ answers exactly these
 * names, so both sides take them from here.
 */
public class ApiUrls {

    /**
     * Hosts the app may use, in the order the splash and node settings try them (each host is
     * asked for "/ok.txt" first).
     */
    public static String[] hostUrls = {
            "https://api1.btgame.example",
            "https://api2.btgame.example",
            "https://api3.btgame.example"
    };

    /** Path appended to a host to get the API base address. */
    public static String apiPath = "/api/";

    /** The API base address in use; the node checks replace it with the host that answered. */
    public static String apiUrl = hostUrls[0] + apiPath;

    // Account
    public static final String LOGIN = "login";
    /**
     * Names carry no leading slash because apiPath already ends in one; "/loginByAuth" would give
     * ".../api//loginByAuth".
     */
    public static final String LOGIN_BY_AUTH = "loginByAuth";
    public static final String REGISTER = "register";
    public static final String REGISTER_BY_MOBILE = "registerByMobile";
    public static final String SEND_VERIFICATION_CODE = "sendVerificationCode";
    public static final String GET_USER_INFO = "getUserInfo";
    public static final String MODIFY_NICK_NAME = "modifyNickName";
    public static final String MODIFY_USER_INFO = "modifyUserInfo";
    public static final String CERTIFY = "certify";
    public static final String CHECK_MOBILE = "checkMobile";
    public static final String BIND_MOBILE = "bindMobile";
    /**
     * The value is the whole tail of the address, so it must match the server's name character for
     * character, lower case included.
     */
    public static final String UPLOAD = "upload";

    // Start-up and home configuration
    public static final String GET_SPLASH_INFO = "getSplashInfo";
    /**
     * Each value mirrors its constant's name, with upper snake case turned into lower camel case.
     * Keeping that pattern lets a name seen in an address be traced back to its constant.
     */
    public static final String GET_MENU_CONFIG = "getMenuConfig";
    public static final String GET_ROLL_DATA = "getRollData";
    public static final String GET_HOME_PAGE_INFO = "getHomePageInfo";
    public static final String GET_SWITCH_STATUS = "getSwitchStatus";
    public static final String GET_VERSION_INFO = "getVersionInfo";
    public static final String GET_VIP_CONTENT = "getVipContent";
    public static final String REQUEST_VIP_REWARD = "requestVipReward";
    public static final String GET_QUESTION_COUNT = "getQuestionCount";
    /**
     * No two constants may share a text, or two requests would reach the same endpoint. The group
     * headings are only comments, so nothing checks this across groups.
     */
    public static final String REQUEST_HOME_AD = "requestHomeAd";
    public static final String GET_HOME_INDEX = "getHomeIndex";
    public static final String GET_SINGLE_INDEX = "getSingleIndex";
    public static final String GET_H5_INDEX = "getH5Index";
    public static final String GET_DISCOUNT_INDEX = "getDiscountIndex";
    /**
     * The "request" prefix is part of the name that is sent. Changing it to "get" would change the
     * address it reaches.
     */
    public static final String REQUEST_TEMP_FREE_RECHARGE = "requestTempFreeRecharge";

    // Game lists
    public static final String GET_GAME_LIST = "getGameList";
    public static final String GET_BOUTIQUE_GAME_LIST = "getBoutiqueGameList";
    public static final String GET_GAME_GENRE_LIST = "getGameGenreList";
    public static final String GET_SEARCH_ALL = "getSearchAll";
    public static final String GET_SERVER_LIST = "getServerList";
    public static final String GET_COLLECTION_INFO = "getCollectionInfo";
    public static final String GET_RANKING_LIST = "getRankingList";
    /**
     * These are static final Strings set from literals, so they are compile-time constants and can
     * serve as case labels in a switch on a request name.
     */
    public static final String GET_RELATED_GAMES = "getRelatedGames";

    // Game detail
    public static final String GET_GAME_DETAIL = "getGameDetail";
    /**
     * Names here and in the comment group further down differ in their verbs ("getCommentList" and
     * "getCommentDetail"), and each builds its own address.
     */
    public static final String GET_COMMENT_LIST = "getCommentList";
    public static final String LIKE_COMMENT = "likeComment";
    public static final String POST_COMMENT_REPLY = "postCommentReply";
    public static final String GET_COMMENT_VERIFY = "getCommentVerify";
    public static final String SET_GAME_FAVORITE = "setGameFavorite";
    public static final String CANCEL_GAME_FAVORITE = "cancelGameFavorite";
    public static final String GET_GIFT_CODE = "getGiftCode";
    public static final String SEARCH_GIFT_CODE = "searchGiftCode";
    public static final String CHECK_FIRST_CHARGE = "checkFirstCharge";
    /**
     * CHECK_FIRST_CHARGE and APPLY_FIRST_CHARGE differ only in the verb. Both are plain Strings,
     * so using one in place of the other compiles without warning and reaches the other endpoint.
     */
    public static final String APPLY_FIRST_CHARGE = "applyFirstCharge";

    // CPS games, platform accounts and payment
    public static final String GET_CPS_GAME_LIST = "getCpsGameList";
    /**
     * Constants in this group name requests that change data ("deleteCpsGame",
     * "deletePlatAccount"). A wrong value here sends that change to a different endpoint.
     */
    public static final String DELETE_CPS_GAME = "deleteCpsGame";
    public static final String GET_PLAT_ACCOUNTS = "getPlatAccounts";
    public static final String DELETE_PLAT_ACCOUNT = "deletePlatAccount";
    public static final String RECORD_GAME_DOWNLOAD = "recordGameDownload";
    public static final String CREATE_ORDER = "createOrder";
    public static final String CHECK_ORDER = "checkOrder";
    public static final String GET_USER_BALANCE = "getUserBalance";
    public static final String PAY = "pay";
    /**
     * "getKefuInfo" keeps its spelling as written, as do "getGradeKefuList" and "getVipKefuInfo"
     * below.
     */
    public static final String GET_KEFU_INFO = "getKefuInfo";

    // Welfare, coupons, invitations and activities
    public static final String GET_WELFARE_LIST = "getWelfareList";
    /**
     * RECEIVE_FREE_RECHARGE and RECEIVE_ALL_FREE_RECHARGE are separate names. The shorter text is
     * not a prefix match for the longer endpoint, because the name is the entire tail of the
     * address.
     */
    public static final String GET_WELFARE_COUPONS = "getWelfareCoupons";
    public static final String RECEIVE_COUPON = "receiveCoupon";
    public static final String RECEIVE_FREE_RECHARGE = "receiveFreeRecharge";
    public static final String RECEIVE_ALL_FREE_RECHARGE = "receiveAllFreeRecharge";
    public static final String GET_INVITE_INFO = "getInviteInfo";
    public static final String INVITE_GAME = "inviteGame";
    public static final String ADD_INVITE = "addInvite";
    public static final String SEND_SHARE_SUCCESS = "sendShareSuccess";
    public static final String GET_ACTIVITIES_LIST = "getActivitiesList";
    public static final String GET_ACTIVITY_ANNOUNCEMENTS = "getActivityAnnouncements";
    public static final String GET_ACTIVITY_INFO = "getActivityInfo";
    public static final String GET_GAME_COUPON_LIST = "getGameCouponList";
    public static final String GET_MY_COUPONS = "getMyCoupons";
    /**
     * The constant splits the name as UN_ENABLE so that turning it back into camel case reproduces
     * the server's capital E in "getUnEnableGames".
     */
    public static final String GET_UN_ENABLE_GAMES = "getUnEnableGames";
    public static final String REQUEST_SHARE_INFO = "requestShareInfo";

    // User centre
    public static final String GET_MINE_INFO = "getMineInfo";
    /**
     * GET_MINE_INFO and GET_OTHER_USER_INFO sit apart from GET_USER_INFO in the account group. All
     * three are distinct texts and build three distinct addresses.
     */
    public static final String GET_OTHER_USER_INFO = "getOtherUserInfo";
    public static final String GET_MY_FOOTPRINT_LIST = "getMyFootprintList";
    public static final String GET_USER_FOOTPRINT_LIST = "getUserFootprintList";
    public static final String GET_USER_GAME_LIST = "getUserGameList";
    public static final String GET_USER_CARD_LIST = "getUserCardList";
    public static final String GET_USER_COUPON_LIST = "getUserCouponList";
    public static final String EXCHANGE_COUPON_BY_CODE = "exchangeCouponByCode";
    public static final String GET_CURRENCY_DETAIL_LIST = "getCurrencyDetailList";
    public static final String FETCH_LABEL_LIST = "fetchLabelList";
    public static final String SAVE_USER_LABELS = "saveUserLabels";
    public static final String GET_GIFT_RECORD = "getGiftRecord";
    public static final String GET_ORDER_RECORD = "getOrderRecord";
    public static final String GET_REWARD_DETAIL = "getRewardDetail";
    public static final String GET_USER_INTERACTION_LIST = "getUserInteractionList";
    public static final String GET_TRANSFER_COUNTS = "getTransferCounts";
    /**
     * GET_TRANSFER_COUNTS and GET_TRANSFER_GAME_INFO share a prefix with the transfer names at the
     * end of the class but are separate endpoints.
     */
    public static final String GET_TRANSFER_GAME_INFO = "getTransferGameInfo";

    // Customer service, feedback and questions
    public static final String GET_FAQ_LIST = "getFaqList";
    /**
     * GET_FEEDBACK_TYPES and SEND_FEEDBACK are paired by their verbs only; the constant holds no
     * link between them.
     */
    public static final String GET_FEEDBACK_TYPES = "getFeedbackTypes";
    public static final String SEND_FEEDBACK = "sendFeedback";
    public static final String GET_GRADE_KEFU_LIST = "getGradeKefuList";
    public static final String GRADE_KEFU = "gradeKefu";
    public static final String GET_VIP_KEFU_INFO = "getVipKefuInfo";
    public static final String UPGRADE_VIP_SERVICE = "upgradeVipService";
    public static final String GET_QUESTION_DETAIL = "getQuestionDetail";
    public static final String GET_QUESTION_ANSWER_LIST = "getQuestionAnswerList";
    public static final String SUBMIT_QUESTION_ANSWER = "submitQuestionAnswer";

    // Tasks
    public static final String GET_TASK_CENTER = "getTaskCenter";
    /**
     * The three task data names differ only in their middle word ("New", "Daily", "Achievement"),
     * so a typo there still compiles and reaches a different endpoint or none.
     */
    public static final String GET_TASK_NEW_DATA = "getTaskNewData";
    public static final String GET_TASK_DAILY_DATA = "getTaskDailyData";
    public static final String GET_TASK_ACHIEVEMENT_DATA = "getTaskAchievementData";
    public static final String COMPLETE_TASK = "completeTask";
    public static final String GET_TASK_REWARD = "getTaskReward";
    public static final String GET_TIME_LIMIT_TASK_LIST = "getTimeLimitTaskList";
    public static final String RECEIVE_TIME_LIMIT_TASK = "receiveTimeLimitTask";

    // Integral, bank cards, withdrawals, trading and recycling
    public static final String GET_INTEGRAL_DETAIL_LIST = "getIntegralDetailList";
    /**
     * WITHDRAW_INTEGRAL and WITHDRAW below hold "withdrawIntegral" and "withdraw", two different
     * tails of the address.
     */
    public static final String GET_WITHDRAWAL_INFO = "getWithdrawalInfo";
    public static final String GET_USER_BANK_INFO = "getUserBankInfo";
    public static final String GET_BANK_LIST = "getBankList";
    public static final String ADD_BANK_CARD = "addBankCard";
    public static final String BIND_ALIPAY = "bindAlipay";
    public static final String WITHDRAW_INTEGRAL = "withdrawIntegral";
    /**
     * The shortest value in this group is a plain verb with no "get" prefix, like "pay" and
     * "recycle"; the exact text is still what is sent.
     */
    public static final String WITHDRAW = "withdraw";
    public static final String GET_WITHDRAWAL_RECORDS = "getWithdrawalRecords";
    public static final String GET_TRADE_GOOD_LIST = "getTradeGoodList";
    public static final String CANCEL_TRADE_GOOD = "cancelTradeGood";
    public static final String DELETE_TRADE_GOOD = "deleteTradeGood";
    public static final String TAKE_DOWN_TRADE_GOOD = "takeDownTradeGood";
    public static final String CHANGE_TRADE_GOOD_PRICE = "changeTradeGoodPrice";
    public static final String RECYCLE = "recycle";
    public static final String GET_RECYCLE_RECORDS = "getRecycleRecords";
    /**
     * "getRecycleXhList" keeps its letters as written, and the constant's XH mirrors them.
     */
    public static final String GET_RECYCLE_XH_LIST = "getRecycleXhList";

    // Screens: comments, questions, rewards, password reset, trading detail and transfer games
    public static final String GET_COMMENT_DETAIL = "getCommentDetail";
    /**
     * POST_COMMENT here and POST_COMMENT_REPLY in the detail group are different names. Which
     * group a constant sits in has no effect on the address it builds.
     */
    public static final String POST_COMMENT = "postComment";
    public static final String GET_USER_COMMENT_LIST = "getUserCommentList";
    public static final String GET_GAME_QUESTION_LIST = "getGameQuestionList";
    public static final String ASK_QUESTION = "askQuestion";
    public static final String GET_USER_QUESTION_LIST = "getUserQuestionList";
    public static final String APPLY_REWARD = "applyReward";
    public static final String RESET_PASSWORD = "resetPassword";
    public static final String GET_TRADE_GOOD_DETAIL = "getTradeGoodDetail";
    public static final String BUY_TRADE_GOOD = "buyTradeGood";
    public static final String MODIFY_TRADE_GOOD = "modifyTradeGood";
    public static final String GET_TRANSFER_GAME_LIST = "getTransferGameList";
    public static final String APPLY_TRANSFER = "applyTransfer";
    /**
     * A new request needs one more constant here holding the server's exact name. The base address
     * does not depend on the names, so nothing else in this class has to change.
     */
    public static final String GET_TRANSFER_RECORD = "getTransferRecord";
}
