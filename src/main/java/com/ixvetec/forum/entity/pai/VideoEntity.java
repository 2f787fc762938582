/*
 * A plain holder for a post's video as the API names it: URL, width, height and time_length.
 * Pai_PublishEntity.Video gives the same four values through getters with different names.
 */
package com.ixvetec.forum.entity.pai;

public class VideoEntity {

    private String url;
    private int width;
    private int height;
    private int time_length;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getTime_length() {
        return time_length;
    }

    public void setTime_length(int time_length) {
        this.time_length = time_length;
    }
}
