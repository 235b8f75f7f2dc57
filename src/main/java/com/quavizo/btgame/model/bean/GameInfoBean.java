/*
 * Holds one game's data for both list rows and the detail page, and nests the element types of its
 * lists: tags, gift packs, server openings, news, guides, suggested games and comments with their
 * pictures. Every field is read through a getter with no conversion. CommentListBean alone has
 * setters, for cid, like_count and me_like, so a screen can change a comment row after it is
 * loaded, such as after a like. Several facts arrive twice, as gameshoot1..3, screenshot1..3 and
 * game_shoot_list, or as online_time and game_online_time, and the class does not pick between
 * them.
 */
package com.quavizo.btgame.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏详情/列表项. Ids, times and sizes are kept as the text the server sends; flags and
 * counts are ints. Lists may be null when the server leaves them out.
 */
public class GameInfoBean {

    /**
     * Kept as text, so compare it with equals; no check here proves it is numeric, so parse it
     * only after guarding.
     */
    private String gameid;
    private String gamename;
    private String gameicon;
    /** 游戏类型, as received ("1", "2", ...) */
    private String game_type;
    private String cid;
    private String genre_name;
    private String gamedes;
    private String game_intro;
    /** 折扣, text as received (e.g. "4.5") */
    private String discount;
    /** 安装包大小, in MB as text */
    private String apksize;
    /** 加速包地址 */
    private String apkjiasudir;
    private String packagename;
    /** 充值比例, shown as "1:payrate" */
    private String payrate;
    /**
     * Use it only when game_download_error is empty; both null and "" count as no error, so a test
     * must cover both.
     */
    private String game_download;
    /** 非空时不可下载, the text says why */
    private String game_download_error;
    private String game_download_jiasu;
    /**
     * gameshoot1..3 and screenshot1..3 are six separate fields beside game_shoot_list; none is
     * filled from another, so a screen must choose one source and allow any of them to be null.
     */
    private String gameshoot1;
    private String gameshoot2;
    private String gameshoot3;
    private String screenshot1;
    private String screenshot2;
    private String screenshot3;
    /** 截图地址列表 */
    private List<String> game_shoot_list;
    /** 上线时间, unix seconds as text */
    private String online_time;
    /** 上线时间, unix seconds as text */
    private String game_online_time;
    /** "0" 不在首页 */
    private String is_index;
    private String is_btgame01;
    /** 首页推荐位: 1 大图推荐, 2 置顶 */
    private int index_tutui;
    /** 0 普通游戏, 1 推荐合集 */
    private int isTypeCollection;
    /** 推荐大图 */
    private String imgurl;
    /**
     * title and title2 are independent texts; nothing here joins them or falls back from one to
     * the other.
     */
    private String title;
    private String title2;
    private String label;
    /** 首发标签 */
    private String shoufabiaoqian;
    private String biaoqian_suiji;
    /**
     * top_biaoqianarr below is a separate list of the same element type; the two are never merged
     * here.
     */
    private List<BiaoqianBean> biaoqianarr;
    private List<BiaoqianBean> top_biaoqianarr;
    /** 是否隐藏折扣标签 0显示 1隐藏 */
    private int hide_discount_label;
    /** 回收返利比例 (%) */
    private int recycle_discount;
    /**
     * These counts are ints, so an absent key reads as 0, which cannot be told apart from a real
     * zero.
     */
    private int play_user_count;
    private int comment_count;
    private int answer_count;
    private int question_count;
    private int goods_count;
    /** 1 已收藏 */
    private int is_favorite;
    /**
     * These three flags are ints, not booleans; nothing here maps their values, so each caller
     * chooses its own test.
     */
    private int has_coupon;
    private int has_discount;
    private int has_shouchong;
    /** 可领代金券数量 */
    private int coupon_amount;
    /** 限时任务积分 */
    private int time_task_intergral;
    /** 首充金额, 0 means none */
    private int shouchong_amount;
    /** 返利申请天数 */
    private int fl_shenqingtianshu;
    /** 最高返利比例, an integer as text */
    private String fl_zuigaobili;
    /**
     * Ready-made display text beside the numeric fl_zuigaobili; neither is derived from the other
     * here.
     */
    private String fl_zuigaobili_text;
    /** BT特权 (html) */
    private String bt_tequan;
    /** 专属充值返利 (html) */
    private String zhuanshuchongzhifanli;
    /** 专属游戏福利 (html) */
    private String zhuanshuyouxifuli;
    /** 活动标题 */
    private String hd_biaoti;
    /** 活动日期 */
    private String hd_riqi;
    /** 活动内容 */
    private String hd_neirong;
    /** 最新活动 */
    private NewActivityInfoBean zuixinhuodong;
    /** VIP介绍 */
    private NewActivityInfoBean vipjieshao;
    /** 礼包 */
    private List<CardlistBean> cardlist;
    /** 开服 */
    private List<ServerlistBean> serverlist;
    /**
     * Same element type as youxihuodong and dujiahuodong; the three lists are filled separately
     * and never merged.
     */
    private List<NewslistBean> newslist;
    /** 游戏活动 */
    private List<NewslistBean> youxihuodong;
    /** 独家活动 */
    private List<NewslistBean> dujiahuodong;
    /** 攻略 */
    private List<GongLvInfoBean> gonglv_list;
    /** 猜你喜欢 */
    private List<LikeGameInfoBean> like_game_list;

    /** 开服表 rows only: name of the server that opens */
    private String sername;
    /** 开服表 rows only: opening time, unix seconds as text */
    private String begintime;

    public String getGameid() {
        return gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGameicon() {
        return gameicon;
    }

    public String getGame_type() {
        return game_type;
    }

    public String getCid() {
        return cid;
    }

    public String getGenre_name() {
        return genre_name;
    }

    public String getGamedes() {
        return gamedes;
    }

    public String getGame_intro() {
        return game_intro;
    }

    public String getDiscount() {
        return discount;
    }

    public String getApksize() {
        return apksize;
    }

    public String getApkjiasudir() {
        return apkjiasudir;
    }

    public String getPackagename() {
        return packagename;
    }

    /**
     * Returns the text unchanged: a payrate of "10" is meant to read as 1:10, and nothing here
     * parses or checks it.
     */
    public String getPayrate() {
        return payrate;
    }

    public String getGame_download() {
        return game_download;
    }

    public String getGame_download_error() {
        return game_download_error;
    }

    public String getGame_download_jiasu() {
        return game_download_jiasu;
    }

    public String getGameshoot1() {
        return gameshoot1;
    }

    public String getGameshoot2() {
        return gameshoot2;
    }

    public String getGameshoot3() {
        return gameshoot3;
    }

    public String getScreenshot1() {
        return screenshot1;
    }

    public String getScreenshot2() {
        return screenshot2;
    }

    public String getScreenshot3() {
        return screenshot3;
    }

    public List<String> getGame_shoot_list() {
        return game_shoot_list;
    }

    /**
     * Raw unix-second text: Long.parseLong(value) * 1000 gives milliseconds, so "60" becomes 60000
     * ms. parseLong throws NumberFormatException on null or empty text.
     */
    public String getOnline_time() {
        return online_time;
    }

    public String getGame_online_time() {
        return game_online_time;
    }

    public String getIs_index() {
        return is_index;
    }

    public String getIs_btgame01() {
        return is_btgame01;
    }

    /**
     * Reads 0 when the key is absent, which matches neither 1 nor 2, so such a game falls into
     * neither named slot.
     */
    public int getIndex_tutui() {
        return index_tutui;
    }

    /**
     * Reads 0 when absent, so a missing key looks like an ordinary game.
     */
    public int getIsTypeCollection() {
        return isTypeCollection;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle2() {
        return title2;
    }

    public String getLabel() {
        return label;
    }

    public String getShoufabiaoqian() {
        return shoufabiaoqian;
    }

    public String getBiaoqian_suiji() {
        return biaoqian_suiji;
    }

    public List<BiaoqianBean> getBiaoqianarr() {
        return biaoqianarr;
    }

    public List<BiaoqianBean> getTop_biaoqianarr() {
        return top_biaoqianarr;
    }

    /**
     * Reads 0 when absent, which means shown; the label is hidden only for an explicit 1.
     */
    public int getHide_discount_label() {
        return hide_discount_label;
    }

    /**
     * A whole percent, so 30 means 30% and fractions cannot be held; a missing key reads as 0.
     */
    public int getRecycle_discount() {
        return recycle_discount;
    }

    public int getPlay_user_count() {
        return play_user_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getAnswer_count() {
        return answer_count;
    }

    public int getQuestion_count() {
        return question_count;
    }

    public int getGoods_count() {
        return goods_count;
    }

    /**
     * Only 1 means favourited; any other value, including the 0 a missing key yields, means not
     * favourited.
     */
    public int getIs_favorite() {
        return is_favorite;
    }

    public int getHas_coupon() {
        return has_coupon;
    }

    public int getHas_discount() {
        return has_discount;
    }

    public int getHas_shouchong() {
        return has_shouchong;
    }

    public int getCoupon_amount() {
        return coupon_amount;
    }

    public int getTime_task_intergral() {
        return time_task_intergral;
    }

    /**
     * 0 is the no-offer value and also what a missing key yields, so the two cases look the same.
     */
    public int getShouchong_amount() {
        return shouchong_amount;
    }

    public int getFl_shenqingtianshu() {
        return fl_shenqingtianshu;
    }

    /**
     * Integer text such as "50"; Integer.parseInt on it throws NumberFormatException for null or
     * empty text, so guard before parsing.
     */
    public String getFl_zuigaobili() {
        return fl_zuigaobili;
    }

    public String getFl_zuigaobili_text() {
        return fl_zuigaobili_text;
    }

    /**
     * Holds html markup; set as plain text, the tags would show on screen.
     */
    public String getBt_tequan() {
        return bt_tequan;
    }

    public String getZhuanshuchongzhifanli() {
        return zhuanshuchongzhifanli;
    }

    public String getZhuanshuyouxifuli() {
        return zhuanshuyouxifuli;
    }

    public String getHd_biaoti() {
        return hd_biaoti;
    }

    public String getHd_riqi() {
        return hd_riqi;
    }

    public String getHd_neirong() {
        return hd_neirong;
    }

    /**
     * Null when the server leaves it out; check it before reading its id.
     */
    public NewActivityInfoBean getZuixinhuodong() {
        return zuixinhuodong;
    }

    public NewActivityInfoBean getVipjieshao() {
        return vipjieshao;
    }

    public List<CardlistBean> getCardlist() {
        return cardlist;
    }

    public List<ServerlistBean> getServerlist() {
        return serverlist;
    }

    public List<NewslistBean> getNewslist() {
        return newslist;
    }

    public List<NewslistBean> getYouxihuodong() {
        return youxihuodong;
    }

    public List<NewslistBean> getDujiahuodong() {
        return dujiahuodong;
    }

    public List<GongLvInfoBean> getGonglv_list() {
        return gonglv_list;
    }

    public List<LikeGameInfoBean> getLike_game_list() {
        return like_game_list;
    }

    public String getSername() {
        return sername;
    }

    /**
     * Unix-second text, set on the game row itself rather than in a ServerlistBean; "3600" parses
     * to 3600 s, which is 3,600,000 ms.
     */
    public String getBegintime() {
        return begintime;
    }

    /**
     * 游戏标签: text and its background colour (e.g. "#ff8f19").
     */
    public static class BiaoqianBean {

        /**
         * Suits Color.parseColor, which throws IllegalArgumentException on text it cannot read, so
         * a bad colour must be caught.
         */
        private String bgcolor;
        private String biaoqian;

        public String getBgcolor() {
            return bgcolor;
        }

        public String getBiaoqian() {
            return biaoqian;
        }
    }

    /**
     * 礼包 of a game. cardsn identifies it when the user receives or looks up its code.
     * Serializable: it is handed to PayCardInfoFragment in its arguments.
     */
    public static class CardlistBean implements Serializable {

        private String cardsn;
        private String cardname;
        /** 礼包内容 */
        private String cardcontent;
        /** 使用方法 */
        private String cardusage;
        /** 有效期 */
        private String youxiaoqi;
        /** 剩余码数; 0 means every code is handed out, so the user can only look one up (淘号) */
        private int remain;
        /** 1 for a 充值礼包, which the user gets by recharging (PayCardInfoFragment) */
        private int is_recharge;

        public String getCardsn() {
            return cardsn;
        }

        public String getCardname() {
            return cardname;
        }

        public String getCardcontent() {
            return cardcontent;
        }

        public String getCardusage() {
            return cardusage;
        }

        public String getYouxiaoqi() {
            return youxiaoqi;
        }

        /**
         * A missing key also reads 0, so it looks the same as a pack whose codes are all handed
         * out.
         */
        public int getRemain() {
            return remain;
        }

        /**
         * Reads 0 when absent, so a pack counts as an ordinary one unless 1 is sent.
         */
        public int getIs_recharge() {
            return is_recharge;
        }
    }

    /**
     * 开服信息. begintime is unix seconds as text.
     */
    public static class ServerlistBean {

        private String sid;
        private String sername;
        /**
         * Unix seconds as text: string comparison puts "9" after "10", so parse to long before
         * sorting or comparing.
         */
        private String begintime;

        public String getSid() {
            return sid;
        }

        public String getSername() {
            return sername;
        }

        public String getBegintime() {
            return begintime;
        }
    }

    /**
     * 活动/资讯 entry; id opens ActivityInfoFragment, url opens the page directly.
     */
    public static class NewslistBean {

        private String id;
        private String title;
        /**
         * Held beside id; the class does not check that either one is set, and which one a tap
         * uses is up to the screen.
         */
        private String url;
        /** 发布时间, unix seconds as text */
        private String fabutime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getFabutime() {
            return fabutime;
        }
    }

    /**
     * 攻略 entry.
     */
    public static class GongLvInfoBean {

        /**
         * Carries no url field, unlike NewslistBean; the id is the only target it holds.
         */
        private String id;
        private String title;
        /** 发布时间, unix seconds as text */
        private String fabutime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getFabutime() {
            return fabutime;
        }
    }

    /**
     * 猜你喜欢 game.
     */
    public static class LikeGameInfoBean {

        /**
         * Carries only four of the outer class's fields, in the same text forms.
         */
        private String gameid;
        private String gamename;
        private String gameicon;
        private String game_type;

        public String getGameid() {
            return gameid;
        }

        public String getGamename() {
            return gamename;
        }

        public String getGameicon() {
            return gameicon;
        }

        public String getGame_type() {
            return game_type;
        }
    }

    /**
     * 评论图片: pic_path is the thumbnail, high_pic_path the full picture.
     */
    public static class PicBean {

        private String pic_path;
        private String high_pic_path;

        public String getPic_path() {
            return pic_path;
        }

        public String getHigh_pic_path() {
            return high_pic_path;
        }
    }

    /**
     * 评论. A cid of "-1" marks the "no more" footer row the lists append.
     */
    public static class CommentListBean {

        private String cid;
        private String uid;
        private String user_nickname;
        private String user_icon;
        private String content;
        /** unix seconds as text */
        private String add_time;
        /**
         * setLike_count and setMe_like let a row change after a like: from 4 with me_like 0, a
         * like gives 5 and 1. The class does not keep the two in step, so the caller sets both.
         */
        private int like_count;
        /** 回复数 */
        private int reply_count;
        /** 1 当前用户已点赞 */
        private int me_like;
        private List<PicBean> pic;

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getUid() {
            return uid;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public String getContent() {
            return content;
        }

        public String getAdd_time() {
            return add_time;
        }

        public int getLike_count() {
            return like_count;
        }

        /**
         * Stores the value as given, with no range check.
         */
        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }

        public int getReply_count() {
            return reply_count;
        }

        public int getMe_like() {
            return me_like;
        }

        /**
         * Only 1 means liked; set it together with like_count so the count and the state agree.
         */
        public void setMe_like(int me_like) {
            this.me_like = me_like;
        }

        public List<PicBean> getPic() {
            return pic;
        }
    }
}
