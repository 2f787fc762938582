package com.ixvetec.forum.event.upload;

/**
 * The upload of the unsent post at position (newest first) failed.
 */
public class UploadPaiFailedEvent {

    /**
     * 0 is the newest unsent post.
     */
    private int position;

    public UploadPaiFailedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
