/*
 * Holds one answer's data in mutable fields: its text in two forms, ids linking it to a question
 * and a user, creation and edit times each kept as a long and a string, and three public display
 * flags. An instance is built empty and filled through the setters, built from text alone, or
 * built complete through the twelve-argument constructor. Each getter and setter touches only its
 * own field, so nothing keeps the fields consistent with each other.
 */
package com.evvinor.POJO;

public class Answer {
    /**
     * These three flags are public and have no getter or setter, so callers read and write them
     * directly; all start false.
     */
    public boolean showMore = false;
    public boolean isBestAnswer = false;
    public boolean isEdited = false;
    String normalAnswer, serializedAnswer, answerDate, answerId, uid;
    long answerTimeStamp;
    private String questionId;
    private long editorTimeStamp;
    private String editorDate;
    public Answer() {
    }
    /**
     * Sets only normalAnswer; every other reference field stays null, the longs stay 0 and the
     * flags keep their false initializers.
     */
    public Answer(String normalAnswer)
    {
        this.normalAnswer = normalAnswer;
    }
    /**
     * Arguments are positional and follow neither the field order nor any grouping, and several
     * Strings sit side by side (serializedAnswer, answerDate, answerId, uid), so swapping two of
     * them compiles without error and stores the wrong values.
     */
    public Answer(String serializedAnswer, String answerDate, String answerId,
                  String uid, long answerTimeStamp, boolean showMore, String questionId,
                  boolean isBestAnswer, String normalAnswer, boolean isEdited, String editorDate,
                  long editorTimeStamp)
    {
        this.serializedAnswer = serializedAnswer ;
        this.answerDate = answerDate ;
        this.answerId = answerId ;
        this.uid = uid ;
        this.answerTimeStamp = answerTimeStamp ;
        this.showMore = showMore;
        this.questionId = questionId;
        this.isBestAnswer = isBestAnswer;
        this.normalAnswer = normalAnswer;
        this.isEdited = isEdited;
        this.editorTimeStamp = editorTimeStamp;
        this.editorDate = editorDate;
    }

    public long getEditorTimeStamp() {
        return editorTimeStamp;
    }

    public void setEditorTimeStamp(long editorTimeStamp) {
        this.editorTimeStamp = editorTimeStamp;
    }

    public String getEditorDate() {
        return editorDate;
    }

    public void setEditorDate(String editorDate) {
        this.editorDate = editorDate;
    }

    public String getNormalAnswer() {
        return normalAnswer;
    }

    public void setNormalAnswer(String normalAnswer) {
        this.normalAnswer = normalAnswer;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public long getAnswerTimeStamp() {
        return answerTimeStamp;
    }

    public void setAnswerTimeStamp(long answerTimeStamp) {
        this.answerTimeStamp = answerTimeStamp;
    }

    public String getSerializedAnswer() {
        return serializedAnswer;
    }

    public void setSerializedAnswer(String serializedAnswer) {
        this.serializedAnswer = serializedAnswer;
    }

    public String getAnswerDate() {
        return answerDate;
    }

    public void setAnswerDate(String answerDate) {
        this.answerDate = answerDate;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
