/*
 * Carries a user's faceurl and gender. MyApplication builds one from the saved sign-in, with an
 * empty string and 0 for missing values.
 */
package com.ixvetec.forum.entity;

public class UserDataEntity {

    private String faceurl;
    private int gender;

    public String getFaceurl() {
        return faceurl;
    }

    public void setFaceurl(String faceurl) {
        this.faceurl = faceurl;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
