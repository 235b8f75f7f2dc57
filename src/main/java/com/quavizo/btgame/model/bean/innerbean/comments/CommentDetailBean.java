package com.quavizo.btgame.model.bean.innerbean.comments;

import com.quavizo.btgame.model.bean.GameInfoBean;

import java.util.List;

/**
 * A comment with all its replies (CommentDetailFragment).
 */
public class CommentDetailBean {

    private GameInfoBean.CommentListBean comment_info;
    private List<ReplyBean> reply_list;

    public GameInfoBean.CommentListBean getComment_info() {
        return comment_info;
    }

    public List<ReplyBean> getReply_list() {
        return reply_list;
    }

    /**
     * One reply to a comment. add_time is unix seconds as text.
     */
    public static class ReplyBean {

        private String user_nickname;
        private String content;
        private String add_time;

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getContent() {
            return content;
        }

        public String getAdd_time() {
            return add_time;
        }
    }
}
