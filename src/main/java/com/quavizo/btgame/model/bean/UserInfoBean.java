package com.quavizo.btgame.model.bean;

/**
 * The signed-in user as the server returns it at login. username and token sign every user
 * request; amounts (pingtaibi, intergral ...) are text as received, levels are ints.
 */
public class UserInfoBean {

    private String uid;
    private String username;
    private String token;
    /** auto-login credential */
    private String auth;
    private String user_nickname;
    private String user_icon;
    /** 绑定手机, empty when none */
    private String mob;
    /** 实名姓名 */
    private String sfzname;
    /** 身份证号 */
    private String sfzid;
    /** empty when no pay password is set */
    private String paypassword;
    /** 0 no pay password */
    private int has_pay_pwd;
    /** 平台币 balance */
    private String pingtaibi;
    /** 积分 */
    private String intergral;
    /** 积分 not yet received */
    private int receive_intergral;
    private String share_got_total;
    private String comment_got_total;
    private int user_level;
    private int pay_level;
    private int sign_level;
    private int comment_level;
    private int answer_level;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getAuth() {
        return auth;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public String getMob() {
        return mob;
    }

    public String getSfzname() {
        return sfzname;
    }

    public String getSfzid() {
        return sfzid;
    }

    public String getPaypassword() {
        return paypassword;
    }

    public int getHas_pay_pwd() {
        return has_pay_pwd;
    }

    public String getPingtaibi() {
        return pingtaibi;
    }

    public String getIntergral() {
        return intergral;
    }

    public int getReceive_intergral() {
        return receive_intergral;
    }

    public String getShare_got_total() {
        return share_got_total;
    }

    public String getComment_got_total() {
        return comment_got_total;
    }

    public int getUser_level() {
        return user_level;
    }

    public int getPay_level() {
        return pay_level;
    }

    public int getSign_level() {
        return sign_level;
    }

    public int getComment_level() {
        return comment_level;
    }

    public int getAnswer_level() {
        return answer_level;
    }
}
