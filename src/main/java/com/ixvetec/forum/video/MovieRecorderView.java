/*
 * A SurfaceView that shows a camera preview and records an MP4 clip of at most RECORD_MAX_TIME
 * seconds into the app's files/video folder. The surface callbacks own the camera: surfaceCreated
 * opens it through initCamera, and surfaceDestroyed releases the recorder and the camera. record
 * needs an open camera, because it unlocks the camera and hands it to MediaRecorder; stopRecord
 * locks it back. A main-thread Handler runs tick once a second, which reports progress and, at the
 * limit, stops the recording and calls the finish listener.
 */
package com.ixvetec.forum.video;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * 视频录制控件: 相机预览 + MediaRecorder, 录到 files/video/rec_<time>.mp4
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Counted in one-second ticks; tick stops the recording when timeCount reaches this value.
     */
    private static final int RECORD_MAX_TIME = 10;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File recordFile;
    /**
     * record sets this to 0, and each tick adds 1; it counts elapsed seconds.
     */
    private int timeCount;
    private boolean backCamera = true;
    private OnRecordFinishListener finishListener;
    private OnRecordProgressListener progressListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    //每秒一次, 到最长时间自动结束
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            timeCount++;
            if (progressListener != null) {
                // Integer percent, for example 3 ticks out of 10 gives 3 * 100 / 10 = 30.
                progressListener.onRecordProgress(timeCount, timeCount * 100 / RECORD_MAX_TIME);
            }
            // The finish listener is called only on this automatic stop, not when a caller calls
            // stopRecord.
            if (timeCount >= RECORD_MAX_TIME) {
                stopRecord();
                if (finishListener != null) {
                    finishListener.onRecordFinish();
                }
            } else {
                // Reposting itself keeps the once-a-second loop going until stopRecord removes the
                // pending tick.
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A failure is printed and swallowed, leaving camera null; a later record then fails
        // inside its try block and tears down.
        try {
            initCamera();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    /**
     * (重新)打开当前摄像头并开始预览
     */
    public void initCamera() throws IOException {
        // The old camera is released first, because Camera.open fails while the device is still
        // held, for example when switchCamera reopens it.
        freeCamera();
        camera = Camera.open(cameraId());
        // Rotates the sensor image 90 degrees so the preview appears upright in this portrait
        // view.
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(getHolder());
        camera.startPreview();
    }

    private int cameraId() {
        int facing = backCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // Falls back to camera 0 when no camera faces the wanted way.
        return 0;
    }

    public void record(OnRecordFinishListener listener) {
        finishListener = listener;
        timeCount = 0;
        try {
            // The result of mkdirs is ignored; if the folder cannot be made, the file calls below
            // throw and are caught.
            File dir = new File(getContext().getFilesDir(), "video");
            dir.mkdirs();
            recordFile = new File(dir, "rec_" + System.currentTimeMillis() + ".mp4");
            recordFile.createNewFile();
            mediaRecorder = new MediaRecorder();
            // The camera must be unlocked before MediaRecorder.setCamera can use it; stopRecord
            // calls camera.lock to take it back.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs sources, then output format, then size, bit rate and encoders,
            // then prepare and start; other orders throw IllegalStateException.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoSize(640, 480);
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Matches the preview's portrait rotation so that players show the clip upright: 90
            // degrees for the back camera and 270 for the front.
            mediaRecorder.setOrientationHint(backCamera ? 90 : 270);
            mediaRecorder.setPreviewDisplay(getHolder().getSurface());
            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The first tick comes one second after the start, so timeCount 1 means one second
            // recorded.
            handler.postDelayed(tick, 1000);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Tears down whatever the setup created; a recorder that never started fails in stop,
            // which stopRecord catches before releasing it.
            stopRecord();
        }
    }

    public void stopRecord() {
        // The pending tick is removed first, so no progress callback or second stop follows.
        handler.removeCallbacks(tick);
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            //开始后立刻停止会失败, 文件不可用
            e.printStackTrace();
        }
        // The recorder is released even when stop threw, so a failed stop does not leave the
        // recorder held.
        mediaRecorder.release();
        mediaRecorder = null;
        if (camera != null) {
            // Locks the camera back to this view, which undoes the unlock made in record.
            camera.lock();
        }
    }

    public int getRecordMaxTime() {
        return RECORD_MAX_TIME;
    }

    public int getTimeCount() {
        return timeCount;
    }

    public File getRecordFile() {
        return recordFile;
    }

    /**
     * 对焦到控件上的一点; 竖屏预览, 传感器的x轴沿控件向下
     */
    public void focusOnPoint(float x, float y) {
        if (camera == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (params.getMaxNumFocusAreas() <= 0) {
            return;
        }
        // Camera focus areas use -1000 to 1000 on both axes, with the sensor x axis running down
        // the view; a touch at the view's centre gives cx = 0 and cy = 0, and a touch at its
        // top-left gives cx = -1000 and cy = 1000.
        int cx = (int) (y / getHeight() * 2000 - 1000);
        int cy = (int) (1000 - x / getWidth() * 2000);
        // A 200-unit square around the point, clamped at each edge so that it stays inside the
        // allowed range.
        Rect rect = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
        params.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        // Any running autofocus is cancelled before the new area is set; autoFocus(null) then
        // starts a fresh pass with no callback.
        camera.cancelAutoFocus();
        camera.setParameters(params);
        camera.autoFocus(null);
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    public boolean isBackCamera() {
        return backCamera;
    }

    public void switchCamera() {
        // The flag is flipped before initCamera so that cameraId picks the camera facing the other
        // way.
        backCamera = !backCamera;
        try {
            initCamera();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // The recorder is stopped before the camera is freed, because while recording the recorder
        // is using the camera.
        stopRecord();
        freeCamera();
    }

    private void freeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void setOnRecordProgressListener(OnRecordProgressListener listener) {
        progressListener = listener;
    }

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    public interface OnRecordProgressListener {
        void onRecordProgress(int timeCount, int percent);
    }
}
