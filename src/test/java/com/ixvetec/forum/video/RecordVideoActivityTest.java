package com.ixvetec.forum.video;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.ixvetec.forum.R;
import com.ixvetec.forum.activity.Pai.PaiPublishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {

    private ActivityController<RecordVideoActivity> controller;
    private RecordVideoActivity activity;
    private MovieRecorderView recorder;

    /** Opens the screen with both permissions and the camera's surface created. */
    private void open() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // the bar animation ends at once (running, it moves the paused clock on)
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(RecordVideoActivity.class).setup();
        activity = controller.get();
        recorder = (MovieRecorderView) activity.findViewById(R.id.movieRecorderView);
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(recorder)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(recorder.getHolder());
        }
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int action, float y) {
        activity.findViewById(R.id.button_shoot).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        idle(0);
    }

    private void assertPublished() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaiPublishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(recorder.getRecordFile().getPath(), next.getStringExtra("origin_path"));
        // stays, also hidden behind the publish screen, until that passes 111 back; then passes it on
        controller.pause().stop();
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(next, 111, null);
        assertEquals(111, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsMissingOnResume_toastAndFinish() {
        activity = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        assertEquals("\u89c6\u9891\u5f55\u5236\u548c\u5f55\u97f3\u6ca1\u6709\u6388\u6743", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void holdOverASecond_publishesTheRecording() {
        open();
        touch(MotionEvent.ACTION_DOWN, 50);
        assertNull("no touches before the 700 ms focus delay", recorder.getRecordFile());
        idle(700);
        touch(MotionEvent.ACTION_DOWN, 50);
        assertTrue(recorder.getRecordFile().exists());
        idle(2000);
        assertEquals(2, recorder.getTimeCount());
        touch(MotionEvent.ACTION_UP, 50);
        assertPublished();
    }

    @Test
    public void holdToTheMaximum_finishesByItself() {
        open();
        idle(700);
        touch(MotionEvent.ACTION_DOWN, 50);
        idle(recorder.getRecordMaxTime() * 1000);
        assertPublished();
    }

    @Test
    public void releaseWithinASecond_tooShortAndReset() {
        open();
        idle(700);
        touch(MotionEvent.ACTION_DOWN, 50);
        idle(500);
        touch(MotionEvent.ACTION_UP, 50);
        assertEquals("\u89c6\u9891\u5f55\u5236\u65f6\u95f4\u592a\u77ed", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.getRecordFile().exists());
        assertTrue(activity.findViewById(R.id.button_shoot).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void slideUpAndRelease_discardsTheFile() {
        open();
        idle(700);
        touch(MotionEvent.ACTION_DOWN, 300);
        idle(2000);
        touch(MotionEvent.ACTION_MOVE, 150);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_release_to_cancel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textView_up_to_cancel).getVisibility());
        touch(MotionEvent.ACTION_UP, 150);
        assertFalse(recorder.getRecordFile().exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cameraIconSwitches_titleBackReleasesAndFinishes() {
        open();
        ImageView icon = (ImageView) activity.findViewById(R.id.ic_camera);
        icon.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.mipmap.ic_camera_front, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.mipmap.ic_camera_back, shadowOf(icon.getDrawable()).getCreatedFromResId());

        idle(700);
        touch(MotionEvent.ACTION_DOWN, 50);
        idle(1000);
        activity.findViewById(R.id.tv_title_left).performClick();
        idle(3000);
        assertEquals(1, recorder.getTimeCount());
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_out_top, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
