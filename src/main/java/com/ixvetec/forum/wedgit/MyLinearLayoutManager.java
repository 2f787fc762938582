/*
 * Adds nothing to LinearLayoutManager and only passes the orientation and reverse-layout flag to
 * the parent constructor.
 */
package com.ixvetec.forum.wedgit;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The feed's layout manager.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
