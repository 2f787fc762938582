/*
 * Robolectric tests drive PaiDetailsAdapter inside a bare AppCompatActivity whose only content is
 * a RecyclerView, fed with one post read from the stub server's data file. setUp starts the stub
 * server and signs in user 1 before each test. open(id) builds the side, reward and replies
 * entities with Gson and attaches a fresh adapter; row() then idles the main looper and lays the
 * list out so that a holder exists for the requested position. The adapter's output is checked in
 * three places: messages caught by the handler, activities recorded by the shadow activity, and
 * toasts. The entity objects stay in fields so tests can assert that these same instances change
 * after taps and server replies.
 */
package com.ixvetec.forum.activity.Pai.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixvetec.forum.ForumTestSupport;
import com.ixvetec.forum.MyApplication;
import com.ixvetec.forum.R;
import com.ixvetec.forum.activity.Chat.ChatActivity;
import com.ixvetec.forum.activity.LoginActivity;
import com.ixvetec.forum.activity.ReportActivity;
import com.ixvetec.forum.entity.pai.PaiDetailsEntity.DataEntity.RepliesEntity;
import com.ixvetec.forum.entity.pai.PaiDetailsEntity.DataEntity.RewardEntity;
import com.ixvetec.forum.entity.pai.PaiDetailsEntity.DataEntity.SideEntity;
import com.ixvetec.forum.event.pai.ReplyDeletedEvent;
import com.ixvetec.forum.stubserver.ForumServer;
import com.ixvetec.forum.wedgit.listVideo.widget.ListTextureVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaiDetailsAdapterTest {

    /**
     * Counts each ReplyDeletedEvent the application bus delivers, so the delete test can assert
     * exactly one event.
     */
    public static class DeletedListener {
        int count;

        public void onEvent(ReplyDeletedEvent event) {
            count++;
        }
    }

    /**
     * Holds copies because Android recycles a Message once handleMessage returns, which would
     * otherwise clear its what, data and obj.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Bound to the main looper, so a message is only recorded once a test idles that looper or
     * advances its clock.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };
    private ForumServer server;
    private AppCompatActivity activity;
    private RecyclerView recycler;
    private PaiDetailsAdapter adapter;
    private SideEntity side;
    private RewardEntity reward;
    private List<RepliesEntity> replies;

    @Before
    public void setUp() {
        // Each test starts from a fresh stub server with user 1 signed in; the inline comments
        // below depend on user 1 owning post 110 and reply 1008.
        server = ForumTestSupport.startServer();
        ForumTestSupport.signIn(1);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        // Without an item animator, rows changed by a data update are rebound in place, with no
        // animation pending when a test reads them.
        recycler.setItemAnimator(null);
        // The 20000-pixel height lets every row of the longest post be laid out at once; with a
        // shorter list, off-screen positions would have no holder and row() would throw
        // NullPointerException.
        activity.setContentView(recycler, new ViewGroup.LayoutParams(-1, 20000));
    }

    /** Shows post id of the data file, as the details screen would. */
    private void open(int id) throws Exception {
        // Scans every post and keeps the last one with a matching id; an id missing from the file
        // leaves post null, and the post.get call below then throws NullPointerException.
        Gson gson = new Gson();
        JsonObject post = null;
        try (Reader in = new FileReader("stubs/server/forum-data.json")) {
            for (JsonElement e : gson.fromJson(in, JsonObject.class).getAsJsonArray("posts")) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) post = e.getAsJsonObject();
            }
        }
        // The whole post object maps onto SideEntity, while the reward and replies come from its
        // nested fields.
        side = gson.fromJson(post, SideEntity.class);
        reward = gson.fromJson(post.get("reward"), RewardEntity.class);
        replies = gson.fromJson(post.get("replies"), new TypeToken<List<RepliesEntity>>() {
        }.getType());
        // Each call builds a new adapter over new entities, so a test can open several posts in
        // turn, and later assertions see only the latest one.
        adapter = new PaiDetailsAdapter(activity, activity.getSupportFragmentManager(), reward,
                side, replies, handler);
        recycler.setAdapter(adapter);
    }

    private View row(int position) {
        // Idling first runs posted work such as data-change notifications, so the layout reflects
        // the adapter's current data.
        shadowOf(Looper.getMainLooper()).idle();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        // Returns the bound row for that adapter position; a position that was not laid out gives
        // a null holder and a NullPointerException.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int position, int id) {
        return (T) row(position).findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) view(position, id)).getText().toString();
    }

    private boolean shown(int position, int id) {
        return view(position, id).getVisibility() == View.VISIBLE;
    }

    /**
     * As the tests below use them, the view types are 0 for the head, 4 for the reward block, 3
     * for the likes row, 1 for each reply and 2 for the footer.
     */
    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) types.add(adapter.getItemViewType(i));
        return types;
    }

    /**
     * Returns the first recorded message with that what, or null; the list is not cleared within a
     * test, so an earlier message also satisfies a later check.
     */
    private Message message(int what) {
        for (Message m : messages) if (m.what == what) return m;
        return null;
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void waitToast(String text) {
        // Server errors arrive asynchronously, so the test polls the latest toast instead of
        // reading it once.
        ForumTestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rowsFollowRewardBlockLikesAndReplies() throws Exception {
        open(112);
        // Post 112 has a head row, a reward block, a likes row, four replies and the footer.
        assertEquals(Arrays.asList(0, 4, 3, 1, 1, 1, 1, 2), types());
        assertEquals("阿花", text(0, R.id.tv_name));
        assertEquals("336阅读", text(0, R.id.tv_read_num));
        assertTrue(shown(0, R.id.imv_vip) && shown(0, R.id.rl_video_root) && shown(0, R.id.btn_follow_user));
        assertFalse(shown(0, R.id.autosudoku_ll));
        assertEquals("1人打赏", text(1, R.id.tv_reward_info));
        assertFalse(shown(1, R.id.tv_des));
        assertTrue(shown(1, R.id.sdv_reward_0));
        assertFalse(shown(1, R.id.sdv_reward_1));

        open(110); // own post, reward block without rewarders, no likes
        assertEquals(Arrays.asList(0, 4, 1, 1, 2), types());
        assertFalse(shown(0, R.id.btn_follow_user));
        // With no likes row, the replies start at position 2, and the reward block shows its
        // prompt instead of the rewarder count.
        assertEquals("打赏我吧", text(1, R.id.tv_des));
        assertTrue(shown(1, R.id.imv_money_no_reward));
        assertFalse(shown(1, R.id.tv_reward_info));

        open(108);
        // Post 108 has no reward block, so its likes row sits at position 1.
        assertEquals(Arrays.asList(0, 3, 1, 2), types());
        assertTrue(shown(0, R.id.autosudoku_ll));
        assertEquals(2, ((LinearLayout) ((ViewGroup) view(0, R.id.autosudoku_ll)).getChildAt(0)).getChildCount());
        open(107);
        // Post 107 has neither a reward block, likes nor replies: only the head and the footer.
        assertEquals(Arrays.asList(0, 2), types());
    }

    @Test
    public void likeRowAndToggleZan() throws Exception {
        open(112);
        CharSequence like = ((TextView) view(2, R.id.tv_like)).getText();
        assertEquals("icon 2  小明、 老王", like.toString());
        ForegroundColorSpan grey = ((Spanned) like).getSpans(0, like.length(), ForegroundColorSpan.class)[0];
        // The grey span covers characters 5 to 7 of "icon 2  小明、 老王", that is the count "2" and
        // the space after it.
        assertEquals(5, ((Spanned) like).getSpanStart(grey));
        assertEquals(7, ((Spanned) like).getSpanEnd(grey));

        open(108);
        final List<String> calls = new ArrayList<>();
        adapter.setZanListener(new PaiDetailsAdapter.ZanCallback() {
            public void onZanStart() {
                calls.add("start");
            }

            public void onZanRevert(int isZan) {
                calls.add("revert" + isZan);
            }

            public void onZanEnd() {
                calls.add("end");
            }

            public void onZanUpdate(int isZan) {
                calls.add("update" + isZan);
            }
        });
        // The first argument acts as the current like state: 0 here yields update1, and 1 below
        // yields update0.
        adapter.toggleZan(0, "108", 0, null);
        ForumTestSupport.waitUntil(() -> calls.contains("end"));
        assertEquals(Arrays.asList("start", "update1", "end"), calls);
        // The like count goes from 1 to 2, and the viewer, user 1, is put first in the likes list.
        assertEquals(2, side.getLike_num());
        assertEquals(1, side.getLikes().get(0).getUser_id());
        assertEquals("icon 2  小明、 老王", text(1, R.id.tv_like));
        // Message 2048 is checked only after advancing the main looper clock by one second, so it
        // may be posted with a delay up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(message(2048) != null);

        calls.clear();
        adapter.toggleZan(1, "108", 0, null);
        ForumTestSupport.waitUntil(() -> calls.contains("end"));
        // Index 1 is the callback that follows "start".
        assertEquals("update0", calls.get(1));
        assertEquals(1, side.getLike_num());
        assertEquals(0, side.getIs_liked());
        assertEquals("icon 1  老王", text(1, R.id.tv_like));

        // The stub server now fails requests with this text; the adapter toasts it and reverts,
        // and the like count stays at 1.
        server.setMaintenance("系统维护中");
        calls.clear();
        adapter.toggleZan(0, "108", 0, null);
        waitToast("系统维护中");
        ForumTestSupport.waitUntil(() -> calls.contains("end"));
        assertTrue(calls.contains("revert0"));
        assertEquals(1, side.getLike_num());
    }

    @Test
    public void replyRowsAndTap() throws Exception {
        open(112);
        CharSequence content = ((TextView) view(5, R.id.tv_content)).getText();
        assertEquals("回复老王:哈哈谢谢", content.toString());
        ForegroundColorSpan name = ((Spanned) content).getSpans(0, content.length(), ForegroundColorSpan.class)[0];
        // The name span covers characters 2 to 5 of "回复老王:哈哈谢谢", that is the two-character name
        // and the colon.
        assertEquals(2, ((Spanned) content).getSpanStart(name));
        assertEquals(5, ((Spanned) content).getSpanEnd(name));
        assertTrue(shown(5, R.id.tv_floor));
        assertEquals("好看！", text(3, R.id.tv_content));
        // The first reply shows neither a floor nor a reward mark, while the reply at position 6
        // carries the reward mark.
        assertFalse(shown(3, R.id.tv_floor) || shown(3, R.id.imv_have_reward));
        assertTrue(shown(6, R.id.imv_have_reward));

        // Tapping a reply posts message 2 with a Bundle whose keys are spelled as the adapter
        // writes them.
        view(3, R.id.ll_reply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle data = message(2).getData();
        assertEquals("老王", data.getString("user_name"));
        assertEquals(1001, data.getInt("replay_id"));
        assertEquals(3, data.getInt("to_replay_id"));

        // Once signed out, the same kind of tap opens LoginActivity instead of posting a message.
        ForumTestSupport.signOut();
        view(4, R.id.tv_content).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void footerStatesAndClicks() throws Exception {
        open(107);
        int[] views = {R.id.pro_footer, R.id.tv_footer_nomore, R.id.tv_footer_again,
                R.id.tv_footer_load_all, R.id.rl_pai_reply_empty};
        // Footer states 1 to 5 each show exactly one view, matched by order in the views array;
        // for example, state 3 shows only tv_footer_again.
        for (int state = 1; state <= 5; state++) {
            adapter.setFooterState(state);
            for (int i = 0; i < views.length; i++) assertEquals(i == state - 1, shown(1, views[i]));
        }
        assertEquals("没有更多回复", text(1, R.id.tv_footer_nomore));
        // The three clicks together must post messages 2052, 1 and 17; which click sends which is
        // not asserted.
        view(1, R.id.icon_pai_reply_empty).performClick();
        view(1, R.id.tv_footer_again).performClick();
        // State 4 is set again so the load-all view is the visible one when it is tapped.
        adapter.setFooterState(4);
        view(1, R.id.tv_footer_load_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(message(2052) != null && message(1) != null && message(17) != null);
    }

    @Test
    public void followAuthorThenChat() throws Exception {
        open(112);
        // The first tap follows the author asynchronously; a second tap on an author already
        // followed opens ChatActivity with the author's id as a string.
        view(0, R.id.btn_follow_user).performClick();
        ForumTestSupport.waitUntil(() -> side.getIs_followed() == 1);
        view(0, R.id.btn_follow_user).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("uid"));

        open(108);
        // A failed follow toasts the server's text and leaves is_followed at 0.
        server.setMaintenance("系统维护中");
        view(0, R.id.btn_follow_user).performClick();
        waitToast("系统维护中");
        assertEquals(0, side.getIs_followed());
        ForumTestSupport.signOut();
        view(0, R.id.btn_follow_user).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void longPressCopiesReportsOrDeletes() throws Exception {
        open(112);
        // Long-pressing a reply opens a dialog; copying puts that reply's text on the clipboard.
        view(3, R.id.ll_reply).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_copy).performClick();
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("好看！", cmb.getPrimaryClip().getItemAt(0).getText().toString());
        view(3, R.id.ll_reply).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).performClick();
        Intent report = nextStarted();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report carries the reply's author and id, the same 3 and 1001 seen in
        // replyRowsAndTap.
        assertEquals(3, report.getIntExtra("user_id", 0));
        assertEquals(1001, report.getIntExtra("extend_id", 0));

        DeletedListener listener = new DeletedListener();
        MyApplication.getBus().register(listener);
        open(108); // the only reply, 1008, is user 1's own
        view(2, R.id.tv_content).performLongClick();
        // For the viewer's own reply, the report button is relabelled and deletes the reply
        // instead.
        TextView delete = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_report);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        // The deletion empties the shared replies list, closes the dialog, posts one event and
        // moves the footer to state 5, whose empty view now sits at position 2 after the head and
        // likes rows.
        ForumTestSupport.waitUntil(() -> replies.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, listener.count);
        assertEquals(5, adapter.getFooterState());
        assertTrue(shown(2, R.id.rl_pai_reply_empty));
        // Unregistering keeps the listener from counting events in later tests.
        MyApplication.getBus().unregister(listener);
    }

    private DialogFragment fragment(String tag) {
        // Idling commits pending fragment transactions, so a dismissed dialog is gone and a newly
        // shown one can be found; a tag that is not showing gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Index 1 is the 5-gold step, and index 0 the step used for the second reward.
     */
    private void tapStep(int index) {
        ((ViewGroup) fragment("reward").getView().findViewById(R.id.ll_reward_steps)).getChildAt(index).performClick();
    }

    @Test
    public void rewardAddsReplyRewarderOnceAndGold() throws Exception {
        open(112);
        view(1, R.id.imv_reward).performClick();
        View dialog = fragment("reward").getView();
        assertEquals("阿花", ((TextView) dialog.findViewById(R.id.tv_reward_name)).getText().toString());
        assertEquals("5金币", ((TextView) ((ViewGroup) dialog.findViewById(R.id.ll_reward_steps)).getChildAt(1)).getText().toString());
        tapStep(1);
        // The reward adds a reply from user 1 marked as a reward; rewarders go from 1 to 2, and
        // the gold total reaches 10 after adding 5.
        ForumTestSupport.waitUntil(() -> replies.size() == 5);
        RepliesEntity added = replies.get(4);
        assertTrue(added.getUser_id() == 1 && added.getIs_reward() == 1);
        assertEquals(2, reward.getUser_list().size());
        assertEquals(10f, reward.getGold_total_num(), 0.001);
        assertEquals("2人打赏", text(1, R.id.tv_reward_info));
        assertTrue(shown(1, R.id.sdv_reward_1));
        // A successful reward closes the dialog, and after 50 ms messages 2050 and 2051 are
        // posted, the second carrying the reward button as obj.
        assertNull(fragment("reward"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(message(2050) != null && message(2051).obj == view(1, R.id.imv_reward));

        view(1, R.id.imv_reward).performClick();
        tapStep(0);
        // A second reward from the same user adds 1 gold, giving 10 + 1 = 11, but leaves the
        // rewarder count at 2.
        ForumTestSupport.waitUntil(() -> replies.size() == 6);
        assertEquals(2, reward.getRewarder_total_num());
        assertEquals(11f, reward.getGold_total_num(), 0.001);

        // Tapping the rewarder area opens the rewardList dialog, which fills in asynchronously.
        view(1, R.id.ll_rewrad_container).performClick();
        final ViewGroup list = fragment("rewardList").getView().findViewById(R.id.ll_reward_list);
        ForumTestSupport.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("小明", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        // For a user without gold, the reward fails with a toast and no reply is added, so the
        // count stays at 6.
        ForumTestSupport.signIn(4); // no gold
        fragment("rewardList").dismiss();
        view(1, R.id.imv_reward).performClick();
        tapStep(0);
        waitToast("金币不足");
        assertEquals(6, replies.size());
        // For the author, tapping reward toasts at once and no dialog opens.
        ForumTestSupport.signIn(2); // the author
        fragment("reward").dismiss();
        view(1, R.id.imv_reward).performClick();
        assertEquals("不能给自己打赏哦", ShadowToast.getTextOfLatestToast());
        assertNull(fragment("reward"));
    }

    @Test
    public void headVideoDownloadsPlaysAndRecyclingCancels() throws Exception {
        // Writes a 200000-byte zero file as v1.mp4 in the test files directory; the later
        // assertion checks that the cached copy has the same length.
        byte[] bytes = new byte[200000];
        Files.write(new File(ForumTestSupport.filesDir(), "v1.mp4").toPath(), bytes);
        // Every media source reports a 1000 ms duration with no preparation delay, so playback can
        // start without a real decoder.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the head video download and play without a tap.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        open(112);
        final ListTextureVideoView video = view(0, R.id.videoView);
        // Playback leaves the cover, play button and progress view hidden, with the file copied
        // into the cache directory.
        ForumTestSupport.waitUntil(() -> adapter.getPlayingVideos().contains(video));
        assertTrue(video.isPlaying());
        assertFalse(shown(0, R.id.sdv_cover) || shown(0, R.id.imv_play) || shown(0, R.id.circleProgressView));
        assertEquals(bytes.length, new File(activity.getCacheDir(), "v1.mp4").length());

        shadowOf(cm).setActiveNetworkInfo(null); // no wifi: the play button waits for a tap
        open(112);
        final ListTextureVideoView other = view(0, R.id.videoView);
        assertTrue(shown(0, R.id.imv_play) && adapter.getPlayingVideos().isEmpty());
        View play = view(0, R.id.imv_play);
        View progress = view(0, R.id.circleProgressView);
        // Detaching the adapter recycles the row while the download is still running.
        play.performClick(); // starts the download; recycled before it can answer
        assertEquals(View.VISIBLE, progress.getVisibility());
        recycler.setAdapter(null);
        // The real-time sleep lets the download thread finish, and idling then delivers its
        // result, which must neither start playback nor hide the play button again.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(other.isPlaying() || adapter.getPlayingVideos().contains(other));
        assertEquals(View.VISIBLE, play.getVisibility());
    }
}
