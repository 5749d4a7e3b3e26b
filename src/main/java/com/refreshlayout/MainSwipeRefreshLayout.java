/*
 * Wraps the support SwipeRefreshLayout with the two standard view constructors, so it can be built
 * in code or inflated from layouts; its listener type only renames the parent's.
 */
package com.refreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh container.
 */
public class MainSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public MainSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MainSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
