/*
 * Models one feed post as the API's JSON gives it, with the post's author, video, attachments,
 * likes and replies. PaiRecommendEntity and DataEntity declare no fields and only nest ListEntity,
 * which holds the post itself. Two extra fields, state and uploadItemDBId, are local only and let
 * an unsent post appear in the same list as posts from the server. LikesEntity and RepliesEntity
 * have getters only, so their values are only ever filled through field access.
 */
package com.ixvetec.forum.entity.pai;

import com.ixvetec.forum.entity.AttachesEntity;

import java.util.List;

/**
 * Has no fields or methods; it only serves as the outer name for DataEntity.
 */
public class PaiRecommendEntity {

    /**
     * Also has no fields; it only nests ListEntity, the element type of Pai_NewForumSquareEntity's
     * data list.
     */
    public static class DataEntity {

        /**
         * One post of the feed; field names are the API's JSON names. state (0 sent, 1 sending,
         * 2 failed) and uploadItemDBId (the stored Pai_PublishEntity's Id) only concern unsent posts.
         */
        public static class ListEntity {

            private int id;
            private int user_id;
            private String nickname;
            private String avatar;
            private int vip;
            private int gender;
            private int lv;
            /**
             * Kept as the API's string; nothing here parses it into a date.
             */
            private String created_at;
            private String content;
            private String address;
            /**
             * reason and module_from have setters but no getters, so no caller can read them back
             * through this class.
             */
            private String reason;
            private boolean module_from;
            private VideoEntity video;
            private List<AttachesEntity> attaches;
            /**
             * like_num is a separate count from the likes list; the setters change each on its
             * own, so a caller updating one must update the other.
             */
            private int like_num;
            /**
             * An int flag rather than a boolean, as the JSON gives it.
             */
            private int is_liked;
            private List<LikesEntity> likes;
            private int reply_num;
            private List<RepliesEntity> replies;
            private String share_url;
            private String share_img;

            /**
             * A Java int starts at 0, so a post parsed from the feed that is never given a state
             * counts as sent.
             */
            private int state;
            /**
             * A boxed Long so that it stays null for posts that were never stored locally.
             */
            private Long uploadItemDBId;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getVip() {
                return vip;
            }

            public void setVip(int vip) {
                this.vip = vip;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public int getLv() {
                return lv;
            }

            public void setLv(int lv) {
                this.lv = lv;
            }

            public String getCreated_at() {
                return created_at;
            }

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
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

            public void setReason(String reason) {
                this.reason = reason;
            }

            public void setModule_from(boolean module_from) {
                this.module_from = module_from;
            }

            public VideoEntity getVideo() {
                return video;
            }

            public void setVideo(VideoEntity video) {
                this.video = video;
            }

            public List<AttachesEntity> getAttaches() {
                return attaches;
            }

            public void setAttaches(List<AttachesEntity> attaches) {
                this.attaches = attaches;
            }

            public int getLike_num() {
                return like_num;
            }

            public void setLike_num(int like_num) {
                this.like_num = like_num;
            }

            public int getIs_liked() {
                return is_liked;
            }

            public void setIs_liked(int is_liked) {
                this.is_liked = is_liked;
            }

            public List<LikesEntity> getLikes() {
                return likes;
            }

            public void setLikes(List<LikesEntity> likes) {
                this.likes = likes;
            }

            public int getReply_num() {
                return reply_num;
            }

            public void setReply_num(int reply_num) {
                this.reply_num = reply_num;
            }

            public List<RepliesEntity> getReplies() {
                return replies;
            }

            public void setReplies(List<RepliesEntity> replies) {
                this.replies = replies;
            }

            public String getShare_url() {
                return share_url;
            }

            public void setShare_url(String share_url) {
                this.share_url = share_url;
            }

            public String getShare_img() {
                return share_img;
            }

            public void setShare_img(String share_img) {
                this.share_img = share_img;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            /**
             * May return null; unboxing the result into a long then throws NullPointerException.
             */
            public Long getUploadItemDBId() {
                return uploadItemDBId;
            }

            public void setUploadItemDBId(Long uploadItemDBId) {
                this.uploadItemDBId = uploadItemDBId;
            }

            /**
             * With no setters or constructor arguments, user_id and user_name stay 0 and null
             * unless deserialization fills them.
             */
            public static class LikesEntity {

                private int user_id;
                private String user_name;

                public int getUser_id() {
                    return user_id;
                }

                public String getUser_name() {
                    return user_name;
                }
            }

            /**
             * Like LikesEntity, these fields are only filled by deserialization; otherwise they
             * keep their defaults of 0 and null.
             */
            public static class RepliesEntity {

                private int id;
                private String nickname;
                private String content;

                public int getId() {
                    return id;
                }

                public String getNickname() {
                    return nickname;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
