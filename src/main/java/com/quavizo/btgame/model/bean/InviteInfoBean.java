/*
 * Holds the invite summary and its share payload. Counts arrive as text, and invite_info nests a
 * ShareInfoBean with a title and a description for each share target. Getters return fields as
 * stored, so a missing invite_info reads as null and must be checked before its share texts are
 * read.
 */
package com.quavizo.btgame.model.bean;

/**
 * 邀请好友: how many friends were invited, the gold earned, and what to share.
 */
public class InviteInfoBean {

    /** 邀请人数 */
    private String count;
    /** 获得金币 */
    private String sum;
    private ShareInfoBean invite_info;

    public String getCount() {
        return count;
    }

    public String getSum() {
        return sum;
    }

    public ShareInfoBean getInvite_info() {
        return invite_info;
    }

    /**
     * Texts and link for sharing the invite to each platform.
     */
    public static class ShareInfoBean {

        /**
         * There is only one url and one icon, while titles and descriptions come in pairs for each
         * target: WeChat, QQ, QQ zone and copy. wx_group is the one extra WeChat text.
         */
        private String url;
        private String icon;
        private String wx_title;
        private String wx_description;
        /** 朋友圈文字 */
        private String wx_group;
        private String qq_title;
        private String qq_description;
        private String qqzone_title;
        private String qqzone_description;
        private String copy_title;
        private String copy_description;

        public String getUrl() {
            return url;
        }

        public String getIcon() {
            return icon;
        }

        public String getWx_title() {
            return wx_title;
        }

        public String getWx_description() {
            return wx_description;
        }

        public String getWx_group() {
            return wx_group;
        }

        public String getQq_title() {
            return qq_title;
        }

        public String getQq_description() {
            return qq_description;
        }

        public String getQqzone_title() {
            return qqzone_title;
        }

        public String getQqzone_description() {
            return qqzone_description;
        }

        public String getCopy_title() {
            return copy_title;
        }

        public String getCopy_description() {
            return copy_description;
        }
    }
}
