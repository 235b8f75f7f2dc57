package com.quavizo.btgame.model.bean.innerbean.comments;

/**
 * One comment in the list of a user's comments (UserCommentInfoFragment): the comment and the game
 * it is on. add_time is unix seconds as text.
 */
public class UserCommentBean {

    private String cid;
    private String gamename;
    private String content;
    private String add_time;
    private int reply_count;

    public String getCid() {
        return cid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getContent() {
        return content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public int getReply_count() {
        return reply_count;
    }
}
