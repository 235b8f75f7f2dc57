package com.quavizo.btgame.model.bean.innerbean.comments;

/**
 * Result of liking a comment.
 */
public class CommentLikeResultsBean {

    /** Change of the like count caused by the request. */
    private int like_shift;

    public int getLike_shift() {
        return like_shift;
    }
}
