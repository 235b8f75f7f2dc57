package com.quavizo.btgame.model.bean.innerbean.kefu;

/**
 * Contact data of customer service.
 */
public class KeFuInfo {

    /** Complaint mail address. */
    private String ts_email;
    private String kefu_phone;
    /** QQ contacts. */
    private LhhKfBean lhh_kf;

    public String getTs_email() {
        return ts_email;
    }

    public String getKefu_phone() {
        return kefu_phone;
    }

    public LhhKfBean getLhh_kf() {
        return lhh_kf;
    }

    /**
     * QQ contacts of customer service.
     */
    public static class LhhKfBean {

        private String qq_num;
        /** QQ group number. */
        private String qq_qun;
        /** Key used to join the QQ group. */
        private String qq_qun_key;
        /** 1 sends QQ contact to yinxiao_url instead. */
        private int is_yinxiao;
        private String yinxiao_url;

        public String getQq_num() {
            return qq_num;
        }

        public String getQq_qun() {
            return qq_qun;
        }

        public String getQq_qun_key() {
            return qq_qun_key;
        }

        public int getIs_yinxiao() {
            return is_yinxiao;
        }

        public String getYinxiao_url() {
            return yinxiao_url;
        }
    }
}
