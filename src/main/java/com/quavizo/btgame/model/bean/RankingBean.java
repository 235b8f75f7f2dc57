package com.quavizo.btgame.model.bean;

import java.util.List;

/**
 * 排行榜: the top users and the current user's place. my_ranking 1..30 is on the list; 0 or
 * more is not ranked. bottom_show 1 shows the user's own bar.
 */
public class RankingBean {

    private int bottom_show;
    private int my_ranking;
    /** 累计获得积分 */
    private int got_intergral;
    /** 累计签到天数 */
    private int signed_days;
    private List<RankingInfoBean> list;

    public int getBottom_show() {
        return bottom_show;
    }

    public int getMy_ranking() {
        return my_ranking;
    }

    public int getGot_intergral() {
        return got_intergral;
    }

    public int getSigned_days() {
        return signed_days;
    }

    public List<RankingInfoBean> getList() {
        return list;
    }

    /**
     * One user on the ranking list.
     */
    public static class RankingInfoBean {

        private String uid;
        private String user_nickname;
        private String user_icon;
        /** the ranked amount (points, days or money) as text */
        private String value;

        public String getUid() {
            return uid;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public String getValue() {
            return value;
        }
    }
}
