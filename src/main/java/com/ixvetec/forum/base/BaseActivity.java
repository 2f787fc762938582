/*
 * Base for activities. It applies the subclass's theme, keeps the activity as mContext, creates a
 * LoadingView and then hands over to init. A layout set through setContentView(int) gets the
 * LoadingView laid over it at full size.
 */
package com.ixvetec.forum.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.ixvetec.forum.wedgit.LoadingView;
import com.r0adkll.slidr.Slidr;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, while the window has not yet been set up with a theme.
        setAppTheme();
        super.onCreate(savedInstanceState);
        mContext = this;
        // Created before init, so that a setContentView call inside init has the view to add.
        mLoadingView = new LoadingView(this);
        init(savedInstanceState);
    }

    protected abstract void setAppTheme();

    protected abstract void init(Bundle savedInstanceState);

    /**
     * Sets the layout, then lays the LoadingView over it (hidden until a show call).
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Added after the layout, so it sits on top of it. Only this int overload adds it;
        // setContentView(View) does not.
        addContentView(mLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void setSlidrCanBack() {
        Slidr.attach(this);
    }
}
