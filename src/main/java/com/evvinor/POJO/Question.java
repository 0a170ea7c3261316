/*
 * Holds one question's data: ids for the question, its author and its subject, the question text
 * in two forms, a tag, view and subject counters, and creation and edit times kept both as a long
 * and a string. Three constructors fill different subsets of fields, and every field but isEdited
 * can be changed later through its own getter/setter pair; nothing ties the fields to each other.
 */
package com.evvinor.POJO;

public class Question {
    /**
     * Public with no accessor, so callers use the field directly; it starts false and only the
     * thirteen-argument constructor sets it.
     */
    public boolean isEdited = false;
    String userId;
    String questionId;
    String question;
    String date;
    long timeStamp;
    String subjectId;
    int viewsCount;
    int subjectCount;
    String subjectName;
    String normalQuestion;
    String questionTag;
    String editorDate;
    long editorTimestamp;

    public Question()
    {

    }

    /**
     * Sets only the two ids, leaving text, dates and subject data null and the counters and
     * timestamps at 0.
     */
    public Question(String userId, String questionId) {
        this.userId = userId;
        this.questionId = questionId;
    }

    /**
     * Fills the content, id, counter and subject-name fields but takes no edit data, so editorDate
     * stays null, editorTimestamp 0 and isEdited false; here timeStamp comes before subjectId.
     */
    public Question(String question, String date, String questionId, String userId, long timeStamp, String subjectId, int viewsCount, int subjectCount, String subjectName, String normalQuestion) {
        this.question = question;
        this.date = date;
        this.questionId = questionId;
        this.userId = userId;
        this.timeStamp = timeStamp;
        this.subjectId = subjectId;
        this.viewsCount = viewsCount;
        this.subjectCount = subjectCount;
        this.subjectName = subjectName;
        this.normalQuestion = normalQuestion;
        this.questionTag = questionTag;
    }

    /**
     * Takes edit data but no subject name, so subjectName stays null unless set later. Its
     * argument order differs from the ten-argument form, with subjectId now before timeStamp, and
     * the first five arguments are all Strings, so swapping question, date or an id compiles
     * silently and stores the wrong value.
     */
    public Question(String question, String date, String questionId, String userId, String subjectId, long timeStamp, int viewsCount, int subjectCount, String normalQuestion, String questionTag, String editorDate, long editorTimestamp, boolean isEdited) {
        this.question = question;
        this.date = date;
        this.questionId = questionId;
        this.userId = userId;
        this.timeStamp = timeStamp;
        this.viewsCount = viewsCount;
        this.subjectCount = subjectCount;
        this.subjectId = subjectId;
        this.normalQuestion = normalQuestion;
        this.questionTag = questionTag;
        this.editorDate = editorDate;
        this.editorTimestamp = editorTimestamp;
        this.isEdited = isEdited;
    }

    public String getEditorDate() {
        return editorDate;
    }

    public void setEditorDate(String editorDate) {
        this.editorDate = editorDate;
    }

    public long getEditorTimestamp() {
        return editorTimestamp;
    }

    public void setEditorTimestamp(long editorTimestamp) {
        this.editorTimestamp = editorTimestamp;
    }

    public String getQuestionTag() {
        return questionTag;
    }

    public void setQuestionTag(String questionTag) {
        this.questionTag = questionTag;
    }

    public String getNormalQuestion() {
        return normalQuestion;
    }

    public void setNormalQuestion(String normalQuestion) {
        this.normalQuestion = normalQuestion;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getSubjectCount() {
        return subjectCount;
    }

    public void setSubjectCount(int subjectCount) {
        this.subjectCount = subjectCount;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(int viewsCount) {
        this.viewsCount = viewsCount;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
}
