/*
 * Plain profile holder that is built empty, from a uid alone, or from all nineteen values at once.
 * Only the picture URL has a setter, so the other fields change only through code in this package.
 */
package com.evvinor.POJO;

/**
 * A user's profile as stored under users/<uid>. Every text field starts as "", since screens
 * switch on or compare them directly.
 */
public class User {
    String profilePicUrl = "";
    String user_name = "";
    String fullName = "";
    String gender = "";
    String birthday = "";
    String emailId = "";
    String contactNo = "";
    String qualification = "";
    String college = "";
    String company = "";
    String designation = "";
    String location = "";
    String aboutMe = "";
    String uid = "";
    String companyLocation = "";
    /**
     * Counts are plain longs, so an unset count reads as 0 rather than null.
     */
    long questionCount;
    long answerCount;
    String deleteReason = "";
    String myFavoriteSubject = "";

    /**
     * No-argument constructor, which Firebase's getValue(User.class) needs to create the object;
     * every field keeps its default until filled.
     */
    public User() {
    }

    /**
     * Only the uid is set; every text field stays "" and both counts stay 0.
     */
    public User(String uid) {
        this.uid = uid;
    }

    /**
     * Stores each argument as given, so a null argument replaces that field's "" default with
     * null.
     */
    public User(String profilePicUrl, String user_name, String fullName, String gender, String birthday, String emailId, String contactNo, String qualification, String college, String company, String designation, String location, String aboutMe, String uid, String companyLocation, long questionCount, long answerCount, String deleteReason, String myFavoriteSubject) {
        this.profilePicUrl = profilePicUrl;
        this.user_name = user_name;
        this.fullName = fullName;
        this.gender = gender;
        this.birthday = birthday;
        this.emailId = emailId;
        this.contactNo = contactNo;
        this.qualification = qualification;
        this.college = college;
        this.company = company;
        this.designation = designation;
        this.location = location;
        this.aboutMe = aboutMe;
        this.uid = uid;
        this.companyLocation = companyLocation;
        this.questionCount = questionCount;
        this.answerCount = answerCount;
        this.deleteReason = deleteReason;
        this.myFavoriteSubject = myFavoriteSubject;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    /**
     * The only setter, letting callers outside the package change the picture URL after
     * construction.
     */
    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getQualification() {
        return qualification;
    }

    public String getCollege() {
        return college;
    }

    public String getCompany() {
        return company;
    }

    public String getDesignation() {
        return designation;
    }

    public String getLocation() {
        return location;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getUid() {
        return uid;
    }

    public String getCompanyLocation() {
        return companyLocation;
    }

    public long getQuestionCount() {
        return questionCount;
    }

    public long getAnswerCount() {
        return answerCount;
    }

    public String getDeleteReason() {
        return deleteReason;
    }

    public String getMyFavoriteSubject() {
        return myFavoriteSubject;
    }
}
