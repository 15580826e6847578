package com.honeywell.tools.honeywelllauncher.statusbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Holds the row container, the row height limits, the view whose touches drive it and the scroll
 * view around the rows. The rows themselves are shown expanded by NotificationExpandActivity.
 */
public class ExpandHelper {
    private Context mContext;
    private ViewGroup mRows;
    private int mSmallSize;
    private int mLargeSize;
    private View mEventSource;
    private ScrollView mScrollView;

    /**
     * Constructor.
     * @param context   context
     * @param rows      the layout holding the notification rows
     * @param small     the height of a collapsed row
     * @param large     the height of an expanded row
     */
    public ExpandHelper(Context context, ViewGroup rows, int small, int large) {
        mContext = context;
        mRows = rows;
        mSmallSize = small;
        mLargeSize = large;
    }

    public void setEventSource(View eventSource) {
        mEventSource = eventSource;
    }

    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }
}
