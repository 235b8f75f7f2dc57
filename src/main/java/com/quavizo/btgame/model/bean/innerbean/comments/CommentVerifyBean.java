package com.quavizo.btgame.model.bean.innerbean.comments;

/**
 * Review result of a comment the user wrote.
 */
public class CommentVerifyBean {

    private String gameid;
    private String game_type;
    private String gamename;
    /** Time the comment was posted, in seconds. */
    private String release_time;
    /** 1 passed, -1 rejected. */
    private int verify_status;
    /** 0 too many edits, 1 editing closed, 2 an edit is already pending. */
    private int is_modify;
    /** Reason or reward note of the review. */
    private String reason;

    public String getGameid() {
        return gameid;
    }

    public String getGame_type() {
        return game_type;
    }

    public String getGamename() {
        return gamename;
    }

    public String getRelease_time() {
        return release_time;
    }

    public int getVerify_status() {
        return verify_status;
    }

    public int getIs_modify() {
        return is_modify;
    }

    public String getReason() {
        return reason;
    }
}
