/*
 * Connects Pai_NewForumSquareActivity's view fields to its inflated layout. The constructor looks
 * each view up in source by id and stores it in the target. unbind sets those fields, and its own
 * target reference, to null. Only one unbind is allowed: a second call finds target already null
 * and throws IllegalStateException.
 */
package com.ixvetec.forum.activity.Pai;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvetec.forum.R;

/**
 * Binds the five views declared on Pai_NewForumSquareActivity. Each lookup fails if the view is
 * missing from the layout or has a different type.
 */
public class Pai_NewForumSquareActivity_ViewBinding<T extends Pai_NewForumSquareActivity> implements Unbinder {
    protected T target;

    public Pai_NewForumSquareActivity_ViewBinding(T target, View source) {
        // Kept so that unbind can later clear the fields of this same activity.
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'",
                RecyclerView.class);
        target.swiperefreshlayout = Utils.findRequiredViewAsType(source, R.id.swiperefreshlayout,
                "field 'swiperefreshlayout'", SwipeRefreshLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rl_finish = Utils.findRequiredViewAsType(source, R.id.rl_finish, "field 'rl_finish'",
                RelativeLayout.class);
        target.rl_pai = Utils.findRequiredViewAsType(source, R.id.rl_pai, "field 'rl_pai'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.recyclerView = null;
        target.swiperefreshlayout = null;
        target.toolbar = null;
        target.rl_finish = null;
        target.rl_pai = null;
        // Dropping the reference marks the binding as used, which the null check above relies on.
        this.target = null;
    }
}
