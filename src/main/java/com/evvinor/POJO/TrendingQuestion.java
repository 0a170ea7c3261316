package com.evvinor.POJO;

/**
 * Sort key of a question: a count (likes, views, date or match) and the question id.
 */
public class TrendingQuestion {

    /**
     * An int, so a larger count must be narrowed by the caller before building one.
     */
    int count;
    String questionId;

    public TrendingQuestion(int count, String questionId) {
        this.count = count;
        this.questionId = questionId;
    }

    public int getCount() {
        return count;
    }

    public String getQuestionId() {
        return questionId;
    }
}
