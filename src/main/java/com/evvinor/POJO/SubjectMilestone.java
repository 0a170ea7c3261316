/*
 * Plain holder for five int counters with one get/set pair each; a setter replaces the stored
 * value, and no range or ordering between the counters is enforced.
 */
package com.evvinor.POJO;

/**
 * Five subject counters that all default to zero. The numbers in the names are part of the field
 * names.
 */
public class SubjectMilestone {

    int subject1 = 0;
    int subject3 = 0;
    int subject5 = 0;
    int subject7 =0;
    int subjectAll =0;

    public SubjectMilestone()
    {

    }

    /**
     * All five parameters are ints taken in declaration order, so new SubjectMilestone(2, 0, 0, 0,
     * 9) sets subject1 to 2 and subjectAll to 9, and a misplaced argument still compiles.
     */
    public SubjectMilestone(int subject1, int subject3, int subject5, int subject7, int subjectAll) {
        this.subject1 = subject1;
        this.subject3 = subject3;
        this.subject5 = subject5;
        this.subject7 = subject7;
        this.subjectAll = subjectAll;
    }

    public int getSubject1() {
        return subject1;
    }

    public void setSubject1(int subject1) {
        this.subject1 = subject1;
    }

    public int getSubject3() {
        return subject3;
    }

    public void setSubject3(int subject3) {
        this.subject3 = subject3;
    }

    public int getSubject5() {
        return subject5;
    }

    public void setSubject5(int subject5) {
        this.subject5 = subject5;
    }

    public int getSubject7() {
        return subject7;
    }

    public void setSubject7(int subject7) {
        this.subject7 = subject7;
    }

    public int getSubjectAll() {
        return subjectAll;
    }

    public void setSubjectAll(int subjectAll) {
        this.subjectAll = subjectAll;
    }
}
