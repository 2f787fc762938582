package com.ixvetec.forum.util;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtil {

    /**
     * Returns a mutated wrapper of the drawable tinted with the colour; the original's other users
     * are not changed.
     */
    public static Drawable tint(Drawable drawable, int color) {
        // Without mutate, the tint would reach every drawable loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
