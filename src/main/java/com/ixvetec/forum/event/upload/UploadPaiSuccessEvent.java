/*
 * An immutable result: all four values are fixed by the constructor and only read back. position
 * finds the local unsent entry; id, shareImg and shareUrl correspond to ListEntity's id, share_img
 * and share_url.
 */
package com.ixvetec.forum.event.upload;

/**
 * The unsent post at position (newest first) was uploaded as post id.
 */
public class UploadPaiSuccessEvent {

    private int position;
    private int id;
    private String shareImg;
    private String shareUrl;

    public UploadPaiSuccessEvent(int position, int id, String shareImg, String shareUrl) {
        this.position = position;
        this.id = id;
        this.shareImg = shareImg;
        this.shareUrl = shareUrl;
    }

    public int getPosition() {
        return position;
    }

    public int getId() {
        return id;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
