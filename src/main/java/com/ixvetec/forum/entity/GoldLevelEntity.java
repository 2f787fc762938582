/*
 * Carries a user's u_level_num text. MyApplication fills it from saved preferences, possibly with
 * null.
 */
package com.ixvetec.forum.entity;

public class GoldLevelEntity {

    private String u_level_num;

    public String getU_level_num() {
        return u_level_num;
    }

    public void setU_level_num(String u_level_num) {
        this.u_level_num = u_level_num;
    }
}
