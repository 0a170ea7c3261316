/*
 * Holds nine integer award counters, each starting at zero and reachable through its own get/set
 * pair; nothing here checks ranges, so negative or overflowing values are stored as given.
 */
package com.evvinor.POJO;

public class AwardModel {

    // initializing all the required containers here.
    int bronze = 0;
    int silver = 0 ;
    int gold = 0 ;
    int followMilestone = 0;
    int general = 0;
    int profile = 0;
    int tikQuestion = 0 ;
    int userViewMilestone = 0 ;
    int userLikeMilestone = 0;


    /**
     * Leaves every counter at its zero initializer, the same value Java gives an int field without
     * one.
     */
    public AwardModel()
    {

    }
    /**
     * Every parameter is an int taken in field-declaration order, so a misplaced argument still
     * compiles; for example new AwardModel(1, 0, 2, 0, 0, 0, 0, 0, 0) stores bronze 1 and gold 2
     * with the rest zero.
     */
    public AwardModel(int bronze, int silver, int gold, int followMilestone, int general, int profile, int tikQuestion, int userViewMilestone, int userLikeMilestone) {
        this.bronze = bronze;
        this.silver = silver;
        this.gold = gold;
        this.followMilestone = followMilestone;
        this.general = general;
        this.profile = profile;
        this.tikQuestion = tikQuestion;
        this.userViewMilestone = userViewMilestone;
        this.userLikeMilestone = userLikeMilestone;
    }

    /**
     * Setters overwrite rather than add, so a caller that counts must read the value, change it
     * and write it back.
     */
    public int getUserLikeMilestone() {
        return userLikeMilestone;
    }

    public void setUserLikeMilestone(int userLikeMilestone) {
        this.userLikeMilestone = userLikeMilestone;
    }

    public int getUserViewMilestone() {
        return userViewMilestone;
    }

    public void setUserViewMilestone(int userViewMilestone) {
        this.userViewMilestone = userViewMilestone;
    }

    public int getTikQuestion() {
        return tikQuestion;
    }

    public void setTikQuestion(int tikQuestion) {
        this.tikQuestion = tikQuestion;
    }

    public int getGeneral() {
        return general;
    }

    public void setGeneral(int general) {
        this.general = general;
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public int getFollowMilestone() {
        return followMilestone;
    }

    public void setFollowMilestone(int followMilestone) {
        this.followMilestone = followMilestone;
    }

    public int getBronze() {
        return bronze;
    }

    public void setBronze(int bronze) {
        this.bronze = bronze;
    }

    public int getSilver() {
        return silver;
    }

    public void setSilver(int silver) {
        this.silver = silver;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
