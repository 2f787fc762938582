/*
 * Stores a pending post as an ActiveAndroid row in the pai_publish table. The video is kept as
 * four flat columns and read through the inner Video class. The images are kept as one
 * newline-joined string, written by setImagePaths and split back by imagePaths.
 */
package com.ixvetec.forum.entity.pai;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * A post of the signed-in user that is stored until its upload succeeds.
 */
@Table(name = "pai_publish")
public class Pai_PublishEntity extends Model {

    @Column(name = "uid")
    private String uid;
    @Column(name = "content")
    private String content;
    @Column(name = "address")
    private String address;
    /**
     * Has no setter here, so it is false unless ActiveAndroid fills it from a stored row.
     */
    @Column(name = "fromEdit")
    private boolean fromEdit;
    @Column(name = "video_url")
    private String video_url;
    @Column(name = "video_w")
    private int video_w;
    @Column(name = "video_h")
    private int video_h;
    @Column(name = "video_time_length")
    private int video_time_length;
    /**
     * The image paths joined with "\n".
     */
    @Column(name = "image_paths")
    private String image_paths;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isFromEdit() {
        return fromEdit;
    }

    /**
     * null when the post has no video.
     */
    public Video getVideo() {
        // Video is an inner class that reads the outer columns when called, so a Video object
        // obtained earlier reflects a later setVideo.
        return video_url == null ? null : new Video();
    }

    /**
     * Passing a null url makes getVideo return null afterwards, even if w, h and timeLength are
     * set.
     */
    public void setVideo(String url, int w, int h, int timeLength) {
        video_url = url;
        video_w = w;
        video_h = h;
        video_time_length = timeLength;
    }

    public List<ImagePathEntity> imagePaths() {
        List<ImagePathEntity> paths = new ArrayList<>();
        // A null or empty column both give an empty list; String.split also drops trailing empty
        // pieces.
        if (image_paths != null && image_paths.length() > 0) {
            for (String path : image_paths.split("\n")) {
                paths.add(new ImagePathEntity(path));
            }
        }
        return paths;
    }

    /**
     * For example, ["a", "b"] is stored as "a\nb", and an empty list is stored as "", which
     * imagePaths reads back as no images; paths must not be null.
     */
    public void setImagePaths(List<String> paths) {
        StringBuilder joined = new StringBuilder();
        for (String path : paths) {
            joined.append(joined.length() > 0 ? "\n" : "").append(path);
        }
        image_paths = joined.toString();
    }

    public class Video {

        public String getUrl() {
            return video_url;
        }

        public int getW() {
            return video_w;
        }

        public int getH() {
            return video_h;
        }

        public int getTime_length() {
            return video_time_length;
        }
    }

    public static class ImagePathEntity {

        private String path;

        public ImagePathEntity(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
