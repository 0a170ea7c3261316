/*
 * Holds a view count, a viewed flag and a subject id, reached through get/set pairs.
 */
package com.evvinor.POJO;

public class Views {


    long viewCount;
    boolean isViewed;

    String subjecId;

    public Views()
    {

    }

    /**
     * Leaves isViewed false; the other two-argument form instead leaves subjecId null, and the two
     * differ by argument types, String first versus long first.
     */
    public Views(String subjecId, long viewCount) {
        this.subjecId = subjecId;
        this.viewCount = viewCount;
    }

    public Views(long viewCount, boolean isViewed) {
        this.viewCount = viewCount;
        this.isViewed = isViewed;
    }

    public String getSubjecId() {
        return subjecId;
    }

    public void setSubjecId(String subjecId) {
        this.subjecId = subjecId;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public boolean isViewed() {
        return isViewed;
    }

    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }
}
