package com.ixvetec.forum.wedgit;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvetec.forum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static final String LONG = "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12";

    private final List<Boolean> states = new ArrayList<>();

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 300, view.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void expandableTextView_collapsesTogglesAndKeepsStatePerPosition() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.view_expandable_text);
        ExpandableTextView view = (ExpandableTextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View button = view.findViewById(R.id.expand_collapse);
        TextView text = (TextView) view.findViewById(R.id.expandable_text);
        view.setOnExpandStateChangeListener((textView, isExpanded) -> states.add(isExpanded));
        SparseBooleanArray saved = new SparseBooleanArray();

        view.setTextWithState(LONG, saved, 3);
        layout(view);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(8, text.getMaxLines());
        int collapsed = view.getHeight();
        button.performClick();
        layout(view);
        assertTrue(view.getHeight() > collapsed);
        text.performClick();
        layout(view);
        assertEquals(collapsed, view.getHeight());
        assertEquals(Arrays.asList(true, false), states);

        button.performClick();
        view.setTextWithState(LONG, saved, 5);
        layout(view);
        assertEquals(collapsed, view.getHeight());
        view.setTextWithState(LONG, saved, 3);
        layout(view);
        assertEquals(12, text.getLineCount());
        assertTrue(view.getHeight() > collapsed);

        view.setText("short");
        layout(view);
        assertEquals(View.GONE, button.getVisibility());
        view.setText("");
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void myWebview_reportsScrollsUntilListenerCleared() {
        MyWebview web = new MyWebview(Robolectric.setupActivity(Activity.class), null);
        List<String> calls = new ArrayList<>();
        web.setOnScrollChangeListener((MyWebview.OnScrollChangedListener) (v, l, t, oldl, oldt) ->
                calls.add((v == web) + ":" + l + "," + t + "," + oldl + "," + oldt));
        web.scrollTo(5, 40);
        web.scrollTo(0, 90);
        assertEquals(Arrays.asList("true:5,40,0,0", "true:0,90,5,40"), calls);
        web.setOnScrollChangeListener((MyWebview.OnScrollChangedListener) null);
        web.scrollTo(0, 0);
        assertEquals(2, calls.size());
    }
}
