package com.ixvetec.forum.entity;

/**
 * An API answer whose data is not read: only ret and text.
 */
public class SimpleReplyEntity {
    /**
     * Set only by Gson: the class has no setters.
     */
    private int ret;
    private String text;

    public int getRet() {
        return ret;
    }

    public String getText() {
        return text;
    }
}
