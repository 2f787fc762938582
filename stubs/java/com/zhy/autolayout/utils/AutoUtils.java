// Stand-in for AutoLayout's com.zhy.autolayout.utils.AutoUtils: scales a view's fixed sizes from the
// design width (manifest meta-data "design_width") to the screen width.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class AutoUtils {

    /**
     * Scales the fixed width/height, margins and padding of the view and its children; nothing
     * changes when the screen is as wide as the design.
     */
    public static void autoSize(View view) {
        Context context = view.getContext();
        int designWidth;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            designWidth = metaData == null ? 0 : metaData.getInt("design_width");
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (designWidth > 0 && designWidth != screenWidth) {
            scale(view, screenWidth / (float) designWidth);
        }
    }

    private static int scale(int size, float factor) {
        return size > 0 ? Math.round(size * factor) : size;
    }

    private static void scale(View view, float factor) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = scale(params.width, factor);
            params.height = scale(params.height, factor);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(scale(margins.leftMargin, factor), scale(margins.topMargin, factor),
                        scale(margins.rightMargin, factor), scale(margins.bottomMargin, factor));
            }
            view.setLayoutParams(params);
        }
        view.setPadding(scale(view.getPaddingLeft(), factor), scale(view.getPaddingTop(), factor),
                scale(view.getPaddingRight(), factor), scale(view.getPaddingBottom(), factor));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i), factor);
            }
        }
    }
}
