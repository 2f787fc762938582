package com.ixvetec.forum.example;

import android.app.Activity;

import com.ixvetec.forum.wedgit.MyWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Shows MyWebview telling its listener about every scroll. */
@RunWith(RobolectricTestRunner.class)
public class MyWebviewExample {

    @Test
    public void show() {
        MyWebview web = new MyWebview(Robolectric.setupActivity(Activity.class), null);
        web.setOnScrollChangeListener((MyWebview.OnScrollChangedListener) (view, l, t, oldl, oldt) ->
                System.out.println("scrolled from (" + oldl + ", " + oldt + ") to (" + l + ", " + t + ")"));
        web.scrollTo(0, 120);
        web.scrollTo(0, 300);
        web.scrollTo(0, 0);
    }
}
