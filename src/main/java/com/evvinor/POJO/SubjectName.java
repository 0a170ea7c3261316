/*
 * Holds one subject's id, name, question count, timestamp and a public isVarify flag, with four
 * constructors that each fill a different subset and leave the rest at null, 0 or false.
 */
package com.evvinor.POJO;

public class SubjectName {

    /**
     * Public with no accessor; only the four-argument constructor sets it, otherwise it stays
     * false.
     */
    public boolean isVarify = false;
    public String subjectName;
    public String subjectId;
    public long questionCount;
    public long timeStamp;

    public SubjectName()
    {

    }
    /**
     * A lone String is taken as the name, not the id, while the two-argument form takes the id
     * plus a count; timeStamp is set only by the four-argument form or its setter.
     */
    public SubjectName( String subjectName) {
        this.subjectName = subjectName;
    }

    public SubjectName(String subjectId, long questionCount) {
        this.subjectId = subjectId;
        this.questionCount = questionCount;
    }

    public SubjectName(String subjectId, String subjectName, long questionCount) {
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.questionCount = questionCount;
    }


    public SubjectName(String subjectId, String subjectName, boolean isVarify, long timeStamp) {
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.isVarify = isVarify;
        this.timeStamp = timeStamp;
    }
    /* ======================getter/setters=================================== */

    public long getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(long questionCount) {
        this.questionCount = questionCount;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
