/*
 * Prints what the launcher screen's feed shows, through the stub server and Robolectric. The entry
 * activity is found by resolving a MAIN/LAUNCHER intent within the app's own package. After the
 * feed fills, every position is bound into a detached holder and its visible text is flattened
 * into one printed line.
 */
package com.ixvetec.forum.example;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvetec.forum.ForumTestSupport;
import com.ixvetec.forum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the stub server with its data file, then the manifest's
 * MAIN/LAUNCHER activity under Robolectric; prints the text each feed row and the footer show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ForumTestSupport.startServer();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first resolved activity is used; if none resolves, get(0) throws
        // IndexOutOfBoundsException.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main)
                .setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Polls until the adapter reports at least two items before printing.
        ForumTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 1);
        System.out.println(name + " shows:");
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are created and bound outside the list's own layout, so every position is
            // printed, including those that would lie off screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            collect(holder.itemView, row);
            // Trimming drops the trailing space left by the last " | " separator.
            System.out.println("  " + row.toString().trim());
        }
    }

    /**
     * Walks the tree depth first: a view that is not VISIBLE hides its whole subtree, a TextView
     * with empty text adds nothing, and a ProgressBar adds a marker.
     */
    private static void collect(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            row.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ProgressBar) {
            row.append("(loading)");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
