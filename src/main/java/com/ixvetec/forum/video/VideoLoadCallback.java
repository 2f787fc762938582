/*
 * An OkHttp Callback that downloads a video into the cache folder and then plays it. start shows
 * the progress view at 0 on the caller's thread, then enqueues the call; OkHttp calls onResponse
 * or onFailure on a background thread, so every view change is posted to mainHandler. onResponse
 * streams the body into a ".part" file, posting progress for each buffer when the length is known,
 * then renames the file to the URL's last path segment and posts playback. A bad HTTP status, a
 * stream error and a failed rename all go through onFailure.
 */
package com.ixvetec.forum.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvetec.forum.util.UrlUtil;
import com.ixvetec.forum.wedgit.listVideo.widget.CircleProgressView;
import com.ixvetec.forum.wedgit.listVideo.widget.ListTextureVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Downloads a video into the cache folder, showing the progress, then plays it and adds the view
 * to the playing set. A cancelled call changes nothing; a failed one shows the play button again.
 */
public class VideoLoadCallback implements Callback {

    private Context context;
    private SimpleDraweeView cover;
    private ImageView playButton;
    private CircleProgressView progress;
    private ListTextureVideoView video;
    private Set<ListTextureVideoView> playingVideos;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoLoadCallback(Context context, SimpleDraweeView cover, ImageView playButton,
                             CircleProgressView progress, ListTextureVideoView video,
                             Set<ListTextureVideoView> playingVideos) {
        this.context = context;
        this.cover = cover;
        this.playButton = playButton;
        this.progress = progress;
        this.video = video;
        this.playingVideos = playingVideos;
    }

    /**
     * A protected hook run before the call is enqueued; subclasses can override it to change the
     * start state.
     */
    protected void onCallStart(Call call) {
        progress.setProgress(0);
        progress.setVisibility(View.VISIBLE);
    }

    public void start(Call call) {
        onCallStart(call);
        call.enqueue(this);
    }

    @Override
    public void onFailure(final Call call, IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                Toast.makeText(context, "视频加载失败", Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                // Marks the view with the tag "isNotLoading"; this class sets no other tag.
                video.setTag("isNotLoading");
            }
        });
    }

    @Override
    public void onResponse(final Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // Closes the unsuccessful response to free its connection before reporting the
            // failure.
            response.close();
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        String url = call.request().url().toString();
        // The cache file name is the URL's last path segment without query or fragment, for
        // example "a.mp4".
        final File file = new File(context.getCacheDir(), UrlUtil.getFileName(url));
        // Writing to a ".part" file first means a partial download never carries the final name.
        File part = new File(file.getPath() + ".part");
        // contentLength is -1 when the size is unknown; the check below then skips all progress
        // updates.
        long total = response.body().contentLength();
        long read = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                if (total > 0) {
                    // For example, 4096 bytes read of 16384 gives 25.0.
                    final float percent = read * 100f / total;
                    // One main-thread post for each buffer of up to 8192 bytes read.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setProgress(percent);
                        }
                    });
                }
            }
        } catch (IOException e) {
            // A read or write error goes here, including the IOException that follows a cancel
            // during the read; onFailure's isCanceled check then keeps that case silent.
            onFailure(call, e);
            return;
        }
        // File.renameTo reports failure by returning false, not by throwing.
        if (!part.renameTo(file)) {
            onFailure(call, new IOException("cannot save " + file));
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, because the call can be cancelled after the
                // download finished but before this runnable runs.
                if (call.isCanceled()) {
                    return;
                }
                video.setVideoPath(file.getAbsolutePath());
                video.start();
                // The set belongs to the caller and is changed in place; the view is added only
                // once playback has started.
                playingVideos.add(video);
                cover.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }
        });
    }
}
