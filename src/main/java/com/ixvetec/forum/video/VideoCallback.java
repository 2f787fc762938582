package com.ixvetec.forum.video;

import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvetec.forum.wedgit.listVideo.widget.CircleProgressView;
import com.ixvetec.forum.wedgit.listVideo.widget.ListTextureVideoView;

/**
 * Hides a video row's cover, play button and progress while the video plays, and shows the cover
 * and play button again when it ends or fails.
 */
public class VideoCallback implements ListTextureVideoView.MediaPlayerCallback {

    private SimpleDraweeView cover;
    private ImageView playButton;
    private CircleProgressView progress;

    public VideoCallback(SimpleDraweeView cover, ImageView playButton, CircleProgressView progress) {
        this.cover = cover;
        this.playButton = playButton;
        this.progress = progress;
    }

    @Override
    public void onPlayStart() {
        cover.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // The progress is hidden here, and onPlayEnd does not show it again.
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onPlayEnd() {
        // Only the cover and play button return; the progress stays hidden.
        cover.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }
}
