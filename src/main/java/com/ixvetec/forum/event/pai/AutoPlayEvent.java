package com.ixvetec.forum.event.pai;

/**
 * The "auto play video" setting changed.
 */
public class AutoPlayEvent {

    private boolean autoPlay;

    /**
     * Carries the new value, so receivers need not read PrefsManager again.
     */
    public AutoPlayEvent(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }
}
