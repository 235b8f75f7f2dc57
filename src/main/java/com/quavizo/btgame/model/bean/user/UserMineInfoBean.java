/*
 * Holds the figures a user's main page shows: identity (uid, nickname, icon), several levels,
 * counts of history, verified comments and answers and likes, three rankings and the user's
 * labels. Every field is read-only through a getter. The class is Serializable so the whole object
 * can travel in a Bundle.
 */
package com.quavizo.btgame.model.bean.user;

import java.io.Serializable;
import java.util.List;

/**
 * A user's main page data. Passed to the share page in a Bundle.
 */
public class UserMineInfoBean implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class's shape. Adding,
     * removing or retyping a field changes that value for any copy serialized before the change.
     */
    private String uid;
    private String user_nickname;
    private String user_icon;
    private int user_level;
    private int pay_level;
    private int comment_level;
    private int sign_level;
    private int answer_level;
    private int history_count;
    private int comment_verify_count;
    private int answer_verify_count;
    private int like_total_count;
    /**
     * The three rankings keep their field names as they are; their getters mirror them, including
     * getSign_rangking.
     */
    private int intergral_ranking;
    private int pay_week_ranking;
    private int sign_rangking;
    /**
     * List itself is not Serializable, so the list object stored here must be serializable for the
     * bean to pass through a Bundle.
     */
    private List<String> labels;

    public String getUid() {
        return uid;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public int getUser_level() {
        return user_level;
    }

    public int getPay_level() {
        return pay_level;
    }

    public int getComment_level() {
        return comment_level;
    }

    public int getSign_level() {
        return sign_level;
    }

    public int getAnswer_level() {
        return answer_level;
    }

    public int getHistory_count() {
        return history_count;
    }

    public int getComment_verify_count() {
        return comment_verify_count;
    }

    public int getAnswer_verify_count() {
        return answer_verify_count;
    }

    public int getLike_total_count() {
        return like_total_count;
    }

    public int getIntergral_ranking() {
        return intergral_ranking;
    }

    public int getPay_week_ranking() {
        return pay_week_ranking;
    }

    public int getSign_rangking() {
        return sign_rangking;
    }

    public List<String> getLabels() {
        return labels;
    }
}
