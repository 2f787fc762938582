/*
 * Feeds a RecyclerView that shows one post and its replies, as a head row, an optional reward row,
 * an optional like row, reply rows and a footer. getItemViewType and getItemCount turn each
 * position into one of these rows from open_reword_block, the like data and the replies list.
 * Reply and reward positions are mapped back to list indexes by subtracting the rows above them.
 * Taps are passed to the host screen as message codes on the shared Handler, or sent to the server
 * through FollowApi and ReplyApi. The results are written back into sideEntity, rewardEntity or
 * replies and then followed by notify calls. Video state is shared through playingVideos and
 * autoPlayOnWifi.
 */
package com.ixvetec.forum.activity.Pai.adapter;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixvetec.forum.MyApplication;
import com.ixvetec.forum.R;
import com.ixvetec.forum.api.FollowApi;
import com.ixvetec.forum.api.ReplyApi;
import com.ixvetec.forum.activity.Chat.ChatActivity;
import com.ixvetec.forum.activity.LoginActivity;
import com.ixvetec.forum.activity.My.PersonHomeActivity;
import com.ixvetec.forum.activity.Pai.PaiLikeListActivity;
import com.ixvetec.forum.activity.Pai.Pai_NearDynamicActivity;
import com.ixvetec.forum.activity.ReportActivity;
import com.ixvetec.forum.callback.ApiCallback;
import com.ixvetec.forum.base.http.HttpClient;
import com.ixvetec.forum.event.pai.AutoPlayEvent;
import com.ixvetec.forum.event.pai.ReplyDeletedEvent;
import com.ixvetec.forum.entity.SimpleReplyEntity;
import com.ixvetec.forum.entity.pai.PaiDetailsEntity;
import com.ixvetec.forum.util.ContentFormatter;
import com.ixvetec.forum.util.DrawableUtil;
import com.ixvetec.forum.util.LogUtil;
import com.ixvetec.forum.util.PrefsManager;
import com.ixvetec.forum.util.StringUtil;
import com.ixvetec.forum.video.VideoCallback;
import com.ixvetec.forum.video.VideoLoadCallback;
import com.ixvetec.forum.wedgit.AutoSudokuLinearLayout;
import com.ixvetec.forum.wedgit.UserLevelLayout;
import com.ixvetec.forum.wedgit.dialog.CopyTextDialog;
import com.ixvetec.forum.wedgit.dialog.ReplyActionDialog;
import com.ixvetec.forum.wedgit.dialog.RewardDialog;
import com.ixvetec.forum.wedgit.dialog.RewardListDialog;
import com.ixvetec.forum.wedgit.listVideo.widget.CircleProgressView;
import com.ixvetec.forum.wedgit.listVideo.widget.ListTextureVideoView;
import com.squareup.okhttp.Request;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 说说详情回复列表adapter
 */

public class PaiDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer mode read by the footer branch of onBindViewHolder: 1 spinner, 2 no more replies, 3
     * retry, 4 load-all link, 5 empty state. It starts at 1, so the footer shows a spinner until
     * setFooterState is called.
     */
    private int footerState = 1;
    private boolean loadingMore = false;

    /**
     * Video views handed to VideoCallback-style loaders through the head holder. A head holder's
     * view is removed on recycle, and the set is exposed through getPlayingVideos.
     */
    private Set<ListTextureVideoView> playingVideos = new HashSet<>();
    private boolean scrolling = false;
    /**
     * Seeded from PrefsManager in the constructor and overwritten by onEvent; setupVideo reads it
     * to decide whether to start downloading on Wi-Fi.
     */
    private boolean autoPlayOnWifi = true;

    private Context context;
    /**
     * Reward block settings; getItemCount and getItemViewType dereference this, so it must be
     * non-null before the list is laid out.
     */
    private PaiDetailsEntity.DataEntity.RewardEntity rewardEntity;
    /**
     * Post data shared by the head and like rows; follow and like requests mutate it in place.
     */
    private PaiDetailsEntity.DataEntity.SideEntity sideEntity;
    /**
     * The reference passed in by the caller, not a copy, so addReply, deleteReply and clearReplies
     * change the caller's list too.
     */
    private List<PaiDetailsEntity.DataEntity.RepliesEntity> replies;
    private LayoutInflater inflater;
    /**
     * Host handler that receives the adapter's message codes: 1 retry, 2 reply to a reply, 17 load
     * all, 2048 after a like, 2050 and 2051 after a reward, 2052 from the empty state.
     */
    private Handler handler;
    private FragmentManager fragmentManager;
    private ReplyApi<SimpleReplyEntity> replyApi;
    private FollowApi<SimpleReplyEntity> followApi;
    /**
     * Optional like callbacks; every use below checks it for null first.
     */
    ZanCallback listener;


    /**
     * Spinner dialog shown only while a follow request is in flight.
     */
    private ProgressDialog progressDialog;
    private RewardDialog rewardDialog;
    private RewardListDialog rewardListDialog;
    /**
     * Starts as a no-op so getDelayedRefresh returns a non-null Runnable even before any like
     * request finishes.
     */
    private Runnable delayedRefresh;

    /**
     * Needs a Context that can start activities, plus a FragmentManager for the reward dialogs;
     * rewardEntity and sideEntity must be non-null.
     */
    public PaiDetailsAdapter(Context context, FragmentManager fm,PaiDetailsEntity.DataEntity.RewardEntity rewardEntity,
                             PaiDetailsEntity.DataEntity.SideEntity sideEntity,
                             List<PaiDetailsEntity.DataEntity.RepliesEntity> replies,
                             Handler handler) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.rewardEntity = rewardEntity;
        this.sideEntity = sideEntity;
        this.replies = replies;
        this.handler = handler;
        this.fragmentManager = fm;
        replyApi = new ReplyApi<>();
        followApi = new FollowApi<>();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.pai_user_following));
        delayedRefresh = new Runnable() {
            @Override
            public void run() {
            }
        };
        // The preference is read once here; later changes arrive only through onEvent.
        autoPlayOnWifi = PrefsManager.getInstance().isAutoPlayVideo();
    }

    /**
     * Row types are 0 head, 1 reply, 2 footer, 3 like and 4 reward. Example with the reward block
     * open, like_num 3, two likers and four replies: getItemCount is 4+3+1=8, so position 0 is the
     * head, 1 reward, 2 like, 3 to 6 replies and 7 the footer.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        // With the block open the reward row takes position 1 and pushes the like row down to 2.
        if (rewardEntity.getOpen_reword_block() == 1) {
            if (position == 0) {
                type = 0;
            } else if (position == 1) {
                type = 4;
            } else if (position == 2 && !sideEntity.getLikes().isEmpty() && sideEntity.getLikes()
                    .size() > 0 && sideEntity.getLike_num() != 0) {
                type = 3;
            } else if (position + 1 == getItemCount()) {
                type = 2;
            } else {
                type = 1;
            }
        } else {

            // Without the reward block only like_num decides whether position 1 is the like row.
            if (position == 0) {
                type = 0;
            } else if (position == 1 && sideEntity.getLike_num() != 0) {
                type = 3;
            } else if (position + 1 == getItemCount()) {
                type = 2;
            } else {
                type = 1;
            }

        }
        return type;
    }

    @Override
    public int getItemCount() {

        // Counts the replies plus the head and footer, plus one for the like row when both the
        // like count and the likers list are non-empty, plus open_reword_block added as is.
        // Example: five replies, likes present and block 1 gives 5+3+1=9.
        if (sideEntity.getLikes() != null && sideEntity.getLike_num() != 0 && !sideEntity
                .getLikes().isEmpty()) {
            return replies.size() + 3 + rewardEntity.getOpen_reword_block();
        } else {
            return replies.size() + 2 + rewardEntity.getOpen_reword_block();
        }
    }

    /**
     * Position 0 is the head; position 1 is the like row without a reward block and the reward row
     * with one.
     */
    public void setSideEntity(PaiDetailsEntity.DataEntity.SideEntity sideEntity) {
        this.sideEntity = sideEntity;
        notifyItemChanged(0);
        //设置点赞布局
        notifyItemChanged(1);

    }

    /**
     * Rebinds position 1, which is the reward row when the block is open.
     */
    public void setRewardEntity(PaiDetailsEntity.DataEntity.RewardEntity rewardEntity) {
        this.rewardEntity = rewardEntity;
        notifyItemChanged(1);
    }

    /**
     * Before appending, any entry of the current list flagged isMock 2 is removed from the
     * incoming batch by equality. Only one insertion is notified, at the itemCount - 1 the caller
     * passes in.
     */
    public void addReplies(List<PaiDetailsEntity.DataEntity.RepliesEntity> newReplies, int itemCount) {
        // 移除占位的假数据
        for (PaiDetailsEntity.DataEntity.RepliesEntity reply : replies)
            if (reply.getIsMock() == 2) newReplies.remove(reply);
        // Appends in place to the shared list, so the caller's list grows as well.
        replies.addAll(newReplies);
        notifyItemInserted(itemCount - 1);
    }

    /**
     * Used by the reward callback to append the reply that a reward creates; the notified index is
     * taken after the list has grown.
     */
    public void addReply(PaiDetailsEntity.DataEntity.RepliesEntity reply) {
        replies.add(reply);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Empties the shared list and rebinds everything, including the like and reward rows.
     */
    public void clearReplies() {
        replies.clear();
        notifyDataSetChanged();
    }

    /**
     * Any view type other than 0, 1, 3 and 4, including 2, builds a footer.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                View headView = inflater.inflate(R.layout.item_pai_detail_head, parent, false);
                holder = new HeadViewHolder(headView);
                break;
            case 1:
                View replyView = inflater.inflate(R.layout.item_pai_details_replies, parent, false);
                holder = new ReplyViewHolder(replyView);
                break;
            case 4:
                View rewardView = inflater.inflate(R.layout.item_pai_detail_reward, parent, false);
                holder = new RewardViewHolder(rewardView);
                break;
            case 3:
                View likeView = inflater.inflate(R.layout.item_pai_detail_zan, parent, false);
                holder = new LikeViewHolder(likeView);
                break;
            default:
                View footerView = inflater.inflate(R.layout.item_footer, parent, false);
                holder = new FooterViewHolder(footerView);
                break;
        }
        return holder;
    }

    /**
     * Picks the branch by holder class rather than by view type, so each holder class must map to
     * exactly one row kind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeadViewHolder) {
            final HeadViewHolder head = (HeadViewHolder) holder;


            //设置头像
            head.avatarView.setImageURI(Uri.parse(sideEntity.getAvatar() + ""));
            head.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonHomeActivity.class);
                    // The uid is passed as a String extra.
                    intent.putExtra("uid", sideEntity.getUser_id() + "");
                    context.startActivity(intent);
                }
            });

            //Vip标识
            if (sideEntity.getVip() == 1) {
                head.vipBadge.setVisibility(View.VISIBLE);
            } else {
                head.vipBadge.setVisibility(View.GONE);
            }

            //设置昵称
            head.nameView.setText(sideEntity.getNickname() + "");

            //设置等级
            switch (sideEntity.getGender()) {
                case 0:
                    // 保密
                    head.levelLayout.setVisibility(View.VISIBLE);
                    head.levelLayout.setLevel(sideEntity.getLv(), sideEntity.getLv_name(),
                            sideEntity.getGender(), sideEntity.getIs_join_meet());
                    break;
                case 1:
                    // 男
                    head.levelLayout.setVisibility(View.VISIBLE);
                    head.levelLayout.setLevel(sideEntity.getLv(), sideEntity.getLv_name(),
                            sideEntity.getGender(), sideEntity.getIs_join_meet());
                    break;
                case 2:
                    // 女
                    head.levelLayout.setVisibility(View.VISIBLE);
                    head.levelLayout.setLevel(sideEntity.getLv(), sideEntity.getLv_name(),
                            sideEntity.getGender(), sideEntity.getIs_join_meet());
                    break;
                default:
                    //为空
                    head.levelLayout.setVisibility(View.GONE);
                    break;
            }

            // The background reflects the follow state; the click handler below reads the same
            // flag to decide between chat and follow.
            if (sideEntity.getIs_followed() == 0) {
                //未关注状态
                head.followButton.setBackgroundResource(R.drawable.checkbox_follow_operation);
            } else {
                head.followButton.setBackgroundResource(R.drawable.selector_btn_chat);
            }

            //设置动态发布时间
            head.timeView.setText(sideEntity.getCreated_at() + "");

            //设置浏览次数
            head.readNumView.setText(sideEntity.getView_num() + "阅读");


            // Not logged in opens login; is_followed 1 opens chat; 0 sends a follow request. Any
            // other value does nothing.
            head.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MyApplication.getInstance().isLogin()) {
                        //未登录
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        int is_followed = sideEntity.getIs_followed();
                        if (is_followed == 1) {
                            //已关注,可会话
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("uid", sideEntity.getUser_id() + "");
                            intent.putExtra("nickname", sideEntity.getNickname() + "");
                            intent.putExtra("headimagename", sideEntity.getAvatar() + "");
                            context.startActivity(intent);
                        } else if (is_followed == 0) {
                            //未关注
                            followUser("" + sideEntity.getUser_id(), head.followButton);
                        }
                    }

                }
            });

            //这里是内容
            if (StringUtil.isEmpty(sideEntity.getContent())) {
                head.contentView.setVisibility(View.GONE);
            } else {
                head.contentView.setVisibility(View.VISIBLE);
                head.contentView.setText(ContentFormatter.formatContent(context, head.contentView,
                        sideEntity.getContent() + "", sideEntity.getTags(), sideEntity.getModule_from
                                (), sideEntity.getUser_id()));
            }
            head.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Marks the view with the tag "yc" before showing the copy dialog; returning
                    // true consumes the long press, so no click follows it.
                    v.setTag("yc");
                    CopyTextDialog copyTextDialog = new CopyTextDialog(context, head.contentView.getText().toString());
                    copyTextDialog.show();
                    return true;
                }
            });


            // A usable video replaces the image grid, and the first attachment, when present, is
            // used as its cover.
            if (sideEntity.getVideo() != null && !StringUtil.isEmpty(sideEntity.getVideo().getUrl()) && !StringUtil.isEmpty("" + sideEntity.getVideo().getWidth())) {
                // getAttaches() is dereferenced here, so it must be non-null for video posts as
                // well.
                if (sideEntity.getAttaches().size() == 0) {//如果封面不存在
                    head.setupVideo(sideEntity.getVideo().getUrl(), "");
                } else {//存在显示封面
                    head.setupVideo(sideEntity.getVideo().getUrl(), sideEntity.getAttaches().get(0).getUrl());
                }
                head.imageGrid.setVisibility(View.GONE);
                head.videoRoot.setVisibility(View.VISIBLE);
            } else {
                //这里是图片区
                head.videoRoot.setVisibility(View.GONE);
                head.imageGrid.setVisibility(View.VISIBLE);
                // For image posts the attachments go to the grid, which is made visible.
                head.imageGrid.setImages(sideEntity.getAttaches(), true, context);

            }
            //是否有个位置查看
            if (!StringUtil.isEmpty(sideEntity.getAddress())) {
                head.addressLayout.setVisibility(View.VISIBLE);
                head.addressView.setText(sideEntity.getAddress() + "");
            } else {
                head.addressLayout.setVisibility(View.GONE);
            }
            head.addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Pai_NearDynamicActivity.class);
                    intent.putExtra("side_id", sideEntity.getId());
                    intent.putExtra("address", sideEntity.getAddress() + "");
                    context.startActivity(intent);
                }
            });

            //如果是自己的排就隐藏关注按钮
            if (MyApplication.getInstance().isLogin() && MyApplication.getInstance().getUid() ==
                    sideEntity.getUser_id()) {
                head.followButton.setVisibility(View.GONE);
            } else {
                head.followButton.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof LikeViewHolder) {
            LikeViewHolder likeViewHolder = (LikeViewHolder) holder;
            // A zero like count hides the layout, but the row itself stays in the list.
            if (sideEntity.getLike_num() > 0) {
                likeViewHolder.likeLayout.setVisibility(View.VISIBLE);
                likeViewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PaiLikeListActivity.class);
                        intent.putExtra("side_id", sideEntity.getId() + "");
                        context.startActivity(intent);
                    }
                });

                // Marks the post as liked if the current uid appears among the likers; this picks
                // the filled icon.
                boolean isLiked = false;

                if (sideEntity.getLikes() != null) {
                    for (int i = 0; i < sideEntity.getLikes().size(); i++) {
                        if (sideEntity.getLikes().get(i).getUser_id() == MyApplication.getInstance
                                ().getUid()) {
                            isLiked = true;
                            break;
                        }
                    }
                }

                // setLikeCount replaces the text and appendLikers then appends to it, so this
                // order must be kept.
                setLikeCount(likeViewHolder.likeCountView, sideEntity.getLike_num(), isLiked);
                appendLikers(likeViewHolder.likeCountView, sideEntity.getLikes());
            } else {
                likeViewHolder.likeLayout.setVisibility(View.GONE);
            }
        } else if (holder instanceof ReplyViewHolder) {
            // Any exception while binding a reply, including an out-of-range index from the
            // position arithmetic, is printed and the row keeps whatever it showed before.
            try {
                final ReplyViewHolder replyViewHolder = (ReplyViewHolder) holder;
                if (replies != null) {
                    if (!replies.isEmpty()) {

                        final PaiDetailsEntity.DataEntity.RepliesEntity replyEntity;
                        // The reply index is the position minus the head, minus the like row when
                        // like_num is nonzero, minus open_reword_block. Example with the block
                        // open and likes present: position 3 maps to index 3-2-1=0.
                        if (sideEntity.getLike_num() != 0) {
                            replyEntity = replies.get(position - 2-rewardEntity.getOpen_reword_block() );
                        } else {
                            replyEntity = replies.get(position - 1-rewardEntity.getOpen_reword_block());
                        }
                        // Captured as a String for the avatar click intent.
                        final String userId = replyEntity.getUser_id() + "";
                        //设置头像
                        replyViewHolder.avatarView.setImageURI(Uri.parse(replyEntity.getAvatar() + ""));
                        //设置头像跳转
                        replyViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, PersonHomeActivity.class);
                                intent.putExtra("uid", userId);
                                context.startActivity(intent);
                            }
                        });

                        //设置等级
                        switch (replyEntity.getGender()) {
                            case 0:
                                // 保密
                                replyViewHolder.levelLayout.setVisibility(View.VISIBLE);
                                // The last argument is fixed at 0 for replies, unlike the head
                                // row, which passes is_join_meet.
                                replyViewHolder.levelLayout.setLevel(replyEntity.getLv(),
                                        replyEntity.getLv_name(), replyEntity.getGender(), 0);//直接默认不缀友
                                break;
                            case 1:
                                // 男
                                replyViewHolder.levelLayout.setVisibility(View.VISIBLE);
                                replyViewHolder.levelLayout.setLevel(replyEntity.getLv(),
                                        replyEntity.getLv_name(), replyEntity.getGender(), 0);
                                break;
                            case 2:
                                // 女
                                replyViewHolder.levelLayout.setVisibility(View.VISIBLE);
                                replyViewHolder.levelLayout.setLevel(replyEntity.getLv(),
                                        replyEntity.getLv_name(), replyEntity.getGender(), 0);
                                break;
                            default:
                                //为空
                                replyViewHolder.levelLayout.setVisibility(View.GONE);
                                break;
                        }
                        //标识楼主
                        if (replyEntity.getUser_id() == sideEntity.getUser_id()) {//是不是楼主
                            replyViewHolder.floorView.setVisibility(View.VISIBLE);
                        } else {
                            replyViewHolder.floorView.setVisibility(View.GONE);
                        }

                        //这里显示是否是好友
                        if (replyEntity.getIs_join_meet() == 1) {
                            replyViewHolder.friendBadge.setVisibility(View.VISIBLE);
                        } else {
                            replyViewHolder.friendBadge.setVisibility(View.GONE);
                        }


                        //如果为打赏
                        if (replyEntity.getIs_reward()==1) {
                            replyViewHolder.rewardBadge.setVisibility(View.VISIBLE);
                        } else {
                            replyViewHolder.rewardBadge.setVisibility(View.GONE);
                        }
                        // Replies never show the VIP badge, whatever the reply data says.
                        replyViewHolder.vipBadge.setVisibility(View.GONE);//回复不显示VIP标识


                        //设置用户名称
                        replyViewHolder.nameView.setText(replyEntity.getNickname() + "");
                        //设置回复时间
                        replyViewHolder.timeView.setText(replyEntity.getCreated_at() + "");

                        try {
                            //回复别人的不显示这个，显示别的
                            if (StringUtil.isEmpty(replyEntity.getReply_nickname())) {
                                replyViewHolder.contentView.setText(ContentFormatter.formatPlain
                                        (context, replyViewHolder.contentView, replyEntity
                                                .getContent() + ""));
                            } else {
                                // For a reply to another user, the replied-to nickname is wrapped
                                // in ~`~ markers, then formatReplyUsers restyles the TextView
                                // using both user ids. The markup and this call order go together.
                                replyViewHolder.contentView.setText("回复~`~" + replyEntity
                                        .getReply_nickname() + ":~`~" + replyEntity
                                        .getContent());
                                ContentFormatter.formatReplyUsers(context, replyViewHolder
                                        .contentView, replyEntity.getUser_id(), replyEntity
                                        .getReply_user_id());
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // When logged in, sends message 2 with the reply author's name, the reply
                        // id and that author's user id, so the host can start a reply to this
                        // reply. The index is recomputed from the position captured at bind time,
                        // and here the like row counts only when like_num is nonzero and the
                        // likers list is non-empty.
                        replyViewHolder.replyLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (MyApplication.getInstance().isLogin()) {
                                    Message message = new Message();
                                    message.what = 2;
                                    Bundle bundle = new Bundle();

                                    if (sideEntity.getLike_num() != 0 && !sideEntity.getLikes()
                                            .isEmpty()) {
                                        bundle.putString("user_name", replies.get(position - 2-rewardEntity.getOpen_reword_block())
                                                .getNickname());
                                        bundle.putInt("replay_id", replies.get(position - 2-rewardEntity.getOpen_reword_block())
                                                .getId());
                                        bundle.putInt("to_replay_id", replies.get(position - 2-rewardEntity.getOpen_reword_block())
                                                .getUser_id());
                                    } else {

                                        bundle.putString("user_name", replies.get(position - 1-rewardEntity.getOpen_reword_block())
                                                .getNickname());
                                        bundle.putInt("replay_id", replies.get(position - 1-rewardEntity.getOpen_reword_block())
                                                .getId());
                                        bundle.putInt("to_replay_id", replies.get(position - 1-rewardEntity.getOpen_reword_block())
                                                .getUser_id());
                                    }
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                } else {
                                    context.startActivity(new Intent(context,LoginActivity.class));
                                }

                            }
                        });
                        // Same handling as the row click, attached to the content view as well
                        // because it has its own long-click listener.
                        replyViewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (MyApplication.getInstance().isLogin()) {
                                    Message message = new Message();
                                    message.what = 2;
                                    Bundle bundle = new Bundle();

                                    if (sideEntity.getLike_num() != 0 && !sideEntity.getLikes()
                                            .isEmpty()) {
                                        bundle.putString("user_name", replies.get(position - 2-rewardEntity.getOpen_reword_block())
                                                .getNickname());
                                        bundle.putInt("replay_id", replies.get(position - 2-rewardEntity.getOpen_reword_block())
                                                .getId());
                                        bundle.putInt("to_replay_id", replies.get(position - 2-rewardEntity.getOpen_reword_block())
                                                .getUser_id());
                                    } else {

                                        bundle.putString("user_name", replies.get(position - 1-rewardEntity.getOpen_reword_block())
                                                .getNickname());
                                        bundle.putInt("replay_id", replies.get(position - 1-rewardEntity.getOpen_reword_block())
                                                .getId());
                                        bundle.putInt("to_replay_id", replies.get(position - 1-rewardEntity.getOpen_reword_block())
                                                .getUser_id());
                                    }
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                } else {
                                    context.startActivity(new Intent(context,LoginActivity.class));
                                }
                            }
                        });

                        //长按选择删除还是复制
                        replyViewHolder.replyLayout.setOnLongClickListener(new
                                ReplyLongClickListener(replyEntity, holder.getAdapterPosition()));
                        replyViewHolder.contentView.setOnLongClickListener(new
                                ReplyLongClickListener(replyEntity, holder.getAdapterPosition()));

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (holder instanceof RewardViewHolder) {
            final RewardViewHolder rewardViewHolder = (RewardViewHolder) holder;
            // Without rewarders the description text and the empty-money icon are shown; with
            // rewarders both are hidden.
            if (rewardEntity.getRewarder_total_num() > 0) {
                rewardViewHolder.tvDes.setVisibility(View.GONE);
                rewardViewHolder.imvMoneyNoReward.setVisibility(View.GONE);
            } else {
                rewardViewHolder.tvDes.setText(rewardEntity.getReward_txt() + "");
                rewardViewHolder.imvMoneyNoReward.setVisibility(View.VISIBLE);
            }

            if (rewardEntity.getRewarder_total_num() > 0) {
                rewardViewHolder.tvRewardInfo.setVisibility(View.VISIBLE);
            } else {
                rewardViewHolder.tvRewardInfo.setVisibility(View.GONE);
            }
            // 设置打赏信息
            if (rewardEntity.getRewarder_total_num() > 0) {
                // Rounds to two decimals, for example 12.345*100=1234.5 rounds to 1235, which
                // gives 12.35.
                float gold = Math.round(rewardEntity.getGold_total_num() * 100f) / 100f;
                StringUtil.formatMoney(gold);
                // The label shows only the rewarder count, for example 3 gives "3人打赏".
                String gold_num_info = "" + rewardEntity.getRewarder_total_num() + "人打赏";
                rewardViewHolder.tvRewardInfo.setText(gold_num_info);
            }

            // The same list object as rewardEntity's user list, so addRewarder's appends show up
            // here too.
            final List<PaiDetailsEntity.DataEntity.RewardEntity.Rewarder>
                    rewarders = rewardEntity.getUser_list();
            //设置打赏操作按钮，打赏弹出窗
            rewardViewHolder.imvReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.getInstance().isLogin()) {
                        if (sideEntity.getUser_id() == MyApplication
                                .getInstance().getUid()) {
                            Toast.makeText(context, "不能给自己打赏哦", Toast
                                    .LENGTH_SHORT).show();
                        } else {
                            rewardDialog = new RewardDialog();
                            rewardDialog.setRewardCallback(new RewardDialog
                                    .RewardCallback() {
                                @Override
                                public void onRewarded(PaiDetailsEntity.DataEntity
                                                               .RepliesEntity reply, float
                                                               gold) {
                                    // On a successful reward, the reward reply is appended and a
                                    // new rewarder is recorded once. The gold total always grows.
                                    // Row 1 is then rebound, 2050 is sent at once, and 2051 is
                                    // sent 50 ms later carrying the reward button view.
                                    addReply(reply);
                                    PaiDetailsEntity.DataEntity.RewardEntity.Rewarder
                                            rewarder = new PaiDetailsEntity.DataEntity
                                            .RewardEntity.Rewarder();
                                    rewarder.setAvatar(reply.getAvatar() + "");
                                    rewarder.setUser_id(reply.getUser_id());

                                    // The duplicate check is by user id. Example: with rewarders 7
                                    // and 9, a reward from 9 adds gold but leaves the list and the
                                    // rewarder count unchanged.
                                    boolean alreadyRewarded = false;
                                    for (int i = 0; i < rewarders.size(); i++) {
                                        if (rewarders.get(i).getUser_id() == reply.getUser_id()) {
                                            alreadyRewarded = true;
                                            break;
                                        }
                                    }
                                    if (!alreadyRewarded) //没有重复打赏则为增加一个发布打赏数
                                        addRewarder(rewarder);
                                    rewardEntity.setGold_total_num(rewardEntity
                                            .getGold_total_num() + gold);
                                    if (!alreadyRewarded)
                                        rewardEntity.setRewarder_total_num
                                                (rewardEntity.getRewarder_total_num() + 1);
                                    PaiDetailsAdapter.this.notifyItemChanged(1);
                                    handler.sendEmptyMessage(2050);
                                    Message rewardMessages = new Message();
                                    rewardMessages.obj = rewardViewHolder.imvReward;
                                    rewardMessages.what = 2051;
                                    handler.sendMessageDelayed(rewardMessages, 50);
                                }

                                @Override
                                public void onRewardProgress(int total, float gold,
                                                             String message) {
                                }

                                @Override
                                public void onRewardFailed(String message) {
                                }

                                @Override
                                public void onRewardMessage(String message) {
                                }
                            });

                            // Dialog arguments: author details, reward text, the gold and cash
                            // step lists as int arrays, target type 2 with the post id, an empty
                            // link, source 0, and the gold and cash visibility flags.
                            Bundle bundle = new Bundle();
                            bundle.putString("username", sideEntity.getNickname());
                            bundle.putString("faceUrl", sideEntity.getAvatar());
                            bundle.putString("desc", rewardEntity.getReward_txt());
                            bundle.putInt("touId", sideEntity.getUser_id());
                            bundle.putString("targetLink", "");
                            bundle.putInt("targetType", 2);
                            bundle.putInt("targetTid", sideEntity.getId());
                            // toIntArray unboxes each element, so a null step list or a null
                            // element throws here.
                            bundle.putIntArray("goldStep", toIntArray(rewardEntity.getStep()));
                            bundle.putIntArray("cashStep",
                                    toIntArray(rewardEntity.getStep_cash()));
                            bundle.putString("default_reply", rewardEntity.getDefault_reply());
                            bundle.putInt("targetSource", 0);
                            bundle.putInt("level", sideEntity.getLv());
                            bundle.putString("levelName", sideEntity.getLv_name());
                            bundle.putInt("gender", sideEntity.getGender());

                            bundle.putInt("openGold", rewardEntity.getShow_gold_block());
                            bundle.putInt("openCash", rewardEntity.getShow_cash_block());
                            rewardDialog.setArguments(bundle);
                            rewardDialog.show(fragmentManager, "reward");
                        }
                    } else {
                        // 没有登录
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }
            });
            //有打赏人显示用户头像
            if (rewardViewHolder.llRewardFaceContainer != null && rewarders.size() > 0) {
                rewardViewHolder.inflateRewardFaces();
            }
            //如果有打赏人就弹出打赏列表
            if (rewarders.size() > 0) {
                rewardViewHolder.rewardContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full rewarder list for this post, passing type 2.
                        rewardListDialog = new RewardListDialog();
                        Bundle args = new Bundle();
                        args.putInt("id", sideEntity.getId());

                        args.putInt("type", 2);

                        rewardListDialog.setArguments(args);
                        rewardListDialog.show(fragmentManager, "rewardList");
                    }
                });

                // There are six face slots. Slot i shows rewarder i, and slots past the list are
                // hidden; for example, two rewarders show slots 0 and 1 and hide 2 to 5.
                for (int i = 0; i < rewardViewHolder.faceViews.size(); i++) {
                    if (i < rewarders.size()) {
                        rewardViewHolder.faceViews.get(i).setVisibility(View.VISIBLE);
                        rewardViewHolder.faceViews.get(i).setImageURI(Uri.parse
                                (rewarders.get(i).getAvatar() + ""));
                    } else {
                        rewardViewHolder.faceViews.get(i).setVisibility(View.GONE);
                    }
                }
                //设置符号显示位置
                if (rewarders.size() > 0 && rewarders.size() < 5) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)
                            rewardViewHolder.faceViews.get(rewarders.size() - 1).getLayoutParams();
                    marginParams.setMargins(0, 0, 0, 0);
                    rewardViewHolder.faceViews.get(rewarders.size() - 1).setLayoutParams
                            (marginParams);
                    rewardViewHolder.faceViews.get(rewarders.size() - 1).requestLayout();
                }
            }
        } else {
            // Any holder not matched above is treated as the footer.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Forces a white background on every footer bind.
            footerViewHolder.footerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            //设置底部刷新
            switch (footerState) {
                //刷新中
                case 1:
                    footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                    footerViewHolder.againView.setVisibility(View.GONE);
                    footerViewHolder.noMoreView.setVisibility(View.GONE);
                    footerViewHolder.loadAllView.setVisibility(View.GONE);
                    footerViewHolder.emptyLayout.setVisibility(View.GONE);
                    break;
                //无更多评论
                case 2:
                    footerViewHolder.progressBar.setVisibility(View.GONE);
                    footerViewHolder.againView.setVisibility(View.GONE);
                    footerViewHolder.noMoreView.setVisibility(View.VISIBLE);
                    footerViewHolder.loadAllView.setVisibility(View.GONE);
                    footerViewHolder.emptyLayout.setVisibility(View.GONE);
                    break;
                //加载失败
                case 3:
                    footerViewHolder.progressBar.setVisibility(View.GONE);
                    footerViewHolder.againView.setVisibility(View.VISIBLE);
                    footerViewHolder.noMoreView.setVisibility(View.GONE);
                    footerViewHolder.loadAllView.setVisibility(View.GONE);
                    footerViewHolder.emptyLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    footerViewHolder.progressBar.setVisibility(View.GONE);
                    footerViewHolder.againView.setVisibility(View.GONE);
                    footerViewHolder.noMoreView.setVisibility(View.GONE);
                    footerViewHolder.loadAllView.setVisibility(View.VISIBLE);
                    footerViewHolder.emptyLayout.setVisibility(View.GONE);
                    footerViewHolder.loadAllView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks the host to load all replies with code 17.
                            handler.sendEmptyMessage(17);
                        }
                    });
                    break;
                case 5:
                    footerViewHolder.progressBar.setVisibility(View.GONE);
                    footerViewHolder.againView.setVisibility(View.GONE);
                    footerViewHolder.noMoreView.setVisibility(View.GONE);
                    footerViewHolder.loadAllView.setVisibility(View.GONE);
                    footerViewHolder.emptyLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.emptyIcon.setOnClickListener(new View.OnClickListener
                            () {
                        @Override
                        public void onClick(View v) {
                            //提示没有用户评论，点击发表评论
                            handler.sendEmptyMessage(2052);
                        }
                    });
            }

            // The retry view always sends code 1 when clicked, though it is visible only in state
            // 3.
            footerViewHolder.againView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(1);
                }
            });


        }
    }

    /**
     * Appends to the same list the bind code reads as rewarders, then rebinds row 1.
     */
    private void addRewarder(PaiDetailsEntity.DataEntity.RewardEntity.Rewarder rewarder) {
        rewardEntity.getUser_list().add(rewarder);
        notifyItemChanged(1);
    }

    /**
     * Builds "icon N " and covers its first four characters with the like icon, then colours the
     * number grey. Example: 12 gives "icon 12 " of length 8, with the icon over 0 to 4 and grey
     * over 5 to 8.
     */
    private void setLikeCount(TextView textView, int likeCount, boolean isLiked) {
        String text = likeCount + " ";

        //设置动态赞用户名称字体颜色
        int icon = isLiked ? R.mipmap.icon_like_small_pressed : R.mipmap.icon_like_small_normal;

        LikeIconSpan iconSpan = new LikeIconSpan(context, icon);

        SpannableString spannableString = new SpannableString("icon " + text);
        spannableString.setSpan(iconSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 5, 5 + text
                .length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Appends each liker's name after a space, with "、" after every name but the last. Example: a
     * and b append " a、 b".
     */
    private void appendLikers(TextView likeCountView, List<PaiDetailsEntity.DataEntity
            .SideEntity.LikesEntity> likers) {
        //设置点赞用户名称样式
        for (int i = 0; i < likers.size(); i++) {

            if (i == (likers.size() - 1)) {
                likeCountView.append(" " + likers.get(i).getUser_name());
            } else {
                likeCountView.append(" " + likers.get(i).getUser_name() + "、");
            }
        }
    }

    /**
     * Sends a follow with flag 1. onBefore disables the button and shows the spinner, and onAfter
     * undoes both. On ret 0 the head is marked followed and rebound, so the next tap opens chat;
     * any other ret shows the server's text.
     */
    private void followUser(String id, final Button followButton) {
        followApi.follow(id, 1, new ApiCallback<SimpleReplyEntity>() {
            @Override
            public void onResponse(SimpleReplyEntity response) {
                super.onResponse(response);
                try {
                    if (response.getRet() == 0) {
                        followButton.setBackgroundResource(R.drawable.selector_btn_chat);
                        sideEntity.setIs_followed(1);
                        PaiDetailsAdapter.this.notifyItemChanged(0);
                    } else {
                        String text = response.getText();
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                try {
                    if (followButton != null)
                        followButton.setEnabled(false);
                    if (progressDialog != null)
                        progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAfter() {
                super.onAfter();
                try {
                    if (followButton != null)
                        followButton.setEnabled(true);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // On a transport error only the spinner is dismissed here.
            @Override
            public void onError(Request request, Exception exception) {
                super.onError(request, exception);
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Decodes at most 500 by 500 and reuses the view's current controller through
     * setOldController.
     */
    private void loadImage(SimpleDraweeView imageView, String imageName) {
        Uri uri = toImageUri("" + imageName);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new
                ResizeOptions(500, 500))
                .build();
        imageView.setController(Fresco.newDraweeControllerBuilder().setOldController(imageView
                .getController()).setImageRequest(imageRequest).build());
    }

    private Uri toImageUri(String url) {
        if (url.startsWith("/storage/")) {
            return Uri.parse("file://" + url);
        } else if (url.contains(".gif")) {
            return Uri.parse("" + url + "/format/jpg");
        } else {
            return Uri.parse("" + url);
        }
    }

    /**
     * Unboxes each Integer; a null list or element throws a NullPointerException.
     */
    private int[] toIntArray(List<Integer> stepList) {
        int[] step = new int[stepList.size()];
        for (int i = 0; i < stepList.size(); i++) {
            step[i] = stepList.get(i);
        }
        return step;
    }

    /**
     * Deletes a reply by id. On ret 0 the list entry at the mapped index is removed, with only an
     * upper bound checked. ReplyDeletedEvent is then posted on the app bus, the footer switches to
     * the empty state if no replies are left, and everything is rebound. Example: block open,
     * like_num 2, position 4 removes index 1.
     */
    private void deleteReply(final int replyId, final int position, final ReplyActionDialog dialog) {
        ReplyApi<SimpleReplyEntity> replyApi = new
                ReplyApi<>();
        replyApi.deleteReply(replyId, new ApiCallback<SimpleReplyEntity>() {


            @Override
            public void onResponse(SimpleReplyEntity response) {
                super.onResponse(response);
                if (response.getRet() == 0) {
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    // Here the like row is counted when like_num is positive.
                    if (sideEntity.getLike_num() > 0) {
                        if ((position - 2-rewardEntity.getOpen_reword_block()) < replies.size())
                            replies.remove(position - 2-rewardEntity.getOpen_reword_block());
                    } else {
                        if ((position - 1-rewardEntity.getOpen_reword_block()) < replies.size())
                            replies.remove(position - 1-rewardEntity.getOpen_reword_block());
                    }
                    MyApplication.getBus().post(new ReplyDeletedEvent());
                    if (replies.size() == 0) {
                        footerState = 5;
                    }
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // The action dialog is closed here rather than in onResponse.
                dialog.dismiss();
            }

            @Override
            public void onError(Request request, Exception exception) {
                super.onError(request, exception);
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The footer is always the last position, so only that row is rebound.
     */
    public void setFooterState(int state) {
        footerState = state;
        notifyItemChanged(getItemCount() - 1);
    }

    public int getFooterState() {
        return footerState;
    }

    /**
     * Holds the head row's views and the in-flight video download, whose call is kept so a recycle
     * can cancel it.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {

        private okhttp3.Call call;
        private String videoUrl = "";

        SimpleDraweeView avatarView;
        ImageView vipBadge;
        TextView nameView;
        TextView readNumView;
        UserLevelLayout levelLayout;
        TextView timeView;
        Button followButton;
        TextView contentView;
        AutoSudokuLinearLayout imageGrid;
        LinearLayout addressLayout;
        TextView addressView;
        SimpleDraweeView coverView;
        ListTextureVideoView videoView;
        CircleProgressView progressView;
        ImageView playButton;
        RelativeLayout videoRoot;

        public HeadViewHolder(View itemView) {
            super(itemView);
            // Rescales the inflated layout with the autolayout library before the views are looked
            // up.
            AutoUtils.autoSize(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_head);
            vipBadge = (ImageView) itemView.findViewById(R.id.imv_vip);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            readNumView = (TextView) itemView.findViewById(R.id.tv_read_num);
            levelLayout = (UserLevelLayout) itemView.findViewById(R.id.user_level);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            followButton = (Button) itemView.findViewById(R.id.btn_follow_user);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            imageGrid = (AutoSudokuLinearLayout) itemView.findViewById(R.id.autosudoku_ll);
            addressLayout = (LinearLayout) itemView.findViewById(R.id.ll_address);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover);
            videoView = (ListTextureVideoView) itemView.findViewById(R.id.videoView);
            progressView = (CircleProgressView) itemView.findViewById(R.id.circleProgressView);
            playButton = (ImageView) itemView.findViewById(R.id.imv_play);
            videoRoot = (RelativeLayout) itemView.findViewById(R.id.rl_video_root);
        }


        /**
         * Wires the playback callback and loads the cover. It starts the download at once only on
         * Wi-Fi with auto-play on; otherwise it shows the cover and a play button that starts it.
         */
        public void setupVideo(final String url, String coverUrl) {
            videoView.setMediaPlayerCallback(new VideoCallback(coverView, playButton, progressView));
            loadImage(coverView, coverUrl);
            progressView.setVisibility(View.INVISIBLE);
            // Clears any click listener left from an earlier bind of this reused holder.
            videoView.setOnClickListener(null);
            playButton.setOnClickListener(new VideoClickListener(url, context, playingVideos));
            if (MyApplication.getNetworkType() == ConnectivityManager.TYPE_WIFI && autoPlayOnWifi) {
                LogUtil.d("wifi下自动播放");
                coverView.setVisibility(View.VISIBLE);
                loadVideo(url, context, playingVideos);
            } else {
                progressView.setVisibility(View.INVISIBLE);
                coverView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The "isLoading" tag stops a second download for the same view. The check compares
         * references, which matches only because identical string literals are interned, so the
         * tag must be set from this literal. onViewRecycled resets it.
         */
        private void loadVideo(final String url, Context context, Set<ListTextureVideoView> playingVideos) {
            progressView.setVisibility(View.VISIBLE);
            if (videoView.getTag() != "isLoading") {
                videoView.setTag("isLoading");
                HttpClient.getInstance().download(url, new VideoLoadCallback(context,
                        coverView,
                        playButton,
                        progressView,
                        videoView,
                        playingVideos) {
                    @Override
                    protected void onCallStart(okhttp3.Call call) {
                        super.onCallStart(call);
                        // Keeps the live call so cancelVideoLoad can stop it.
                        HeadViewHolder.this.call = call;
                    }
                });
            }
        }

        class VideoClickListener implements View.OnClickListener {

            private Context context;
            private String url;
            Set<ListTextureVideoView> playingVideos;

            public VideoClickListener(String url, Context context, Set<ListTextureVideoView>
                    playingVideos) {
                this.url = url;
                this.context = context;
                this.playingVideos = playingVideos;
            }

            @Override
            public void onClick(View v) {
                // Hides the tapped play button before loading so it can't be tapped twice.
                v.setVisibility(View.GONE);
                loadVideo(url, context, playingVideos);
            }
        }

        /**
         * Acts only on a call that exists and is not yet cancelled, then resets the UI to the
         * cover and play button.
         */
        public void cancelVideoLoad() {
            if (call != null && !call.isCanceled()) {
                call.cancel();
                progressView.setProgress(0.0f);
                progressView.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 点赞头部ViewHolder
     */
    static class LikeViewHolder extends RecyclerView.ViewHolder {


        LinearLayout likeLayout;
        TextView likeCountView;


        public LikeViewHolder(View itemView) {
            super(itemView);
            likeCountView = (TextView) itemView.findViewById(R.id.tv_like);
            // likeLayout is the view the bind code hides when there are no likes.
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_like);
        }
    }

    static class ReplyViewHolder extends RecyclerView.ViewHolder {


        SimpleDraweeView avatarView;
        ImageView vipBadge;
        TextView nameView;
        UserLevelLayout levelLayout;
        TextView timeView;
        TextView contentView;
        TextView floorView;
        ImageView friendBadge;//好友标识
        ImageView rewardBadge;
        LinearLayout replyLayout;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_head);
            vipBadge = (ImageView) itemView.findViewById(R.id.imv_vip);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            levelLayout = (UserLevelLayout) itemView.findViewById(R.id.user_level);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            floorView = (TextView) itemView.findViewById(R.id.tv_floor);
            rewardBadge = (ImageView) itemView.findViewById(R.id.imv_have_reward);
            friendBadge = (ImageView) itemView.findViewById(R.id.iv_detail_friend);
            replyLayout = (LinearLayout) itemView.findViewById(R.id.ll_reply);

        }
    }

    static class RewardViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_des)
        TextView tvDes;
        @BindView(R.id.imv_reward)
        ImageView imvReward;
        @BindView(R.id.tv_reward_info)
        TextView tvRewardInfo;
        @BindView(R.id.imv_money_no_reward)
        ImageView imvMoneyNoReward;
        @BindView(R.id.ll_reward_face_container)
        ViewStub llRewardFaceContainer;

        List<SimpleDraweeView> faceViews;
        ImageView moreImage;
        LinearLayout faceTopContainer;
        LinearLayout rewardContainer;

        public RewardViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        public void inflateRewardFaces() {
            // Returns early once the stub has been inflated, because inflation removes it from its
            // parent.
            if (llRewardFaceContainer.getLayoutResource() != 0) {
                if (llRewardFaceContainer.getParent() == null) return;
                llRewardFaceContainer.inflate();

                faceViews = new ArrayList<>();
                rewardContainer = (LinearLayout) itemView.findViewById(R.id.ll_rewrad_container);
                // The slot order matters: index i here is matched to rewarder i when binding.
                faceViews.add((SimpleDraweeView) itemView.findViewById(R.id.sdv_reward_0));
                faceViews.add((SimpleDraweeView) itemView.findViewById(R.id.sdv_reward_1));
                faceViews.add((SimpleDraweeView) itemView.findViewById(R.id.sdv_reward_2));
                faceViews.add((SimpleDraweeView) itemView.findViewById(R.id.sdv_reward_3));
                faceViews.add((SimpleDraweeView) itemView.findViewById(R.id.sdv_reward_4));
                faceViews.add((SimpleDraweeView) itemView.findViewById(R.id.sdv_reward_5));
                moreImage = (ImageView) itemView.findViewById(R.id.imv_more);
                faceTopContainer = (LinearLayout) itemView.findViewById(R.id.ll_reward_face_top);
            }
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView noMoreView;
        TextView againView;
        TextView loadAllView;
        ProgressBar progressBar;
        LinearLayout footerLayout;
        RelativeLayout emptyLayout;
        ImageView emptyIcon;

        public FooterViewHolder(View itemView) {
            super(itemView);
            noMoreView = (TextView) itemView.findViewById(R.id.tv_footer_nomore);
            // Overrides the layout's text with the reply-specific wording.
            noMoreView.setText("没有更多回复");
            againView = (TextView) itemView.findViewById(R.id.tv_footer_again);
            loadAllView = (TextView) itemView.findViewById(R.id.tv_footer_load_all);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pro_footer);
            footerLayout = (LinearLayout) itemView.findViewById(R.id.ll_footer);
            emptyLayout = (RelativeLayout) itemView.findViewById(R.id.rl_pai_reply_empty);
            emptyIcon = (ImageView) itemView.findViewById(R.id.icon_pai_reply_empty);
        }
    }

    /**
     * 点赞图标Span，绘制时着色并与文字垂直居中
     */
    public class LikeIconSpan extends ImageSpan {

        public LikeIconSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        /**
         * 获取span的Drawable对象
         * 获取span的size(指定当前Span的宽度和高度)
         * 什么时候被调用：
         * 在TextView布局时候，在计算span大小的时候
         *
         * @param paint 用于绘制文本的画笔
         * @param text  完整的文本
         * @param start span开始的索引
         * @param end   span结束的索引
         * @param fm    文本排版信息
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Grows the line's font metrics to the icon's height, centred on it. Example: icon
            // height 40 and font height 30 give top 5 and bottom 35, so ascent is -35 and descent
            // 5, a 40 px line. The returned width is the drawable's right bound.
            Drawable drawable = getDrawable();
            Rect rect = drawable.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;

                int top = drHeight / 2 - fontHeight / 2;
                int bottom = drHeight / 2 + fontHeight / 2;

                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = DrawableUtil.tint(getDrawable(), ContextCompat.getColor(context, R.color
                    .color_pai_zan_tint));

            // save and restore keep the translation from affecting text drawn after the span.
            canvas.save();
            int translateY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
            canvas.translate(x, translateY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * @param islike      点赞为0，取消为1
     * @param announceBtn 点赞按钮
     */
    public void toggleZan(final int islike, String id, final int resultType, final View announceBtn) {
        //点击点赞事件
        LogUtil.i("requestZan", "is_like: " + islike);

        // The request sends the fixed value 1. The islike argument chooses the local update on ret
        // 0: 1 removes the current user's entry and decrements like_num, 0 adds it at the front
        // and increments. The listener then gets onZanUpdate with the new is_liked. On a non-zero
        // ret or an error it gets onZanRevert with the original flag.
        replyApi.like(id, 1, new ApiCallback<SimpleReplyEntity>() {
            @Override
            public void onResponse(SimpleReplyEntity response) {
                super.onResponse(response);
                try {
                    if (response.getRet() == 0) {
                        int likeCount = sideEntity.getLike_num();
                        if (islike == 1) {
                            //取消赞
                            sideEntity.setIs_liked(0);
                            sideEntity.setLike_num(--likeCount);
                            // Removes only the first entry matching the current uid.
                            for (int i = 0; i < sideEntity.getLikes().size(); i++) {
                                if (sideEntity.getLikes().get(i).getUser_id() == MyApplication
                                        .getInstance().getUid()) {
                                    //移除自己的
                                    sideEntity.getLikes().remove(i);
                                    break;
                                }
                            }

                        } else if (islike == 0) {
                            //添加赞
                            sideEntity.setLike_num(++likeCount);
                            sideEntity.setIs_liked(1);
                            PaiDetailsEntity.DataEntity.SideEntity.LikesEntity likesEntity = new
                                    PaiDetailsEntity.DataEntity.SideEntity.LikesEntity();
                            likesEntity.setUser_id(MyApplication
                                    .getInstance().getUid());
                            likesEntity.setUser_name(MyApplication
                                    .getInstance().getUserName() + "");
                            // Inserting at index 0 puts the current user's name first in
                            // appendLikers.
                            sideEntity.getLikes().add(0, likesEntity);
                        }
                        if (listener != null)
                            listener.onZanUpdate(sideEntity.getIs_liked());
                    } else {
                        //失败revert
                        String text = response.getText();
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                        if (listener != null)
                            listener.onZanRevert(islike);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                if (announceBtn != null)
                    announceBtn.setEnabled(false);
                if (listener != null)
                    listener.onZanStart();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                try {
                    // Rebinds all rows so the head and like rows show the new count; the button is
                    // re-enabled and the listener ended after that.
                    notifyDataSetChanged();
                    //点赞已改变
                    if (announceBtn != null)
                        announceBtn.setEnabled(true);
                    if (listener != null)
                        listener.onZanEnd();
                    // Replaces the field, so getDelayedRefresh returns the runnable scheduled by
                    // the latest request. One second later it clears loadingMore and sends 2048.
                    delayedRefresh = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                setLoadingMore(false);
                                handler.sendEmptyMessage(2048);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    handler.postDelayed(delayedRefresh, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Request request, Exception exception) {
                super.onError(request, exception);
                try {
                    if (listener != null)
                        listener.onZanRevert(islike);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pass null to stop the like callbacks; every call site checks for it.
     */
    public void setZanListener(ZanCallback zanListener) {
        this.listener = zanListener;
    }

    /**
     * 点赞监听接口
     */
    public interface ZanCallback {
        void onZanStart();

        void onZanRevert(int isZan);

        void onZanEnd();

        void onZanUpdate(int isZan);
    }

    /**
     * Holds the reply and the adapter position from bind time. The position is passed to
     * deleteReply, which maps it back to a list index.
     */
    private class ReplyLongClickListener implements View.OnLongClickListener {


        PaiDetailsEntity.DataEntity.RepliesEntity reply;
        int position;

        public ReplyLongClickListener(PaiDetailsEntity.DataEntity.RepliesEntity reply, int position) {
            this.reply = reply;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                v.setTag("yc");
                // Someone else's reply gets copy and report actions; the user's own reply gets
                // copy and delete.
                if (reply.getUser_id() != MyApplication.getInstance().getUid()) {


                    final ReplyActionDialog dialog = new ReplyActionDialog(context, reply.getId());
                    dialog.setCopyListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //复制
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService
                                    (Context.CLIPBOARD_SERVICE);
                            // Copies the raw reply content, not the formatted text shown in the
                            // row.
                            clipboard.setPrimaryClip(ClipData.newPlainText("reply", reply.getContent
                                    ()));
                            Toast.makeText(context, "复制成功", Toast
                                    .LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    dialog.setReportListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (MyApplication.getInstance().isLogin()) {

                                Intent intent = new Intent(context, ReportActivity.class);
                                // The report targets this reply, with belong_type 2 and type 2,
                                // the post id as belong_id and the reply id as extend_id.
                                intent.putExtra("user_id", reply.getUser_id());
                                intent.putExtra("belong_type", 2);
                                intent.putExtra("type", 2);
                                intent.putExtra("belong_id", sideEntity.getId());
                                intent.putExtra("extend_id", reply.getId());

                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    });
                    dialog.show();
                } else {


                    final ReplyActionDialog dialog = new ReplyActionDialog(context, reply.getId());
                    dialog.setCopyListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //复制
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService
                                    (Context.CLIPBOARD_SERVICE);
                            clipboard.setPrimaryClip(ClipData.newPlainText("reply", reply.getContent
                                    ()));
                            Toast.makeText(context, "复制成功", Toast
                                    .LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    // Relabels the dialog's own delete button and gives it the delete action.
                    dialog.getDeleteButton().setText("删除");
                    dialog.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //删除
                            deleteReply(reply.getId(), position, dialog);
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even after an exception, so the long press is always consumed.
            return true;
        }
    }

    /**
     * Rebinds the row just below the head and the reward block, which is position 1 or 2.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        notifyItemChanged(1+rewardEntity.getOpen_reword_block());
    }

    public Runnable getDelayedRefresh() {
        return delayedRefresh;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public Set<ListTextureVideoView> getPlayingVideos() {
        return playingVideos;
    }

    /**
     * Before a head holder is reused, its video view leaves playingVideos and any download is
     * cancelled. The tag is reset so loadVideo can start again on the next bind.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof HeadViewHolder) {
            if (((HeadViewHolder) holder).videoView != null) {
                playingVideos.remove(((HeadViewHolder) holder).videoView);
                ((HeadViewHolder) holder).cancelVideoLoad();
                ((HeadViewHolder) holder).videoView.setTag("isNotLoading");
                LogUtil.d("more has been recycled");
            }
        }
    }

    /**
     * Updates the flag read by setupVideo; a head row that is already bound keeps its state until
     * it is bound again.
     */
    public void onEvent(AutoPlayEvent event) {
        autoPlayOnWifi = event.isAutoPlay();
    }


}
