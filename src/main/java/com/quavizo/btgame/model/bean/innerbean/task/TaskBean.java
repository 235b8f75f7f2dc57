/*
 * Plain int holder for one user's task figures, with a getter and setter for each field and no
 * checks, so every value is 0 until it is set.
 */
package com.quavizo.btgame.model.bean.innerbean.task;

public class TaskBean {

    private int receive_intergral;//累计领取积分

    private int user_level;//用户等级

    private int intergral_ranking;//积分排名

    /**
     * An int rather than a boolean, so nothing here limits which values count as valid.
     */
    private int sign_flag;//签到

    /**
     * The class gives dt_flag and nt_flag no meaning or range; it only stores and returns them.
     */
    private int dt_flag;

    private int nt_flag;

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public int getReceive_intergral() {
        return receive_intergral;
    }

    public void setReceive_intergral(int receive_intergral) {
        this.receive_intergral = receive_intergral;
    }

    public int getIntergral_ranking() {
        return intergral_ranking;
    }

    public void setIntergral_ranking(int intergral_ranking) {
        this.intergral_ranking = intergral_ranking;
    }

    public int getSign_flag() {
        return sign_flag;
    }

    public void setSign_flag(int sign_flag) {
        this.sign_flag = sign_flag;
    }

    public int getNt_flag() {
        return nt_flag;
    }

    public void setNt_flag(int nt_flag) {
        this.nt_flag = nt_flag;
    }

    public int getDt_flag() {
        return dt_flag;
    }

    public void setDt_flag(int dt_flag) {
        this.dt_flag = dt_flag;
    }


}
