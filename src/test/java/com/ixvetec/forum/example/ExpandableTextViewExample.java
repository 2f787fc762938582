package com.ixvetec.forum.example;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixvetec.forum.R;
import com.ixvetec.forum.wedgit.ExpandableTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Shows ExpandableTextView collapsing a long text and expanding it on a tap. */
@RunWith(RobolectricTestRunner.class)
public class ExpandableTextViewExample {

    @Test
    public void show() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.view_expandable_text);
        ExpandableTextView view = (ExpandableTextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.setOnExpandStateChangeListener((text, expanded) -> System.out.println("tapped, expanded = " + expanded));
        StringBuilder text = new StringBuilder("line 1");
        for (int i = 2; i <= 12; i++) {
            text.append("\nline ").append(i);
        }
        view.setText(text);
        layout(view);
        System.out.println("12 lines of text, " + view.getHeight() + " px high when collapsed");
        view.findViewById(R.id.expand_collapse).performClick();
        layout(view);
        System.out.println(view.getHeight() + " px high when expanded");
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, 300, view.getMeasuredHeight());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
