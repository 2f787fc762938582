/*
 * Shows a feed of posts fetched page by page from the server, with the signed-in user's locally
 * stored unsent posts placed ahead of the fetched items, and auto-plays the video nearest the
 * vertical middle of the screen. init, or onNewIntent, wires the views, reads the stored posts
 * from the database into publishFailedList and requests the first page with cursor 0. Each
 * successful response advances lastItemId, and reaching the bottom of the list while isEnd is
 * false requests the next page. Upload success and failure events update the matching entry in
 * publishFailedList and the adapter item at the same position, and a success also deletes the
 * stored row. The publish button opens either video recording, after a camera, audio and storage
 * permission check, or the photo publish screen, and sends signed-out users to login.
 */
package com.ixvetec.forum.activity.Pai;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ixvetec.forum.MyApplication;
import com.ixvetec.forum.R;
import com.ixvetec.forum.activity.LoginActivity;
import com.ixvetec.forum.activity.Pai.adapter.ForumSquareAdapter;
import com.ixvetec.forum.api.ReplyApi;
import com.ixvetec.forum.base.BaseActivity;
import com.ixvetec.forum.callback.ApiCallback;
import com.ixvetec.forum.entity.AttachesEntity;
import com.ixvetec.forum.entity.pai.PaiRecommendEntity;
import com.ixvetec.forum.entity.pai.Pai_NewForumSquareEntity;
import com.ixvetec.forum.entity.pai.Pai_PublishEntity;
import com.ixvetec.forum.entity.pai.VideoEntity;
import com.ixvetec.forum.event.PaiRefreshEvent;
import com.ixvetec.forum.event.PaiUpdateEvent;
import com.ixvetec.forum.event.item.PaiDeleteEvent;
import com.ixvetec.forum.event.upload.UploadPaiFailedEvent;
import com.ixvetec.forum.event.upload.UploadPaiSuccessEvent;
import com.ixvetec.forum.service.VideoTaskManager;
import com.ixvetec.forum.util.LogUtil;
import com.ixvetec.forum.util.PrefsManager;
import com.ixvetec.forum.util.ScreenUtil;
import com.ixvetec.forum.util.StringUtil;
import com.ixvetec.forum.video.RecordVideoActivity;
import com.ixvetec.forum.wedgit.MyLinearLayoutManager;
import com.ixvetec.forum.wedgit.PublishTypeDialog;
import com.ixvetec.forum.wedgit.listVideo.widget.ListTextureVideoView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class Pai_NewForumSquareActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swiperefreshlayout)
    SwipeRefreshLayout swiperefreshlayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rl_finish)
    RelativeLayout rl_finish;
    @BindView(R.id.rl_pai)
    RelativeLayout rl_pai;
    private ReplyApi<Pai_NewForumSquareEntity> dataLoader;
    /**
     * Cursor for the next request: the id of the last item of the most recent non-empty page, with
     * 0 meaning the first page. It is reset to 0 before each full reload.
     */
    private int lastItemId = 0;
    /**
     * Blocks loading more from the scroll listener. It starts true, becomes false when a page
     * returns items, and is set back to true just before a next-page request, so repeated idle
     * scroll states at the bottom do not send a second request while one is in flight.
     */
    private boolean isEnd = true;
    /**
     * Read from the "enter_after_pai_publish" extra; when true, loadPublishFailedList marks the
     * stored post at publishSendingIndex as sending instead of failed.
     */
    private boolean enterAfterPublish = false;
    private MyLinearLayoutManager layoutManager;
    private ForumSquareAdapter adapter;
    private PaiRecommendEntity.DataEntity.ListEntity tempItem;
    /**
     * True once publishFailedList has been handed to the adapter. While true, a first-page
     * response neither clears the adapter nor adds the stored posts again, and upload events
     * update adapter items in place instead of adding the list.
     */
    boolean isUploadItemAdded = false;
    /**
     * Index, within the newest-first list of stored posts, of the one being sent; read from the
     * "publish_item_sending_index" extra with 0 as default.
     */
    private int publishSendingIndex = 0;
    private boolean isRefreshing = false;
    /**
     * Read once from PrefsManager in init; when false, neither onResume nor playCenterVideo starts
     * any video.
     */
    private boolean autoPlayEnabled = true;
    /**
     * Feed items built from the stored unsent posts of the current user, newest first. Upload
     * events address entries by position and use the same position for the adapter item, so this
     * list and the head of the adapter's list must stay in step; onDelete removes from here as
     * well.
     */
    List<PaiRecommendEntity.DataEntity.ListEntity> publishFailedList = new ArrayList<>();

    public static final int TRYAGAIN = 0x0001;//重新尝试数据请求

    /**
     * The adapter receives this handler; a TRYAGAIN message reloads from the current cursor, so
     * the retry continues after the last item already shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRYAGAIN:
                    loadPage(lastItemId);
                    break;
            }
        }
    };

    @Override
    protected void setAppTheme() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The intent must be replaced before initViews, because loadPublishFailedList reads the
        // sending index from getIntent(), and enterAfterPublish must be set before that same call.
        enterAfterPublish = getIntent().getBooleanExtra("enter_after_pai_publish", false);
        // Cleared so the first-page response clears the new adapter and adds the rebuilt stored
        // posts.
        isUploadItemAdded = false;
        tempItem = new PaiRecommendEntity.DataEntity.ListEntity();
        // initViews builds a fresh adapter and data loader and rebuilds publishFailedList, so the
        // feed is reloaded from scratch with cursor 0.
        initViews();
        initListeners();
        mLoadingView.showLoading(true);
        lastItemId = 0;
        loadPage(lastItemId);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pai_newforumsquare);
        // Views must be bound before initViews and initListeners touch them.
        ButterKnife.bind(this);
        setSlidrCanBack();
        // Registered before the first request so upload events posted while the page loads reach
        // this activity; onDestroy unregisters it.
        MyApplication.getBus().register(this);
        enterAfterPublish = getIntent().getBooleanExtra("enter_after_pai_publish", false);
        // Read before initViews because the first-page response calls playCenterVideo, which
        // checks this flag.
        autoPlayEnabled = PrefsManager.getInstance().isAutoPlayVideo();
        tempItem = new PaiRecommendEntity.DataEntity.ListEntity();
        initViews();
        initListeners();
        mLoadingView.showLoading(true);
        loadPage(lastItemId);
    }

    private void initViews() {
        toolbar.setContentInsetsAbsolute(0, 0);
        dataLoader = new ReplyApi<Pai_NewForumSquareEntity>();
        swiperefreshlayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefreshing stops loadPublishFailedList from marking any stored post as
                // "sending" (state 1) during this call. After a refresh every stored post shows as
                // failed (state 2).
                isRefreshing = true;
                // With the flag cleared, the page-0 response clears the adapter and adds the
                // rebuilt stored posts ahead of the fetched items.
                isUploadItemAdded = false;
                loadPublishFailedList();
                isRefreshing = false;
                lastItemId = 0;
                loadPage(lastItemId);
            }
        });

        layoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Adapter position of the last visible row, refreshed on every scroll step and read
            // when scrolling settles.
            private int lastVisiblePosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops with the last adapter row visible and more pages may exist,
                // the next page is requested with the current cursor; isEnd is set first so later
                // idle states do not repeat the request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1) == adapter.getItemCount() && !isEnd) {
                    isEnd = true;
                    loadPage(lastItemId);
                    LogUtil.debug("onScrollStateChanged==》", "到底啦");
                }
                // Re-evaluates which video plays both when the list comes to rest and when a new
                // drag begins.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    playCenterVideo();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The handler lets the adapter post TRYAGAIN back to this activity.
        adapter = new ForumSquareAdapter(Pai_NewForumSquareActivity.this, handler, getSupportFragmentManager());
        recyclerView.setAdapter(adapter);
        // The deleted position is also removed from publishFailedList so that list keeps matching
        // the adapter positions used by upload events; nothing is removed when the list is empty,
        // and an out-of-range position throws and is only printed.
        adapter.setOnDeleteItemListener(new ForumSquareAdapter.OnDeleteItemListener() {
            @Override
            public void onDelete(int position) {
                try {
                    if (publishFailedList != null && publishFailedList.size() != 0)
                        publishFailedList.remove(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Fills publishFailedList before the first page is requested, so handleResponse can add
        // the stored posts when page 0 arrives.
        loadPublishFailedList();
    }

    private void initListeners(){
        rl_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_pai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signed-in users pick from a dialog between recording a short video and choosing
                // photos; others go to the login screen.
                if (MyApplication.getInstance().isLogin()) {
                    final PublishTypeDialog dialog = new PublishTypeDialog(Pai_NewForumSquareActivity.this);
                    dialog.setItems("小视频", "从手机相册中选择", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startRecordVideo();
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Pai_NewForumSquareActivity.this, PaiPublishActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    Intent intent = new Intent(Pai_NewForumSquareActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Long press opens the publish screen for a text-only post without launching photo
        // selection; returning true consumes the press so the click listener does not also fire.
        rl_pai.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (MyApplication.getInstance().isLogin()) {
                    Intent intent = new Intent(mContext, PaiPublishActivity.class);
                    intent.putExtra("long_click_publish_text", true);
                    intent.putExtra("need_start_photo_select_activity", false);
                    LogUtil.debug("onLongClick_Pai", "longClick pai publish text...");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    /**
     * Requests the items that follow the item with id page, where 0 fetches the first page, and
     * merges the result into the adapter. The value 0 also selects first-page handling: clearing
     * the adapter, inserting stored posts, and showing the empty or failed view.
     */
    private void loadPage(int page) {
        dataLoader.requestForumSquare(page, new ApiCallback<Pai_NewForumSquareEntity>() {
            @Override
            public void onResponse(Pai_NewForumSquareEntity response) {
                handleResponse(response);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Stops the pull-to-refresh spinner after every request, successful or not.
                if (swiperefreshlayout != null && swiperefreshlayout.isRefreshing()) {
                    swiperefreshlayout.setRefreshing(false);
                }

            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                // Only a failed first page replaces the screen with the failed view, whose click
                // retries with cursor 0; failures of later pages leave the list as it is.
                if (page == 0) {
                    mLoadingView.showFailed(true);
                    mLoadingView.setOnFailedClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mLoadingView.showLoading(true);
                            loadPage(page);
                        }
                    });
                }
            }

            public void handleResponse(Pai_NewForumSquareEntity response) {
                super.onResponse(response);
                try {
                    // A ret of 0 means success; any other value shows the server's text in a toast
                    // and sets footer state 3.
                    if (response.getRet() == 0) {
                        LogUtil.debug("Publish_Pai_Success", "Pai_NewForumSquareActivity===>>>request data successfully...");
                        List<PaiRecommendEntity.DataEntity.ListEntity> itemList = response.getData();
                        int len = itemList.size();
                        if (page == 0) {
                            // Without stored posts in the adapter, the first page replaces the
                            // whole list; once they are in, the adapter is not cleared and fetched
                            // items are appended.
                            if (!isUploadItemAdded) {
                                adapter.clearData();
                            }
                            if (!isUploadItemAdded && publishFailedList != null && publishFailedList.size() != 0) {
                                isUploadItemAdded = true;
                                LogUtil.debug("Publish_Pai_Success", "onResponse_success===>>add pai_publishFailed_list success");
                                adapter.addPublishItems(publishFailedList);
                            }else{
                                LogUtil.debug("Publish_Pai_Success", "onResponse_success===>>add pai_publishFailed_list fail; isAddUploadItemToAdapter: "+isUploadItemAdded);
                            }
                            if (len == 0) {
                                mLoadingView.showEmpty(true);
                            }
                        }
                        // Example: a page of 3 items sets isEnd to false and footer state 1, then
                        // the len < 5 check overwrites it with footer state 2; a page of 10 keeps
                        // footer state 1; an empty page sets isEnd to true and footer state 2.
                        if (len > 0) {
                            isEnd = false;
                            adapter.setFooterState(1);
                        } else {
                            isEnd = true;
                            adapter.setFooterState(2);
                        }
                        adapter.addData(itemList);
                        if (len < 5) {
                            adapter.setFooterState(2);
                        }
                        if (len > 0) {
                            // The id of the last item becomes the cursor for the next page
                            // request.
                            lastItemId = response.getData().get(len - 1).getId();
                        }
                        if (page != 0 || len != 0) mLoadingView.dismissLoadingView(); // keeps the empty view
                        if (adapter != null) {
                            // Runs once the new rows are in the adapter so the video nearest the
                            // screen middle can start.
                            playCenterVideo();
                        }
                    } else {
                        mLoadingView.dismissLoadingView();
                        Toast.makeText(Pai_NewForumSquareActivity.this, "" + response.getText(), Toast.LENGTH_LONG).show();
                        adapter.setFooterState(3);
                        // On a failed first page the retry uses lastItemId, which is 0 on first
                        // entry, after a refresh and after a new intent.
                        if (page == 0) {
                            mLoadingView.showFailed(true);
                            mLoadingView.setOnFailedClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mLoadingView.showLoading();
                                    loadPage(lastItemId);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while handling the response, such as a missing data list, goes
                    // through onError, which shows the failed view only for the first page.
                    onError(null, e);
                }
            }
        });
    }

    /**
     * Server id from the latest upload success event; -1 until one arrives.
     */
    private int uploadedPaiId = -1;
    private boolean pendingFlag = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Autoplay resumes on return only when enabled, while onPause pauses every playing video
        // regardless of the setting.
        if (autoPlayEnabled) {
            playCenterVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideos();
    }

    /**
     * Pauses each adapter video view that is playing; views not playing are left untouched.
     */
    private void pauseVideos() {
        if (adapter != null && (adapter.getVideoViews() == null || adapter.getVideoViews().size() != 0)) {
            List<ListTextureVideoView> list = adapter.getVideoViews();
            for (ListTextureVideoView videoView : list) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }
    }

    /**
     * Passes the event's return type and id to the adapter, then rebinds the row whose position
     * equals that id.
     */
    public void onEventMainThread(PaiUpdateEvent event) {
        int dynamicId = event.getDynamicId();
        int returnType = event.getReturnType();
        adapter.updateItem(returnType, dynamicId);
        adapter.notifyItemChanged(dynamicId);
    }

    public void onEventMainThread(PaiRefreshEvent event) {
        int dynamicId = event.getDynamicId();
        adapter.refreshItem(dynamicId);
    }

    //动态上传成功
    public void onEvent(UploadPaiSuccessEvent event) {
        LogUtil.debug("Pai_NewForumSquareActivity", "UploadPaiSuccessEvent; event: " + event);
        try {
            // The event position indexes publishFailedList and is reused for the adapter item; an
            // index outside the list throws and the exception is only printed.
            int position = event.getPosition();
            LogUtil.debug("Pai_NewForumSquareActivity", "UploadPaiSuccessEvent; position: " + position);
            PaiRecommendEntity.DataEntity.ListEntity bean = publishFailedList.get(position);
            uploadedPaiId = event.getId();
            // After the entry is updated, its database row is deleted by the stored database id,
            // so loadPublishFailedList will not rebuild this post as unsent on the next refresh.
            if (bean != null) {
                bean.setId(event.getId());
                // Concatenating with "" turns a null share image or URL into the text "null"
                // rather than leaving null.
                bean.setShare_img(event.getShareImg() + "");
                bean.setShare_url(event.getShareUrl() + "");
                LogUtil.debug("Pai_NewForumSquareActivity", "UploadPaiSuccessEvent===>>bean.getShare_img: " + bean.getShare_img());
                // When the stored posts are already shown, the adapter row is switched to state 0
                // and given the server id and share data in place; otherwise the whole list, with
                // this entry now at state 0, is added to the adapter.
                if (isUploadItemAdded) {
                    bean.setState(0);
                    adapter.getItem(position).setState(0);
                    adapter.getItem(position).setId(bean.getId());
                    adapter.getItem(position).setShare_img(bean.getShare_img());
                    adapter.getItem(position).setShare_url(bean.getShare_url());
                    adapter.notifyItemChanged(position);
                } else {
                    bean.setState(0);
                    adapter.addPublishItems(publishFailedList);
                    isUploadItemAdded = true;
                }
                //从数据库中删除已上传成功的动态
                new Delete().from(Pai_PublishEntity.class).where(" Id = ? ", bean.getUploadItemDBId()).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上传失败
    public void onEvent(UploadPaiFailedEvent event) {
        try {
            int position = event.getPosition();
            LogUtil.debug("Pai_NewForumSquareActivity", "UploadPaiFailedEvent; position: " + position);
            // Marks the post failed (state 2) in the list, then either updates the adapter row at
            // the same position or, if the stored posts are not shown yet, adds the whole list.
            publishFailedList.get(position).setState(2);
            if (isUploadItemAdded) {
                adapter.getItem(position).setState(2);
                adapter.notifyItemChanged(position);
            } else {
                adapter.addPublishItems(publishFailedList);
                isUploadItemAdded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEvent(PaiDeleteEvent event) {
        adapter.removeItem(event.getId());
    }

    @Override
    protected void onDestroy() {
        // Ends the bus registration made in init, so no further events are delivered to this
        // activity.
        MyApplication.getBus().unregister(this);
        super.onDestroy();
    }

    //检查相机、录音与存储权限后进入小视频录制
    private void startRecordVideo() {
        // Cleared first so permissions missing on an earlier attempt are not requested again once
        // granted.
        missingPermissions.clear();
        // Runtime permission checks apply from Android 6.0 (API 23); on earlier versions
        // permissions are granted at install, so the screen opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < requiredPermissions.length; i++) {
                if (ActivityCompat.checkSelfPermission(this, requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(requiredPermissions[i]);
                }
            }
            if (missingPermissions.size() == 0) {
                // If VideoTaskManager holds any tasks, TempVideoActivity opens instead of the
                // recorder; both slide in from the bottom.
                if (VideoTaskManager.getTasks().size() > 0) {
                    startActivity(new Intent(this, TempVideoActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, 0);
                } else {
                    startActivity(new Intent(this, RecordVideoActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, 0);
                }
            } else {
                // Request code 0 is matched in onRequestPermissionsResult, which routes to the
                // same two screens once every permission is granted.
                requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 0);
            }
        } else {
            if (VideoTaskManager.getTasks().size() > 0) {
                startActivity(new Intent(this, TempVideoActivity.class));
                overridePendingTransition(R.anim.slide_in_bottom, 0);
            } else {
                startActivity(new Intent(this, RecordVideoActivity.class));
                overridePendingTransition(R.anim.slide_in_bottom, 0);
            }
        }
    }

    private List<String> missingPermissions = new ArrayList<>();
    /**
     * Permissions checked before video recording: camera, microphone and writing to external
     * storage.
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // allGranted becomes true only if every result is granted. Any denial, or an empty result array
        // (for example, a cancelled request), shows the failure toast.
        if (requestCode == 0) {
            boolean allGranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allGranted = true;
                } else {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                if (VideoTaskManager.getTasks().size() > 0) {
                    startActivity(new Intent(this, TempVideoActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, 0);
                } else {
                    startActivity(new Intent(this, RecordVideoActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, 0);
                }
            } else {
                Toast.makeText(this, R.string.camera_author_failure, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Rebuilds publishFailedList from the Pai_PublishEntity rows stored for the current user id,
     * turning each into a feed item with the user's profile data and local media paths. When no
     * user is signed in, the list is left unchanged.
     */
    private void loadPublishFailedList() {
        if (MyApplication.getInstance().isLogin()) {
            publishFailedList.clear();
            publishSendingIndex = getIntent().getIntExtra("publish_item_sending_index", 0);
            String uid = MyApplication.getInstance().getUid() + "";

            // Ordered by id descending, so index 0 is the newest stored post and
            // publishSendingIndex counts from the newest. Example: rows with ids 7, 5 and 2 and a
            // sending index of 1 give the row with id 5 state 1 when entering after a publish, and
            // rows 7 and 2 state 2.
            List<Pai_PublishEntity> local_paiPublishList = new Select().from(Pai_PublishEntity.class).where(" uid = ? ", uid).orderBy(" id desc").execute();
            if (local_paiPublishList != null && local_paiPublishList.size() != 0) {
                LogUtil.debug("Publish_Pai_Success", "getTotalPublishPai===>local_paiPublishList is get; size is ===>" + local_paiPublishList.size() +
                        "\nenterAfterPaiPublish===>" + enterAfterPublish +
                        "\npublishSendingItemIndex===>>" + publishSendingIndex);
                for (int i = 0; i < local_paiPublishList.size(); i++) {
                    Pai_PublishEntity publishBean = local_paiPublishList.get(i);
                    List<Pai_PublishEntity.ImagePathEntity> paths = publishBean.imagePaths();
                    PaiRecommendEntity.DataEntity.ListEntity itemBean = new PaiRecommendEntity.DataEntity.ListEntity();
                    // The database id is kept so the row can be deleted once its upload succeeds.
                    itemBean.setUploadItemDBId(publishBean.getId());
                    if (enterAfterPublish && i == publishSendingIndex && !isRefreshing) {
                        itemBean.setState(1);
                    } else {
                        itemBean.setState(2);
                    }
                    LogUtil.debug("Publish_Pai_Success", "data.getState===>" + itemBean.getState() + "; for index: " + i);
                    // The server id stays 0 until an upload success event sets the real one.
                    itemBean.setId(0);
                    try {
                        // A level that is missing or not a number throws, and the item falls back
                        // to level 1.
                        itemBean.setLv(Integer.parseInt(MyApplication.getInstance().getGoldLevelEntity().getU_level_num()));
                    } catch (Exception e) {
                        itemBean.setLv(1);
                    }
                    itemBean.setUser_id(MyApplication.getInstance().getUid());
                    itemBean.setNickname(MyApplication.getInstance().getUserName() + "");
                    itemBean.setAvatar(MyApplication.getInstance().getUserDataEntity().getFaceurl() + "");
                    itemBean.setVip(0);
                    itemBean.setGender(MyApplication.getInstance().getUserDataEntity().getGender());
                    itemBean.setContent(publishBean.getContent() + "");
                    itemBean.setReason("");
                    itemBean.setAddress(publishBean.getAddress() + "");
                    // The video is copied only when it has a non-empty URL.
                    if (publishBean.getVideo() != null) {
                        if (!StringUtil.isEmpty(publishBean.getVideo().getUrl())) {
                            VideoEntity videoEntity = new VideoEntity();
                            videoEntity.setUrl(publishBean.getVideo().getUrl());
                            videoEntity.setWidth(publishBean.getVideo().getW());
                            videoEntity.setHeight(publishBean.getVideo().getH());
                            videoEntity.setTime_length(publishBean.getVideo().getTime_length());
                            itemBean.setVideo(videoEntity);
                        }
                    }
                    itemBean.setModule_from(publishBean.isFromEdit());
                    itemBean.setShare_url("");
                    itemBean.setIs_liked(0);
                    itemBean.setCreated_at("刚刚");
                    itemBean.setLike_num(0);
                    itemBean.setReply_num(0);
                    itemBean.setLikes(new ArrayList<>());
                    itemBean.setReplies(new ArrayList<>());
                    List<AttachesEntity> attachesEntityList = new ArrayList<>();
                    if (paths != null && paths.size() > 0)
                        for (int j = 0; j < paths.size(); j++) {
                            AttachesEntity attachesEntity = new AttachesEntity();
                            // The local file path serves as both the normal and the large image
                            // URL.
                            attachesEntity.setUrl(paths.get(j).getPath());
                            attachesEntity.setBig_url(paths.get(j).getPath());
                            LogUtil.debug("getTotalPublishFailurePai", "attachesEntity index: " + j + " ; url: " + attachesEntity.getUrl());
                            attachesEntityList.add(attachesEntity);
                        }
                    itemBean.setAttaches(attachesEntityList);
                    // For a video post the image list is replaced by a single entry whose URL has
                    // every ".mp4" swapped for ".jpg", so "/clips/a.mp4" becomes "/clips/a.jpg".
                    if (itemBean.getVideo() != null) {
                        if (!StringUtil.isEmpty(itemBean.getVideo().getUrl())) {
                            List<AttachesEntity> attachesEntities = new ArrayList<AttachesEntity>();
                            AttachesEntity entity = new AttachesEntity();
                            entity.setUrl(itemBean.getVideo().getUrl().replace(".mp4", ".jpg"));
                            attachesEntities.add(entity);
                            itemBean.setAttaches(attachesEntities);
                        }
                    }
                    publishFailedList.add(itemBean);
                }
            } else {
                LogUtil.debug("Publish_Pai_Success", "getTotalPublishFailurePai=====>>> pai_publishFailed_list is null");
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    //根据列表item位置，自动播放当前的视频
    private void playCenterVideo() {
        // Starts the video whose centre is nearest the vertical middle of the screen and pauses
        // the other visible ones; returns early when the adapter, views or layout manager are
        // missing, autoplay is off, or the adapter reports no video views.
        if (adapter == null) {
            return;
        }
        if (!autoPlayEnabled) {
            return;
        }
        if (recyclerView == null || layoutManager == null || adapter.getVideoViews() == null) {
            return;
        }
        if (adapter.getVideoViews() != null && adapter.getVideoViews().size() == 0) {
            return;
        }
        if (adapter.getVideoViews().size() == 1) {
            List<ListTextureVideoView> list = adapter.getVideoViews();
            for (ListTextureVideoView videoView : list) {
                if (!videoView.isPlaying()) {
                    videoView.start();
                }
            }
        } else {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            int targetPosition = 0;
            int center = 0;
            int minDistance = Integer.MAX_VALUE;
            // Example: on a 1920-pixel-high screen y is 960; a video at window y 200 and 600 high
            // has centre 500 and distance 460, one at y 900 and 600 high has centre 1200 and
            // distance 240, so the second row is chosen.
            int y = ScreenUtil.getScreenHeight(mContext) / 2;
            targetPosition = firstVisible;
            for (int i = firstVisible; i <= lastVisible; i++) {
                View child = layoutManager.findViewByPosition(i);
                ListTextureVideoView videoView = (ListTextureVideoView) child.findViewById(R.id.videoView);
                if (videoView != null) {
                    int[] location = new int[2];
                    videoView.getLocationInWindow(location);
                    int videoViewY = location[1];
                    center = videoViewY + videoView.getHeight() / 2;
                    int distance = Math.abs(y - center);
                    // The strict comparison keeps the earlier row on a tie; if no visible row
                    // holds a video, targetPosition stays at firstVisible.
                    if (distance < minDistance) {
                        minDistance = distance;
                        targetPosition = i;
                    }
                    LogUtil.print("i:" + i + "______center:" + center + "____________diff:" + distance + "_____________targetPosition:" + targetPosition);
                }
            }
            // Second pass starts only the chosen row's video and pauses every other visible video.
            for (int i = firstVisible; i <= lastVisible; i++) {
                if (layoutManager.findViewByPosition(i) != null) {
                    View child = layoutManager.findViewByPosition(i);
                    ListTextureVideoView videoView = (ListTextureVideoView) child.findViewById(R.id.videoView);
                    if (videoView != null) {
                        if (i == targetPosition) {
                            if (!videoView.isPlaying()) {
                                videoView.start();
                            }
                        } else {
                            videoView.pause();
                        }
                    }
                }
            }
        }
    }
}
