/*
 * Groups boolean flags, one per profile item, all public and starting false, with no methods
 * beyond two constructors; callers read and write the fields directly.
 */
package com.evvinor.POJO;

/**
 * This is a class used for managing the user meta data. which data of the user can be seen by the user.
 */

public class UserMetaData {
    // 13 Fields
    public boolean isFullName = false;
    public boolean isGender = false;
    public boolean isBirthday = false;
    public boolean isEmailId = false;
    public boolean isContactNo = false;
    public boolean isQualification = false;
    public boolean isCollege = false;
    public boolean isCompany = false;
    public boolean isDesignation = false;
    public boolean isLocation = false;
    public boolean isAboutMe = false;
    public boolean isWorking = false;
    public boolean isCompanyLoc = false;

    /**
     * Leaves every flag false.
     */
    public UserMetaData() {
    }

    /**
     * Every parameter is a boolean taken in field-declaration order, so a shifted or swapped
     * argument compiles silently and sets the wrong flag; for example passing true only in the
     * fourth position sets isEmailId alone.
     */
    public UserMetaData(boolean isFullName, boolean isGender, boolean isBirthday, boolean isEmailId, boolean isContactNo, boolean isQualification, boolean isCollege, boolean isCompany, boolean isDesignation, boolean isLocation, boolean isAboutMe, boolean isWorking, boolean isCompanyLoc) {
        this.isFullName = isFullName;
        this.isGender = isGender;
        this.isBirthday = isBirthday;
        this.isEmailId = isEmailId;
        this.isContactNo = isContactNo;
        this.isQualification = isQualification;
        this.isCollege = isCollege;
        this.isCompany = isCompany;
        this.isDesignation = isDesignation;
        this.isLocation = isLocation;
        this.isAboutMe = isAboutMe;
        this.isWorking = isWorking;
        this.isCompanyLoc = isCompanyLoc;
    }
}
