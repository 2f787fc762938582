/*
 * Extends the com.tencent.smtt.sdk WebView so that each scroll change reaches one optional
 * listener with the new and old offsets. Only constructors that take attributes exist, so it is
 * built from layout XML or with explicit attributes.
 */
package com.ixvetec.forum.wedgit;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class MyWebview extends WebView {

    private OnScrollChangedListener onScrollChangedCallback;

    public MyWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener runs after the superclass has handled the scroll; setting a listener again
        // replaces the old one, and null stops the calls.
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public OnScrollChangedListener getOnScrollChangedCallback() {
        return onScrollChangedCallback;
    }

    public void setOnScrollChangeListener(OnScrollChangedListener callback) {
        this.onScrollChangedCallback = callback;
    }

    public interface OnScrollChangedListener {
        void onScrolled(WebView webView, int l, int t, int oldl, int oldt);
    }
}
