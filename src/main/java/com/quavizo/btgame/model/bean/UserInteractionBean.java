/*
 * Read-only record of one interaction on a comment, and nothing in the class sets its fields.
 * comment_id and gameid together point at the comment and its game. uid, user_nickname and
 * user_icon describe the user shown with the message.
 */
package com.quavizo.btgame.model.bean;

/**
 * 评论互动 message: someone liked or replied to the user's comment.
 */
public class UserInteractionBean {

    private String id;
    private String uid;
    private String user_nickname;
    private String user_icon;
    private String content;
    private String comment_id;
    private String gameid;
    /** unix seconds as text */
    private String add_time;

    public String getId() {
        return id;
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

    public String getComment_id() {
        return comment_id;
    }

    public String getGameid() {
        return gameid;
    }

    public String getAdd_time() {
        return add_time;
    }
}
