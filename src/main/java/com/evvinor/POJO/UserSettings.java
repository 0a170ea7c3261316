/*
 * Eight public boolean flags, all starting false, set either one by one or all at once through the
 * full constructor; there are no accessors.
 */
package com.evvinor.POJO;

/**
 * This is the class which shows the user settings.
 */

public class UserSettings {

    public boolean isSubmittedQuestions = false ;
    public boolean isSubmittedAnswers = false;
    public boolean isBestAnswers = false;
    public boolean isTikkedQuestions = false;
    public boolean isRecievingLikes = false;
    public boolean isFollowers = false;
    public boolean isFollowing = false;
    public boolean isOpenForAll = false;


    /**
     * Leaves every flag false until a caller assigns it.
     */
    public UserSettings() {
    }

    /**
     * Positional booleans in declaration order; the last argument sets isOpenForAll, and swapping
     * any two still compiles.
     */
    public UserSettings(boolean isSubmittedQuestions, boolean isSubmittedAnswers, boolean isBestAnswers, boolean isTikkedQuestions, boolean isRecievingLikes, boolean isFollowers, boolean isFollowing, boolean isOpenForAll) {
        this.isSubmittedQuestions = isSubmittedQuestions;
        this.isSubmittedAnswers = isSubmittedAnswers;
        this.isBestAnswers = isBestAnswers;
        this.isTikkedQuestions = isTikkedQuestions;
        this.isRecievingLikes = isRecievingLikes;
        this.isFollowers = isFollowers;
        this.isFollowing = isFollowing;
        this.isOpenForAll = isOpenForAll;
    }
}
