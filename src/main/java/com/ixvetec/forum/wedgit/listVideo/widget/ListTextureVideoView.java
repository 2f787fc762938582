/*
 * Plays one video path on a TextureView through a MediaPlayer created only when it is first
 * needed. The prepared flag says the player can start, and playing records whether the caller
 * wants playback. Either the player or the surface may come first, and whichever arrives second
 * connects them. onPrepared starts playback only if playing is still set. release runs on a new
 * path, an error or a lost surface; it drops the player and clears both flags.
 */
package com.ixvetec.forum.wedgit.listVideo.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.ixvetec.forum.util.LogUtil;

/**
 * A video in a list row. start() opens the path with a MediaPlayer when needed and plays it once
 * prepared; the picture goes to the view's surface when it has one. isPlaying() is true from
 * start() until pause(), the end of the video or an error.
 */
public class ListTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface MediaPlayerCallback {
        void onPlayStart();

        void onPlayEnd();
    }

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String path;
    private boolean prepared = false;
    private boolean playing = false;
    private MediaPlayerCallback callback;

    public ListTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * A new path stops and releases the player of the previous one.
     */
    public void setVideoPath(String path) {
        // Setting the same path again keeps the current player and its position.
        if (path.equals(this.path)) {
            return;
        }
        release();
        this.path = path;
    }

    public void start() {
        // Set before any check, so a start made while the player is still preparing is carried out
        // by onPrepared.
        playing = true;
        if (path == null) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            // setDataSource can throw for a bad path; the catch sends that through onError, which
            // frees the player and reports the end.
            try {
                mediaPlayer.setDataSource(path);
                // If there is no surface yet, onSurfaceTextureAvailable attaches it later.
                if (surface != null) {
                    mediaPlayer.setSurface(surface);
                }
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                LogUtil.d("video open failed: " + e);
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        } else if (prepared) {
            onPrepared(mediaPlayer);
        }
    }

    public void pause() {
        playing = false;
        // Before preparation, clearing the flag is enough, because onPrepared then does not start.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Resets both flags, so the next start builds a new player from the path and prepares it.
     */
    private void release() {
        playing = false;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playing) {
            mp.start();
            if (callback != null) {
                callback.onPlayStart();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player and the prepared flag are kept, so a later start plays it again through
        // onPrepared.
        playing = false;
        if (callback != null) {
            callback.onPlayEnd();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        if (callback != null) {
            callback.onPlayEnd();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A player created before the surface existed gets it here.
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    /**
     * The surface is gone (e.g. the row left the screen): playing stops and the player is freed.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        release();
        surface.release();
        surface = null;
        // Returning true tells the TextureView that the texture may be released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
