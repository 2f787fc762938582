/*
 * Records a short video while the shoot button is held and hands the file to PaiPublishActivity.
 * initView sizes a 3:4 portrait preview and the controls below it, then, after 700 ms, focuses the
 * camera and only then installs ShootTouchListener. A press starts recording and clears
 * canPublish. Sliding up more than 100 px arms cancellation, and on release the clip is either
 * discarded through resetData or ended through message 101. Progress callbacks send message 100,
 * which starts a line that shrinks over the maximum recording time. Message 101 stops recording
 * and opens the publish screen, and onActivityResult relays that screen's result.
 */
package com.ixvetec.forum.video;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetec.forum.R;
import com.ixvetec.forum.activity.Pai.PaiPublishActivity;
import com.ixvetec.forum.util.LogUtil;
import com.ixvetec.forum.wedgit.LineView;

import java.io.IOException;

/**
 * 自定义视频录制界面
 * 头部(包含Content)---监听器(滑动监听)
 *   ---录制视频surfaceView(引用等比例MovieRecorderView)
 *   ---底部(包含时间轴线)
 */
public class RecordVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private MovieRecorderView recorderView;
    private Button shootButton;
    private RelativeLayout bottomRoot;

    //切换摄像头图标
    private ImageView cameraSwitchIcon;

    /**
     * Y of the ACTION_DOWN that began the current press; MOVE and UP compare against it to detect
     * an upward swipe.
     */
    private float downY;

    /**
     * False from the moment a press starts recording until the recording is stopped, published or
     * reset; while it is true, progress messages are ignored.
     */
    private boolean canPublish = true;
    //设置松开取消
    private boolean cancelRecording = false;

    private String content;
    private LineView lineBar;
    /**
     * Width of the line bar read on each pre-draw, used as the starting width of the shrinking
     * progress animation.
     */
    private int lineWidth;
    private Animator progressAnimator;
    private TextView upToCancelText;
    private TextView releaseToCancelText;
    private int progress = 0;
    private RelativeLayout holder;
    private ImageView eyeImage;
    private TextView biggerText;
    private int screenWidth;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, so recorder callbacks that send 100 or 101 have their view work done on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Returns when an animator has already started or when nothing is being
                    // recorded, so repeated progress ticks start the line only once per recording.
                    if (progressAnimator != null && progressAnimator.isStarted() || canPublish) {
                        return;
                    }
                    // ObjectAnimator calls LineView.setLayoutWidth from lineWidth down to 0 at a
                    // constant rate; if getRecordMaxTime() returns 10, the line empties in 10000
                    // ms.
                    progressAnimator = ObjectAnimator.ofInt(lineBar, "layoutWidth", lineWidth, 0);
                    progressAnimator.setDuration(recorderView.getRecordMaxTime() * 1000);
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    progressAnimator.start();
                    break;
                case 101:
                    // Set while the finger is more than 100 px above where it went down, so a
                    // finish message arriving in that state discards the clip instead of
                    // publishing it.
                    if (cancelRecording) {
                        resetData();
                        LogUtil.log("resetData record finish");
                        return;
                    }
                    if (progressAnimator != null) {
                        progressAnimator.cancel();
                        progressAnimator = null;
                        lineBar.setVisibility(View.GONE);
                    }
                    upToCancelText.setVisibility(View.GONE);
                    releaseToCancelText.setVisibility(View.GONE);
                    shootButton.setEnabled(false);
                    recorderView.stopRecord();
                    // canPublish is set true just before startPublish, so this path takes the
                    // branch that launches the publish screen.
                    canPublish = true;
                    startPublish(recorderView.getRecordFile().getPath());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        initView();
    }

    public void initView() {
        findViewById(R.id.tv_title_left).setOnClickListener(this);
        findViewById(R.id.ic_camera).setOnClickListener(this);
        cameraSwitchIcon = (ImageView) findViewById(R.id.ic_camera);
        recorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
        shootButton = (Button) findViewById(R.id.button_shoot);
        bottomRoot = (RelativeLayout) findViewById(R.id.rl_bottom_root);
        lineBar = (LineView) findViewById(R.id.line_bar);
        upToCancelText = (TextView) findViewById(R.id.textView_up_to_cancel);
        releaseToCancelText = (TextView) findViewById(R.id.textView_release_to_cancel);
        holder = (RelativeLayout) findViewById(R.id.rl_holder);
        eyeImage = (ImageView) findViewById(R.id.imv_eye);
        biggerText = (TextView) findViewById(R.id.tv_bigger);
        // getStringExtra yields null when the extra is absent; the catch substitutes an empty
        // string only if reading the intent throws.
        try {
            content = getIntent().getStringExtra("content");
        } catch (Exception e) {
            content = "";
        }
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        FrameLayout.LayoutParams recorderParams = (FrameLayout.LayoutParams) recorderView.getLayoutParams();
        // Preview height is four thirds of the screen width, multiplied before the integer
        // division; a 720 px wide screen gives 960 px.
        recorderParams.height = screenWidth * 4 / 3;
        recorderView.setLayoutParams(recorderParams);
        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomRoot.getLayoutParams();
        // Remaining height under the preview and a 44dp bar. At 1080 × 1920 and density 3, this is
        // 1920 − 1440 − 132 = 348 px.
        bottomParams.height = screenHeight - screenWidth * 4 / 3 - dip2px(this, 44);
        bottomRoot.setLayoutParams(bottomParams);
        Log.e("RecordVideoActivity", "mSurfaceViewWidth:" + screenWidth + "...mSurfaceViewHeight:" + recorderParams.height);
        Log.e("RecordVideoActivity", "rlBottomRoot_height:" + bottomParams.height);

        //延迟设置焦点,对焦成功以后才能拍摄
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        holder.setBackgroundColor(Color.TRANSPARENT);
                        recorderView.focusOnPoint(
                                eyeImage.getX() + eyeImage.getWidth() * 0.5f,
                                eyeImage.getY() + eyeImage.getHeight() * 0.5f
                        );
                        eyeImage.setVisibility(View.GONE);
                        shootButton.setOnTouchListener(new ShootTouchListener());
                    }
                }
                , 700);
        // Hides the hint after 3 s; a press hides it sooner.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        biggerText.setVisibility(View.GONE);
                    }
                }
                , 3000);
        // The listener is never removed and returns true so drawing goes on; lineWidth follows the
        // bar's measured width at each frame.
        lineBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                lineWidth = lineBar.getMeasuredWidth();
                Log.d("-----", "line_width:" + lineWidth);
                return true;
            }
        });
        // Stores the percentage and sends message 100 on each tick; the handler decides whether
        // the progress line still needs starting.
        recorderView.setOnRecordProgressListener(new MovieRecorderView.OnRecordProgressListener() {
                                                     @Override
                                                     public void onRecordProgress(int timeCount, int percent) {
                                                         progress = percent;
                                                         handler.sendEmptyMessage(100);
                                                     }
                                                 }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a permission revoked while in the background also closes the
        // screen.
        checkPermissions();
    }

    /**
     * 检查相机和录音权限,没有授权则关闭界面
     */
    private void checkPermissions() {
        // Closes the screen after a long toast when either the camera or the microphone permission
        // is missing; it does not request them.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "\u89c6\u9891\u5f55\u5236\u548c\u5f55\u97f3\u6ca1\u6709\u6388\u6743", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    //重置视频录制的状态
    private void resetData() {
        // Shared by swipe-cancel, too-short clips, cancelled gestures and message 101 while
        // cancellation is armed. It deletes any recorded file, stops the recorder, restores the
        // line to full screen width, cancels the animator, re-enables the button and hides both
        // prompts. It then reinitialises the camera so another press can record; an IOException
        // from initCamera is only printed.
        LogUtil.log("resetData");
        if (recorderView.getRecordFile() != null) {
            recorderView.getRecordFile().delete();
        }
        recorderView.stopRecord();
        canPublish = true;
        progress = 0;
        if (lineBar != null)
            lineBar.setLayoutWidth(screenWidth);
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        shootButton.setEnabled(true);
        upToCancelText.setVisibility(View.GONE);
        releaseToCancelText.setVisibility(View.GONE);
        try {
            recorderView.initCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Whenever the system saves state, the recorder is stopped and nothing counts as recording
        // any more.
        canPublish = true;
        recorderView.stopRecord();
    }

    long lastClickTime = 0;

    /**
     * Reports true when called within 1000 ms of the previous call. lastClickTime is updated on
     * every call, even ones returning true, so after a call at 5000 ms, calls at 5800 and 7000 ms
     * give true and then false, since 7000 − 5800 = 1200.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        //小于1秒钟不能点击
        if (timeD <= 1000) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                exitRecord();
                break;
            case R.id.ic_camera:
                // The icon is picked from the camera in use before switchCamera runs: while the
                // back camera is active, the front icon is set.
                if (recorderView.isBackCamera()) {
                    cameraSwitchIcon.setImageResource(R.mipmap.ic_camera_front);
                } else {
                    cameraSwitchIcon.setImageResource(R.mipmap.ic_camera_back);
                }
                recorderView.switchCamera();
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a 111 result from the publish screen on to this screen's caller. Any other result
        // from it also closes this screen.
        if (requestCode == 110) {
            if (resultCode == 111) {
                setResult(111);
            }
            finish();
        }
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; 10 dp at density 1.75 is 17.5 px,
     * which becomes 18.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (0.5f + dpValue * context.getResources().getDisplayMetrics().density);
    }

    private void startPublish(String filePath) {
        if (canPublish) {
            // Request code 110 is the one onActivityResult checks; the publish screen gets the
            // file path, the caption received as content, and false for
            // need_start_photo_select_activity.
            Intent intent = new Intent(this, PaiPublishActivity.class);
            intent.putExtra("origin_path", filePath);
            intent.putExtra("need_start_photo_select_activity", false);
            intent.putExtra("content", content);
            startActivityForResult(intent, 110);
        } else {
            // Finishes only when the publish screen was not launched; otherwise this screen stays
            // open so that the publish screen's result reaches onActivityResult.
            finish();
        }
    }

    //滑动监听
    class ShootTouchListener implements View.OnTouchListener {
        /**
         * Returns true for every event so the button keeps receiving the MOVE and UP events of the
         * same press.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // When a second finger lands, its coordinates, relative to the button, are offset by
            // the button's position and by screenWidth / 1.43 before focusOnPoint.
            if (motionEvent.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
                recorderView.focusOnPoint(
                        motionEvent.getX(1) + shootButton.getX(),
                        motionEvent.getY(1) + screenWidth / 1.43f + shootButton.getY()
                );
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                upToCancelText.setVisibility(View.VISIBLE);
                biggerText.setVisibility(View.GONE);
                // Clearing canPublish lets message 100 start the progress line; the finish
                // callback sends 101 if the recorder ends on its own.
                canPublish = false;
                downY = motionEvent.getY();
                recorderView.record(new MovieRecorderView.OnRecordFinishListener() {
                    @Override
                    public void onRecordFinish() {
                        handler.sendEmptyMessage(101);
                    }
                });
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                upToCancelText.setVisibility(View.GONE);
                releaseToCancelText.setVisibility(View.GONE);
                // Moving up more than 100 px cancels on release: a press at y 400 released at 280
                // has moved 120 px, and the clip is discarded if it is still recording.
                if (downY - motionEvent.getY() > 100) {
                    if (!canPublish) {
                        LogUtil.log("action up resetdata");
                        resetData();
                    }
                } else {
                    // 视频录制时间大于1s
                    if (recorderView.getTimeCount() > 1) {
                        // Clips longer than that are published through message 101; shorter ones
                        // get a centred toast and are discarded.
                        handler.sendEmptyMessage(101);
                    } else {
                        Toast toast = Toast.makeText(RecordVideoActivity.this, "\u89c6\u9891\u5f55\u5236\u65f6\u95f4\u592a\u77ed", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        LogUtil.log("action up resetdata \u5f55\u5236\u65f6\u95f4\u592a\u77ed");
                        resetData();
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // Uses the same 100 px test as on release; moving back below it disarms
                // cancellation and swaps the prompts back.
                if (downY - motionEvent.getY() > 100) {
                    cancelRecording = true;
                    if (upToCancelText.getVisibility() == View.VISIBLE) {
                        upToCancelText.setVisibility(View.GONE);
                        releaseToCancelText.setVisibility(View.VISIBLE);
                    }
                } else {
                    cancelRecording = false;
                    if (upToCancelText.getVisibility() == View.GONE) {
                        upToCancelText.setVisibility(View.VISIBLE);
                        releaseToCancelText.setVisibility(View.GONE);
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                LogUtil.log("action cancel resetdata");
                // A cancelled gesture, for example one taken over by a parent view, discards the
                // recording.
                resetData();
            }
            return true;
        }
    }

    //当点击返回键的时候调用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // After exitRecord the key event still goes to the superclass.
                exitRecord();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitRecord() {
        // The recorder is released before finishing, and the transition set right after finish()
        // replaces the exit animation with a slide out to the top.
        recorderView.release();
        finish();
        overridePendingTransition(0, R.anim.slide_out_top);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The screen does not survive being hidden; it is finished on every stop, except while the
        // publish screen it launched is open (the shoot button stays disabled until then).
        if (shootButton.isEnabled()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
