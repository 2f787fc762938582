/*
 * Returns the display height in pixels from the context's display metrics.
 */
package com.ixvetec.forum.util;

import android.content.Context;

public class ScreenUtil {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
