package com.evvinor.POJO;

/**
 * Branch (category) entry; ActivityMonitor also uses it to carry a question id and an answer id.
 */
public class BranchName {

    String branch_id;
    String question_id;
    String user_id;

    public BranchName(String branch_id) {
        this.branch_id = branch_id;
    }

    /**
     * This form leaves branch_id null, and the one-argument form leaves the other two null.
     */
    public BranchName(String question_id, String user_id) {
        this.question_id = question_id;
        this.user_id = user_id;
    }

    public String getBranch_id() {
        return branch_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public String getUser_id() {
        return user_id;
    }
}
