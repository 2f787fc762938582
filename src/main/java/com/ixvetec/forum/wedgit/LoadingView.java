package com.ixvetec.forum.wedgit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvetec.forum.R;

/**
 * Covers the content while a screen loads: a progress, a failed view (tap to retry) or an empty
 * view. The boolean of the show calls says whether it hides the content with an opaque background.
 */
public class LoadingView extends FrameLayout {

    private View progress;
    private View failed;
    private View empty;

    public LoadingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        progress = findViewById(R.id.loading_progress);
        failed = findViewById(R.id.loading_failed);
        empty = findViewById(R.id.loading_empty);
        // A clickable cover takes touches, so they never reach the content beneath it.
        setClickable(true);
        // Hidden until one of the show calls.
        setVisibility(GONE);
    }

    /**
     * Exactly one child stays visible. A white background hides the content; a transparent one
     * leaves it visible under the indicator.
     */
    private void show(View shown, boolean cover) {
        setBackgroundColor(cover ? Color.WHITE : Color.TRANSPARENT);
        progress.setVisibility(shown == progress ? VISIBLE : GONE);
        failed.setVisibility(shown == failed ? VISIBLE : GONE);
        empty.setVisibility(shown == empty ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    public void showLoading() {
        // Without an argument the content is covered.
        showLoading(true);
    }

    public void showLoading(boolean cover) {
        show(progress, cover);
    }

    public void showFailed(boolean cover) {
        show(failed, cover);
    }

    public void showEmpty(boolean cover) {
        show(empty, cover);
    }

    public void setOnFailedClickListener(OnClickListener listener) {
        failed.setOnClickListener(listener);
    }

    /**
     * Hides the whole cover, whichever child was showing.
     */
    public void dismissLoadingView() {
        setVisibility(GONE);
    }
}
