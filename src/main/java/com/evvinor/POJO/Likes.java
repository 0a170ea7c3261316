package com.evvinor.POJO;

/**
 * Like count of a question or an answer, and whether the signed-in user is among the likers.
 */
public class Likes {

    long likesCount;
    boolean isLiked;

    /**
     * The setters let the count and the liked state change in place after creation.
     */
    public Likes(long likesCount, boolean isLiked) {
        this.likesCount = likesCount;
        this.isLiked = isLiked;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(long likesCount) {
        this.likesCount = likesCount;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }
}
