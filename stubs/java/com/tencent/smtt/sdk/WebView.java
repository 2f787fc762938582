// Stand-in for the Tencent X5 browser engine's com.tencent.smtt.sdk.WebView: the plain
// android.webkit.WebView with the two constructors MyWebview uses.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
