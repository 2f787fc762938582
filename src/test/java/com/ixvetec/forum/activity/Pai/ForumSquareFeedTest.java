/*
 * Drives the forum square activity against the stub server: paging, failed and empty states,
 * unsent posts from the local database and upload events, bus events that edit rows, the publish
 * button, and video autoplay. Each test starts from the reloaded data file, a signed-out user and
 * no video tasks. Helpers start the activity and wait for an adapter count, scroll a row into view
 * before reading it, and trigger a refresh without a gesture.
 */
package com.ixvetec.forum.activity.Pai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.ixvetec.forum.ForumTestSupport;
import com.ixvetec.forum.MyApplication;
import com.ixvetec.forum.R;
import com.ixvetec.forum.activity.LoginActivity;
import com.ixvetec.forum.activity.Pai.adapter.ForumSquareAdapter;
import com.ixvetec.forum.entity.pai.Pai_PublishEntity;
import com.ixvetec.forum.event.PaiRefreshEvent;
import com.ixvetec.forum.event.PaiUpdateEvent;
import com.ixvetec.forum.event.item.PaiDeleteEvent;
import com.ixvetec.forum.event.upload.UploadPaiFailedEvent;
import com.ixvetec.forum.event.upload.UploadPaiSuccessEvent;
import com.ixvetec.forum.service.VideoTaskManager;
import com.ixvetec.forum.stubserver.ForumServer;
import com.ixvetec.forum.video.RecordVideoActivity;
import com.ixvetec.forum.wedgit.listVideo.widget.ListTextureVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * Runs under Robolectric, so the activity, looper, toasts, dialogs and MediaPlayer are shadows,
 * and queued work only runs when the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumSquareFeedTest {

    /**
     * Uses the stub server's port and is registered with ShadowMediaPlayer in setUp, so players
     * given this source can prepare.
     */
    private static final String VIDEO = "http://127.0.0.1:18080/video/v1.mp4";
    /**
     * The three permissions the recorder choice is expected to request together, in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ForumServer server;
    private ActivityController<Pai_NewForumSquareActivity> controller;
    private Pai_NewForumSquareActivity activity;
    private ForumSquareAdapter adapter;

    @Before
    public void setUp() {
        // Reloads the default data, replacing posts that an earlier test loaded.
        server = ForumTestSupport.startServer();
        ForumTestSupport.signOut();
        // Clears the static task list, so only the entry the publish test adds sends the button to
        // the temp video screen.
        VideoTaskManager.getTasks().clear();
        // Gives the shadow player media info for the video URL: 10000 ms long with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    private void start(Intent intent) {
        // setup takes the activity through create, start and resume, so it is live when this
        // returns.
        controller = Robolectric.buildActivity(Pai_NewForumSquareActivity.class, intent).setup();
        activity = controller.get();
        // The adapter is read once here; newIntent can replace it, which is why that test reads it
        // again.
        adapter = (ForumSquareAdapter) activity.recyclerView.getAdapter();
    }

    private void startAndLoad(Intent intent, int posts) {
        start(intent);
        // Waits for one item beyond the posts, since the adapter keeps a footer row at the end: 10
        // posts give 11.
        ForumTestSupport.waitUntil(() -> adapter.getItemCount() == posts + 1);
    }

    /** Lets animations and smooth scrolls run. */
    private static void idle() {
        // Runs the main looper's tasks while moving the shadow clock forward two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns only attached holders; the
     * result is null when the row has no view with that id.
     */
    private View row(int position, int id) {
        activity.recyclerView.scrollToPosition(position);
        idle();
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void scrollToEnd() {
        // Reaching the footer is what asks for the next page in the paging test.
        activity.recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        idle();
    }

    /**
     * Writes a data file with no users, no maintenance and the given posts array, then loads it
     * into the running server; signIn still reads the default file.
     */
    private void loadPosts(String posts) throws Exception {
        File file = File.createTempFile("forum-data", ".json");
        Files.write(file.toPath(), ("{\"maintenance\":null,\"users\":[],\"posts\":" + posts + "}")
                .getBytes(StandardCharsets.UTF_8));
        server.load(file);
    }

    /**
     * Three video posts with ids 3, 2 and 1, newest first, all pointing at the registered video
     * URL.
     */
    private void loadVideoPosts() throws Exception {
        String post = "{\"id\":%d,\"user_id\":2,\"nickname\":\"n\",\"likes\":[],\"attaches\":[],\"video\":{\"url\":\""
                + VIDEO + "\",\"width\":480,\"height\":640,\"time_length\":8}}";
        loadPosts("[" + String.format(post, 3) + "," + String.format(post, 2) + "," + String.format(post, 1) + "]");
    }

    /**
     * Stores an unsent post in the database the activity reads; every post gets one image path
     * built from its content, and a video path adds a 480x640 video 8 seconds long.
     */
    private static Pai_PublishEntity saveUnsent(String uid, String content, String video) {
        Pai_PublishEntity entity = new Pai_PublishEntity();
        entity.setUid(uid);
        entity.setContent(content);
        entity.setImagePaths(Arrays.asList("/sdcard/DCIM/" + content + ".png"));
        if (video != null) {
            entity.setVideo(video, 480, 640, 8);
        }
        entity.save();
        return entity;
    }

    /**
     * The flag with index 0 marks the newest unsent post as the one being sent, which is why it
     * shows state 1 while older ones show 2.
     */
    private Intent afterPublish() {
        return new Intent(RuntimeEnvironment.getApplication(), Pai_NewForumSquareActivity.class)
                .putExtra("enter_after_pai_publish", true).putExtra("publish_item_sending_index", 0);
    }

    private void refresh() {
        // setRefreshing does not call the listener, so the private listener is read by reflection
        // and invoked directly, as a pull gesture would.
        activity.swiperefreshlayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(activity.swiperefreshlayout,
                "mListener")).onRefresh();
        // The spinner stops once the activity has handled the first page answer.
        ForumTestSupport.waitUntil(() -> !activity.swiperefreshlayout.isRefreshing());
    }

    private static int storedCount() {
        // Counts every stored unsent post, whatever its user.
        return new Select().from(Pai_PublishEntity.class).execute().size();
    }

    // First page, paging by the last id, "no more" under 5 items, footer retry after ret != 0.
    @Test
    public void feedPagesByCursorUntilNoMore() {
        // The default data gives ten posts on the first page, from id 112 down to 103.
        startAndLoad(null, 10);
        assertEquals(112, adapter.getItem(0).getId());
        assertEquals(103, adapter.getItem(9).getId());
        // The loading overlay is hidden after a successful first page.
        assertFalse(activity.findViewById(R.id.loading_progress).isShown());

        // With maintenance set, the next answer fails and carries this text, which is toasted.
        server.setMaintenance("服务器维护中");
        scrollToEnd();
        ForumTestSupport.waitUntil(() -> "服务器维护中".equals(ShadowToast.getTextOfLatestToast()));
        // Position 10 is the footer; it offers a retry for a failed later page while the
        // full-screen failed view stays hidden.
        View again = row(10, R.id.tv_footer_again);
        assertTrue(again.isShown());
        assertFalse(activity.findViewById(R.id.loading_failed).isShown());

        server.setMaintenance(null);
        again.performClick();
        // Ids 102 and 101 plus the footer make 13 items, and a page of two, under five, turns the
        // footer into "no more".
        ForumTestSupport.waitUntil(() -> adapter.getItemCount() == 13);
        assertEquals(102, adapter.getItem(10).getId());
        assertEquals(101, adapter.getItem(11).getId());
        assertTrue(row(12, R.id.tv_footer_nomore).isShown());
    }

    // A first page with ret != 0 or a failed request shows the failed view; its retry loads.
    @Test
    public void firstPageFailureShowsFailedViewWithRetry() throws Exception {
        // Set before start, so the very first page fails.
        server.setMaintenance("服务器维护中");
        start(null);
        View failed = activity.findViewById(R.id.loading_failed);
        ForumTestSupport.waitUntil(failed::isShown);
        assertEquals("服务器维护中", ShadowToast.getTextOfLatestToast());

        server.setMaintenance(null);
        // A post with a text id, which the test expects to end in the failed view again.
        loadPosts("[{\"id\":\"x\"}]");
        failed.performClick();
        // The retry shows the progress view at once, before any answer arrives.
        assertTrue(activity.findViewById(R.id.loading_progress).isShown());
        ForumTestSupport.waitUntil(failed::isShown);
        // Only the footer remains.
        assertEquals(1, adapter.getItemCount());

        // Reloads the default data file into the same server, so the next retry gets ten posts.
        server = ForumTestSupport.startServer();
        failed.performClick();
        ForumTestSupport.waitUntil(() -> adapter.getItemCount() == 11);
        assertFalse(failed.isShown());
    }

    // An empty first page shows the empty view.
    @Test
    public void emptyFirstPageShowsEmptyView() throws Exception {
        loadPosts("[]");
        start(null);
        View empty = activity.findViewById(R.id.loading_empty);
        // Waits until the progress view is hidden, since the empty view replaces it once the
        // answer is handled.
        ForumTestSupport.waitUntil(() -> !activity.findViewById(R.id.loading_progress).isShown());
        assertTrue(empty.isShown());
        // An empty page has fewer than five items, so the footer says "no more".
        assertTrue(row(0, R.id.tv_footer_nomore).isShown());
    }

    // The user's unsent posts at the head, newest first; upload events; deleting a failed row.
    @Test
    public void unsentPostsAtHeadFollowUploadEvents() {
        // Signed in as user 1, so only that user's two unsent posts are listed; the one stored for
        // user 2 is left out.
        ForumTestSupport.signIn(1);
        Pai_PublishEntity older = saveUnsent("1", "older", null);
        saveUnsent("1", "newer", "/sdcard/video/clip.mp4");
        saveUnsent("2", "someone else", null);
        // Two unsent posts and ten fetched make 12 posts, plus the footer.
        startAndLoad(afterPublish(), 12);
        assertEquals("newer", adapter.getItem(0).getContent());
        // The newest unsent post is the one at the sending index, so it is in state 1.
        assertEquals(1, adapter.getItem(0).getState());
        // The video post's first attachment is a cover path taken from the video path, clip.mp4
        // giving clip.jpg.
        assertEquals("/sdcard/video/clip.jpg", adapter.getItem(0).getAttaches().get(0).getUrl());
        // A row that is still sending shows no video view.
        assertNull(row(0, R.id.videoView));
        assertEquals("发送中…", ((TextView) row(0, R.id.tv_state)).getText().toString());
        // Delete is offered only after sending has failed.
        assertFalse(row(0, R.id.btn_delete).isShown());
        assertEquals("older", adapter.getItem(1).getContent());
        assertEquals(2, adapter.getItem(1).getState());
        assertEquals("发送失败", ((TextView) row(1, R.id.tv_state)).getText().toString());
        assertEquals(112, adapter.getItem(2).getId());

        // The 0 matches the sending index given in the intent, so this row switches to failed.
        MyApplication.getBus().post(new UploadPaiFailedEvent(0));
        assertEquals(2, adapter.getItem(0).getState());
        assertTrue(row(0, R.id.btn_delete).isShown());

        // Success gives the row its server id and share URL and state 0, and removes its record
        // from the database: three stored become two.
        MyApplication.getBus().post(new UploadPaiSuccessEvent(0, 500, "share.png", "http://share/500"));
        assertEquals(0, adapter.getItem(0).getState());
        assertEquals(500, adapter.getItem(0).getId());
        assertEquals("http://share/500", adapter.getItem(0).getShare_url());
        assertFalse(row(0, R.id.tv_state).isShown());
        assertEquals(2, storedCount());

        // Deleting the failed row takes it out of the list and its record out of the database,
        // leaving only user 2's.
        row(1, R.id.btn_delete).performClick();
        idle();
        // Eleven posts plus the footer.
        assertEquals(12, adapter.getItemCount());
        assertEquals(112, adapter.getItem(1).getId());
        assertEquals(1, storedCount());
        assertTrue(new Select().from(Pai_PublishEntity.class).where("Id = ?", older.getId()).execute().isEmpty());
    }

    // Pull to refresh reloads every stored unsent post as failed, and the first page.
    @Test
    public void pullToRefreshReloadsUnsentPostsAsFailedAndFirstPage() {
        ForumTestSupport.signIn(1);
        saveUnsent("1", "first", null);
        // One unsent post and ten fetched.
        startAndLoad(afterPublish(), 11);
        assertEquals(1, adapter.getItem(0).getState());
        // Stored after the first load, so it appears only after the refresh.
        saveUnsent("1", "second", null);
        // Deleting 112 leaves 111 right after the unsent row.
        MyApplication.getBus().post(new PaiDeleteEvent(112));
        assertEquals(111, adapter.getItem(1).getId());

        // The refresh reads both unsent posts back, newest first and both failed, and fetches the
        // first page again with 112 back: 2 + 10 + footer = 13.
        refresh();
        assertEquals(13, adapter.getItemCount());
        assertEquals("second", adapter.getItem(0).getContent());
        assertEquals("first", adapter.getItem(1).getContent());
        assertEquals(2, adapter.getItem(0).getState());
        assertEquals(2, adapter.getItem(1).getState());
        assertEquals(112, adapter.getItem(2).getId());
    }

    // A screen reused after a publish reads the new intent's flag and sending index.
    @Test
    public void newIntentAfterPublishShowsTheSendingPost() {
        ForumTestSupport.signIn(1);
        saveUnsent("1", "first", null);
        // Without the publish flag, the stored post shows as failed.
        startAndLoad(null, 11);
        assertEquals(2, adapter.getItem(0).getState());
        saveUnsent("1", "second", null);
        // newIntent reaches the same activity, which may build a new adapter, so it is looked up
        // again.
        controller.newIntent(afterPublish());
        adapter = (ForumSquareAdapter) activity.recyclerView.getAdapter();
        ForumTestSupport.waitUntil(() -> adapter.getItemCount() == 13);
        assertEquals("second", adapter.getItem(0).getContent());
        // The newest post takes sending index 0 and is in state 1, while the older one stays
        // failed.
        assertEquals(1, adapter.getItem(0).getState());
        assertEquals(2, adapter.getItem(1).getState());
    }

    // Events from other screens change the row with that id.
    @Test
    public void eventsChangeTheMatchingRow() {
        startAndLoad(null, 10);
        // A second like for the same id changes nothing: is_liked is 1 and the count shows 3, one
        // more than the 2 left after the unlike.
        MyApplication.getBus().post(new PaiUpdateEvent(112, PaiUpdateEvent.TYPE_LIKE));
        MyApplication.getBus().post(new PaiUpdateEvent(112, PaiUpdateEvent.TYPE_LIKE));
        assertEquals(1, adapter.getItem(0).getIs_liked());
        assertEquals("3", ((TextView) row(0, R.id.tv_like_num)).getText().toString());
        MyApplication.getBus().post(new PaiUpdateEvent(112, PaiUpdateEvent.TYPE_UNLIKE));
        assertEquals(0, adapter.getItem(0).getIs_liked());
        assertEquals(2, adapter.getItem(0).getLike_num());
        // Reply add and delete change only the reply count of their own rows.
        MyApplication.getBus().post(new PaiUpdateEvent(111, PaiUpdateEvent.TYPE_REPLY_ADD));
        MyApplication.getBus().post(new PaiUpdateEvent(110, PaiUpdateEvent.TYPE_REPLY_DELETE));
        assertEquals("2评论", ((TextView) row(1, R.id.tv_reply_num)).getText().toString());
        assertEquals(1, adapter.getItem(2).getReply_num());

        // Edits the item in place; PaiRefreshEvent only rebinds the row, which then shows the new
        // content.
        adapter.getItem(1).setContent("改过的内容");
        MyApplication.getBus().post(new PaiRefreshEvent(111));
        assertEquals("改过的内容", ((TextView) row(1, R.id.tv_content)).getText().toString());

        // Removes row 111, so 110 moves up and nine posts plus the footer remain.
        MyApplication.getBus().post(new PaiDeleteEvent(111));
        idle();
        assertEquals(10, adapter.getItemCount());
        assertEquals(110, adapter.getItem(1).getId());
    }

    // The publish button and its long press.
    @Test
    public void publishButtonOpensLoginDialogRecorderOrPublisher() {
        startAndLoad(null, 10);
        Application app = RuntimeEnvironment.getApplication();
        // Signed out, a tap opens the login screen.
        activity.rl_pai.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ForumTestSupport.signIn(1);
        // A long press goes straight to text publishing with the photo picker flag false.
        activity.rl_pai.performLongClick();
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaiPublishActivity.class.getName(), text.getComponent().getClassName());
        assertTrue(text.getBooleanExtra("long_click_publish_text", false));
        assertFalse(text.getBooleanExtra("need_start_photo_select_activity", true));

        activity.rl_pai.performClick();
        // The second choice opens the publisher and the dialog closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_publish_type_second).performClick();
        assertEquals(PaiPublishActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the permissions denied, the first choice asks for all three in one request.
        shadowOf(app).denyPermissions(PERMISSIONS);
        activity.rl_pai.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_publish_type_first).performClick();
        assertEquals(Arrays.asList(PERMISSIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Robolectric records the permission request as a started activity, so it is taken off
        // before the later checks.
        shadowOf(activity).getNextStartedActivity(); // the system's permission request
        int denied = PackageManager.PERMISSION_DENIED;
        int granted = PackageManager.PERMISSION_GRANTED;
        // One denied result shows the camera failure toast and starts nothing; only all three
        // granted open the recorder.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{granted, denied, granted});
        assertEquals(app.getString(R.string.camera_author_failure), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{granted, granted, granted});
        assertEquals(RecordVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // A pending video task makes the first choice open the temp video screen instead of the
        // recorder.
        VideoTaskManager.getTasks().add("unfinished video");
        activity.rl_pai.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_publish_type_first).performClick();
        assertEquals(TempVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // The video nearest the screen centre plays, the other visible ones pause; onPause
    // pauses all.
    @Test
    public void videoNearestCentrePlaysAndAllPauseOnPause() throws Exception {
        loadVideoPosts();
        startAndLoad(null, 3);
        ListTextureVideoView first = (ListTextureVideoView) row(0, R.id.videoView);
        // Child 1 is the second row while the list is scrolled to the top.
        ListTextureVideoView second = (ListTextureVideoView) activity.recyclerView.getChildAt(1)
                .findViewById(R.id.videoView);
        assertTrue(adapter.getVideoViews().containsAll(Arrays.asList(first, second)));

        // Started by hand so the test can see it stop when another row is nearest the centre.
        first.start();
        // One row height plus 40 px brings the second row nearest the centre.
        activity.recyclerView.smoothScrollBy(0, first.getHeight() + 40);
        idle();
        assertTrue(second.isPlaying());
        assertFalse(first.isPlaying());

        // Pausing the activity pauses every tracked video, and resuming plays the centre one
        // again.
        controller.pause();
        for (ListTextureVideoView video : adapter.getVideoViews()) {
            assertFalse(video.isPlaying());
        }
        controller.resume();
        assertTrue(second.isPlaying());
    }

    // A page's answer starts only the video nearest the centre, and none with autoplay off.
    @Test
    public void pageAnswerStartsOneVideoOrNoneWithAutoplayOff() throws Exception {
        loadVideoPosts();
        int[] players = {0};
        // Counts the MediaPlayer objects created, which shows how many videos were started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        for (boolean autoplay : new boolean[]{true, false}) {
            // The activity reads autoplay from the settings preferences under auto_play_video.
            RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                    .putBoolean("auto_play_video", autoplay).commit();
            players[0] = 0;
            startAndLoad(null, 3);
            row(0, R.id.videoView);
            // Two of the three rows are laid out, so two video views are tracked.
            assertEquals(2, adapter.getVideoViews().size());
            refresh();
            // With autoplay on, the refreshed page creates exactly one player, for the row nearest
            // the centre; with it off, none.
            assertEquals(autoplay ? 1 : 0, players[0]);
        }
    }
}
