package com.quavizo.btgame.model.bean.innerbean;

/**
 * Texts and link of the shareable main-page card.
 */
public class UserShareInfoBean {

    /** Registration line. */
    private String reg_info;
    /** Level line. */
    private String user_level_info;
    /** Medal line. */
    private String medal_info;
    /** Activity line. */
    private String count_info;
    /** Link put into the QR code. */
    private String url;

    public String getReg_info() {
        return reg_info;
    }

    public String getUser_level_info() {
        return user_level_info;
    }

    public String getMedal_info() {
        return medal_info;
    }

    public String getCount_info() {
        return count_info;
    }

    public String getUrl() {
        return url;
    }
}
