package com.ixvetec.forum.event;

/**
 * Something changed in post dynamicId on another screen; returnType says what.
 */
public class PaiUpdateEvent {

    /** The signed-in user liked the post. */
    public static final int TYPE_LIKE = 1;
    /** The signed-in user took the like back. */
    public static final int TYPE_UNLIKE = 2;
    /** A reply was added. */
    public static final int TYPE_REPLY_ADD = 3;
    /** A reply was deleted. */
    public static final int TYPE_REPLY_DELETE = 4;

    private int dynamicId;
    /**
     * Meant to be one of the TYPE_ constants; nothing here checks it, so other numbers pass
     * through.
     */
    private int returnType;

    public PaiUpdateEvent(int dynamicId, int returnType) {
        this.dynamicId = dynamicId;
        this.returnType = returnType;
    }

    public int getDynamicId() {
        return dynamicId;
    }

    public int getReturnType() {
        return returnType;
    }
}
