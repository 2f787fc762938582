package com.ixvetec.forum.example;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixvetec.forum.R;
import com.ixvetec.forum.wedgit.ExpandableTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Shows ExpandableTextView collapsing 12 lines and expanding them on a tap. */
@RunWith(RobolectricTestRunner.class)
public class ExpandableTextViewExample {

    @Test
    public void show() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.view_expandable_text);
        ExpandableTextView view = (ExpandableTextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.setOnExpandStateChangeListener((text, expanded) -> System.out.println("tapped, expanded: " + expanded));
        view.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("collapsed: " + view.getHeight() + " px");
        view.findViewById(R.id.expand_collapse).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("expanded: " + view.getHeight() + " px");
    }
}
