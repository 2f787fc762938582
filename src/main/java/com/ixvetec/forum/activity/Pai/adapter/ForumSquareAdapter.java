/*
 * Shows forum square posts in a RecyclerView. items holds the posts in display order, and one
 * footer row always follows them, drawn from footerState. A post row gets a video view at creation
 * when its post is sent and has a video URL; otherwise it shows its first attachment image.
 * Callers add pages or prepend unsent posts, set the footer state, and patch, rebind or drop
 * single posts found by id. The footer's retry sends a message to the given Handler. A failed
 * post's delete button removes the post from the list and from its stored row, then tells the
 * OnDeleteItemListener.
 */
package com.ixvetec.forum.activity.Pai.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvetec.forum.R;
import com.ixvetec.forum.activity.Pai.Pai_NewForumSquareActivity;
import com.ixvetec.forum.entity.pai.PaiRecommendEntity.DataEntity.ListEntity;
import com.ixvetec.forum.entity.pai.Pai_PublishEntity;
import com.ixvetec.forum.event.PaiUpdateEvent;
import com.ixvetec.forum.util.StringUtil;
import com.ixvetec.forum.wedgit.listVideo.widget.ListTextureVideoView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 广场动态列表adapter: one row per post, then one footer row.
 */
public class ForumSquareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two post types share one layout and differ only in the added video view, so RecyclerView
     * never reuses a video holder for a plain post or the other way round.
     */
    private static final int TYPE_POST = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Receives the footer's retry message.
     */
    private Handler handler;
    private LayoutInflater inflater;
    /**
     * Because the footer comes after these, its adapter position always equals items.size().
     */
    private List<ListEntity> items = new ArrayList<>();
    /**
     * The video views of the bound video rows; a row leaves when it is recycled.
     */
    private Set<ListTextureVideoView> videoViews = new LinkedHashSet<>();
    /**
     * 1 loading, 2 no more, 3 failed (tap to retry).
     */
    private int footerState = 1;
    /**
     * Called after a failed post is deleted, with the position the post had. May stay null.
     */
    private OnDeleteItemListener onDeleteItemListener;

    public interface OnDeleteItemListener {
        void onDelete(int position);
    }

    /**
     * fm is not kept: the rows open no dialogs.
     */
    public ForumSquareAdapter(Context context, Handler handler, FragmentManager fm) {
        this.handler = handler;
        inflater = LayoutInflater.from(context);
    }

    public void setOnDeleteItemListener(OnDeleteItemListener listener) {
        onDeleteItemListener = listener;
    }

    public ListEntity getItem(int position) {
        // Throws IndexOutOfBoundsException for the footer position, which is items.size().
        return items.get(position);
    }

    public void clearData() {
        // The footer remains, so the list still shows one row.
        items.clear();
        notifyDataSetChanged();
    }

    public void addPublishItems(List<ListEntity> publishItems) {
        // Prepends in the given order. For example, items [A, B] plus [P, Q] gives [P, Q, A, B].
        items.addAll(0, publishItems);
        notifyDataSetChanged();
    }

    public void addData(List<ListEntity> data) {
        // Appends a page and rebinds every row rather than inserting a range.
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void setFooterState(int state) {
        footerState = state;
        // The footer is the last position. With 10 posts, getItemCount() is 11 and this rebinds
        // position 10. A state other than 1 to 3 hides all three footer views.
        notifyItemChanged(getItemCount() - 1);
    }

    public List<ListTextureVideoView> getVideoViews() {
        // A snapshot: the caller can iterate it while rows are recycled, and changing it leaves
        // the tracked set untouched.
        return new ArrayList<>(videoViews);
    }

    /**
     * Applies returnType (a PaiUpdateEvent constant) to the row of post dynamicId. A like or unlike
     * that is already the row's state changes nothing.
     */
    public void updateItem(int returnType, int dynamicId) {
        int position = indexOf(dynamicId);
        // An id with no row, such as a post already removed, is ignored.
        if (position < 0) {
            return;
        }
        ListEntity item = items.get(position);
        switch (returnType) {
            case PaiUpdateEvent.TYPE_LIKE:
                if (item.getIs_liked() == 0) {
                    item.setIs_liked(1);
                    item.setLike_num(item.getLike_num() + 1);
                }
                break;
            case PaiUpdateEvent.TYPE_UNLIKE:
                if (item.getIs_liked() == 1) {
                    item.setIs_liked(0);
                    // Math.max keeps the count at 0 or above. For example, like_num 0 with
                    // is_liked 1 stays at 0 on unlike.
                    item.setLike_num(Math.max(0, item.getLike_num() - 1));
                }
                break;
            case PaiUpdateEvent.TYPE_REPLY_ADD:
                item.setReply_num(item.getReply_num() + 1);
                break;
            case PaiUpdateEvent.TYPE_REPLY_DELETE:
                // A delete event on a post with reply_num 0 leaves it at 0.
                item.setReply_num(Math.max(0, item.getReply_num() - 1));
                break;
        }
        // An unknown returnType changes no field, but the row is still rebound.
        notifyItemChanged(position);
    }

    public void refreshItem(int dynamicId) {
        int position = indexOf(dynamicId);
        if (position >= 0) {
            // Only rebinds: it applies changes already made to the post object, for example
            // through getItem.
            notifyItemChanged(position);
        }
    }

    public void removeItem(int dynamicId) {
        int position = indexOf(dynamicId);
        if (position >= 0) {
            // Removes only the first post with that id, since indexOf stops at the first match.
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    private int indexOf(int id) {
        // A linear scan, so each lookup by id costs up to one pass over the posts.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // Plus one for the footer, so the count is 1 even with no posts.
        return items.size() + 1;
    }

    /**
     * Only a sent post plays its video; an unsent one shows its first image (the video's
     * thumbnail).
     */
    @Override
    public int getItemViewType(int position) {
        // Checked before items.get, which has no element at this position.
        if (position == items.size()) {
            return TYPE_FOOTER;
        }
        ListEntity item = items.get(position);
        // A sent post (state 0) whose video is null, or whose URL is empty, falls through to a
        // plain post row.
        if (item.getState() == 0 && item.getVideo() != null && !StringUtil.isEmpty(item.getVideo().getUrl())) {
            return TYPE_VIDEO;
        }
        return TYPE_POST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(inflater.inflate(R.layout.item_forum_square_footer, parent, false));
        }
        // Both post types inflate this layout; video rows then get their video view added.
        PostViewHolder holder = new PostViewHolder(inflater.inflate(R.layout.item_forum_square, parent, false));
        if (viewType == TYPE_VIDEO) {
            // Inflated against videoRoot, so videoRoot's layout parameters apply, but not attached
            // until addView. Each video holder owns the one view created here, and
            // onBindViewHolder treats a non-null videoView as marking a video row.
            holder.videoView = (ListTextureVideoView) inflater.inflate(R.layout.item_forum_square_video,
                    holder.videoRoot, false);
            holder.videoRoot.addView(holder.videoView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footer = (FooterViewHolder) holder;
            // For states 1 to 3, exactly one of the three views is visible.
            footer.progressBar.setVisibility(footerState == 1 ? View.VISIBLE : View.GONE);
            footer.noMoreView.setVisibility(footerState == 2 ? View.VISIBLE : View.GONE);
            footer.againView.setVisibility(footerState == 3 ? View.VISIBLE : View.GONE);
            return;
        }
        PostViewHolder row = (PostViewHolder) holder;
        ListEntity item = items.get(position);
        // + "" turns a null avatar, nickname or time into the text "null" instead of throwing.
        row.avatarView.setImageURI(Uri.parse(item.getAvatar() + ""));
        row.nameView.setText(item.getNickname() + "");
        row.timeView.setText(item.getCreated_at() + "");
        row.contentView.setVisibility(StringUtil.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
        // The text is set even when the view is hidden.
        row.contentView.setText(item.getContent());
        row.stateView.setVisibility(item.getState() == 0 ? View.GONE : View.VISIBLE);
        // Shown only for a non-zero state. Any state other than 1, such as 2, shows the failed
        // text.
        row.stateView.setText(item.getState() == 1 ? R.string.forum_square_sending : R.string.forum_square_failed);
        // Only a failed post (state 2) can be deleted from its row.
        row.deleteButton.setVisibility(item.getState() == 2 ? View.VISIBLE : View.GONE);
        row.likeIcon.setImageResource(item.getIs_liked() == 1 ? R.mipmap.icon_like_small_pressed
                : R.mipmap.icon_like_small_normal);
        row.likeNumView.setText(item.getLike_num() + "");
        row.replyNumView.setText(item.getReply_num() + "评论");
        // Reset on every bind, because a reused holder would otherwise keep the previous post's
        // image visible.
        row.imageView.setVisibility(View.GONE);
        // Whether videoView exists was fixed when the holder was created, so this follows the
        // row's view type.
        row.videoRoot.setVisibility(row.videoView == null ? View.GONE : View.VISIBLE);
        if (row.videoView != null) {
            // getVideo() is not null here, because a holder is bound only to positions of its own
            // view type, and getItemViewType gives TYPE_VIDEO only for a non-null video.
            row.videoView.setVideoPath(item.getVideo().getUrl());
            // A set, so binding the same holder again adds no duplicate.
            videoViews.add(row.videoView);
        } else if (item.getAttaches() != null && item.getAttaches().size() > 0) {
            row.imageView.setVisibility(View.VISIBLE);
            row.imageView.setImageURI(Uri.parse(item.getAttaches().get(0).getUrl() + ""));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof PostViewHolder && ((PostViewHolder) holder).videoView != null) {
            ((PostViewHolder) holder).videoView.pause();
            videoViews.remove(((PostViewHolder) holder).videoView);
        }
    }

    class PostViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatarView;
        TextView nameView;
        TextView timeView;
        TextView stateView;
        TextView deleteButton;
        TextView contentView;
        SimpleDraweeView imageView;
        FrameLayout videoRoot;
        /**
         * Null in plain post rows.
         */
        ListTextureVideoView videoView;
        ImageView likeIcon;
        TextView likeNumView;
        TextView replyNumView;

        public PostViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);
            deleteButton = (TextView) itemView.findViewById(R.id.btn_delete);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_image);
            videoRoot = (FrameLayout) itemView.findViewById(R.id.fl_video);
            likeIcon = (ImageView) itemView.findViewById(R.id.imv_like);
            likeNumView = (TextView) itemView.findViewById(R.id.tv_like_num);
            replyNumView = (TextView) itemView.findViewById(R.id.tv_reply_num);
            // A failed post is dropped from the list and from the stored unsent posts.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION while the row is being removed or the data has changed but not
                    // yet been laid out. Acting on it could remove the wrong post.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Removes by adapter position. Only post rows have this button, so the
                    // position is below items.size().
                    ListEntity item = items.remove(position);
                    new Delete().from(Pai_PublishEntity.class).where(" Id = ? ", item.getUploadItemDBId()).execute();
                    // Notified after the removal, so the adapter and items agree on positions.
                    notifyItemRemoved(position);
                    if (onDeleteItemListener != null) {
                        onDeleteItemListener.onDelete(position);
                    }
                }
            });
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView noMoreView;
        TextView againView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pro_footer);
            noMoreView = (TextView) itemView.findViewById(R.id.tv_footer_nomore);
            againView = (TextView) itemView.findViewById(R.id.tv_footer_again);
            againView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the spinner again before the reload is requested.
                    setFooterState(1);
                    // TRYAGAIN is a constant of Pai_NewForumSquareActivity; the handler passed to
                    // the constructor must handle it.
                    handler.sendEmptyMessage(Pai_NewForumSquareActivity.TRYAGAIN);
                }
            });
        }
    }
}
