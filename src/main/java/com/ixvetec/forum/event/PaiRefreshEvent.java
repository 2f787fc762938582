package com.ixvetec.forum.event;

/**
 * Post dynamicId should be shown again.
 */
public class PaiRefreshEvent {

    private int dynamicId;

    /**
     * The id is fixed here; there is no setter.
     */
    public PaiRefreshEvent(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getDynamicId() {
        return dynamicId;
    }
}
