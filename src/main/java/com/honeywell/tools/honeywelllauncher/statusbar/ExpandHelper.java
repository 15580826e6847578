package com.honeywell.tools.honeywelllauncher.statusbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Takes the row container, the row height limits, the view whose touches would drive it and the
 * scroll view around the rows. Nothing drives it: the rows are shown expanded by
 * NotificationExpandActivity.
 */
public class ExpandHelper {

    /**
     * Constructor.
     * @param context   context
     * @param rows      the layout holding the notification rows
     * @param small     the height of a collapsed row
     * @param large     the height of an expanded row
     */
    public ExpandHelper(Context context, ViewGroup rows, int small, int large) {
    }

    public void setEventSource(View eventSource) {
    }

    public void setScrollView(ScrollView scrollView) {
    }
}
