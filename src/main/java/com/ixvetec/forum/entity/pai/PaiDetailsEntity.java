/*
 * Describes a post's detail answer as nested plain classes: DataEntity holds the post, its reward
 * block and its replies, and each nested class mirrors one JSON object. No field has an initial
 * value, so a key missing from the answer leaves a reference null, a number 0 and a boolean false.
 * Callers must check the lists and nested objects for null. Most members are read-only. Setters
 * exist only for values the client changes in place: the follow and like state, the reward totals,
 * and some user fields. Because each field's name is its JSON key, renaming a field stops it being
 * filled.
 */
package com.ixvetec.forum.entity.pai;

import com.ixvetec.forum.entity.AttachesEntity;

import java.util.List;

/**
 * A post's details: the post itself (side), its reward block and its replies. Field names are the
 * API's JSON names.
 */
public class PaiDetailsEntity {

    /**
     * Any of the three blocks can be null when the answer leaves it out.
     */
    public static class DataEntity {
        private SideEntity side;
        private RewardEntity reward;
        /**
         * Null, rather than an empty list, when the key is absent.
         */
        private List<RepliesEntity> replies;

        public SideEntity getSide() {
            return side;
        }

        public RewardEntity getReward() {
            return reward;
        }

        public List<RepliesEntity> getReplies() {
            return replies;
        }

        /**
         * The post itself: its author, text, media, tags and like state.
         */
        public static class SideEntity {
            private int id;
            private int user_id;
            private String nickname;
            private String avatar;
            private int vip;
            private int gender;
            private int lv;
            private String lv_name;
            private int is_join_meet;
            /**
             * An int flag. Its setter lets a follow or unfollow be shown without loading the
             * details again.
             */
            private int is_followed;
            private String created_at;
            private int view_num;
            private String content;
            private List<String> tags;
            /**
             * A boolean, while the other flags here are ints. The getter is named getModule_from,
             * not isModule_from.
             */
            private boolean module_from;
            private String address;
            private VideoEntity video;
            /**
             * The same attachment type as the square list's entities use, with a small and a large
             * URL each.
             */
            private List<AttachesEntity> attaches;
            private int like_num;
            /**
             * An int flag with its own setter, next to like_num's. The two are meant to be changed
             * together when the like state flips.
             */
            private int is_liked;
            /**
             * The users who liked the post. Each one's id and name can be set, for example to add
             * the current user locally.
             */
            private List<LikesEntity> likes;

            public int getId() {
                return id;
            }

            public int getUser_id() {
                return user_id;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getVip() {
                return vip;
            }

            public int getGender() {
                return gender;
            }

            public int getLv() {
                return lv;
            }

            public String getLv_name() {
                return lv_name;
            }

            public int getIs_join_meet() {
                return is_join_meet;
            }

            public int getIs_followed() {
                return is_followed;
            }

            public void setIs_followed(int is_followed) {
                this.is_followed = is_followed;
            }

            public String getCreated_at() {
                return created_at;
            }

            public int getView_num() {
                return view_num;
            }

            public String getContent() {
                return content;
            }

            public List<String> getTags() {
                return tags;
            }

            public boolean getModule_from() {
                return module_from;
            }

            public String getAddress() {
                return address;
            }

            public VideoEntity getVideo() {
                return video;
            }

            public List<AttachesEntity> getAttaches() {
                return attaches;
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

            public static class LikesEntity {
                private int user_id;
                private String user_name;

                public int getUser_id() {
                    return user_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public String getUser_name() {
                    return user_name;
                }

                public void setUser_name(String user_name) {
                    this.user_name = user_name;
                }
            }
        }

        /**
         * The reward block of the post, with its totals, rewarders, preset amounts and which
         * blocks to show.
         */
        public static class RewardEntity {
            /**
             * Spelled open_reword_block because the field name must match the JSON key.
             */
            private int open_reword_block;
            private String reward_txt;
            private int rewarder_total_num;
            /**
             * A float, while rewarder_total_num is an int, so gold totals can be fractional.
             */
            private float gold_total_num;
            private List<Rewarder> user_list;
            /**
             * Integer lists: reading an element unboxes it, so a null entry would throw.
             */
            private List<Integer> step;
            private List<Integer> step_cash;
            private String default_reply;
            private int show_gold_block;
            private int show_cash_block;

            public int getOpen_reword_block() {
                return open_reword_block;
            }

            public String getReward_txt() {
                return reward_txt;
            }

            public int getRewarder_total_num() {
                return rewarder_total_num;
            }

            /**
             * This setter and setGold_total_num let a new reward update the totals in place.
             */
            public void setRewarder_total_num(int rewarder_total_num) {
                this.rewarder_total_num = rewarder_total_num;
            }

            public float getGold_total_num() {
                return gold_total_num;
            }

            public void setGold_total_num(float gold_total_num) {
                this.gold_total_num = gold_total_num;
            }

            public List<Rewarder> getUser_list() {
                return user_list;
            }

            public List<Integer> getStep() {
                return step;
            }

            public List<Integer> getStep_cash() {
                return step_cash;
            }

            public String getDefault_reply() {
                return default_reply;
            }

            public int getShow_gold_block() {
                return show_gold_block;
            }

            public int getShow_cash_block() {
                return show_cash_block;
            }

            /**
             * One entry of user_list. Its id and avatar can be set, but its nickname has no
             * setter.
             */
            public static class Rewarder {
                private int user_id;
                private String avatar;
                private String nickname;

                public int getUser_id() {
                    return user_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public String getAvatar() {
                    return avatar;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public String getNickname() {
                    return nickname;
                }
            }
        }

        /**
         * One reply under the post. It has no setters, so a changed reply has to be replaced.
         */
        public static class RepliesEntity {
            private int id;
            private int user_id;
            private String nickname;
            private String avatar;
            private int gender;
            private int lv;
            private String lv_name;
            private int is_join_meet;
            private int is_reward;
            /**
             * The only camelCase key among these fields, so the JSON key must be isMock exactly.
             */
            private int isMock;
            private String created_at;
            private String content;
            private String reply_nickname;
            private int reply_user_id;

            public int getId() {
                return id;
            }

            public int getUser_id() {
                return user_id;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getGender() {
                return gender;
            }

            public int getLv() {
                return lv;
            }

            public String getLv_name() {
                return lv_name;
            }

            public int getIs_join_meet() {
                return is_join_meet;
            }

            public int getIs_reward() {
                return is_reward;
            }

            public int getIsMock() {
                return isMock;
            }

            public String getCreated_at() {
                return created_at;
            }

            public String getContent() {
                return content;
            }

            public String getReply_nickname() {
                return reply_nickname;
            }

            public int getReply_user_id() {
                return reply_user_id;
            }
        }
    }
}
