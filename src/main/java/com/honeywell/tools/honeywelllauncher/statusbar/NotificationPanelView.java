package com.honeywell.tools.honeywelllauncher.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the notification panel layout (status_bar_expanded).
 */
public class NotificationPanelView extends FrameLayout {

    /**
     * Constructor.
     * @param context   context
     * @param attrs     attributes
     */
    public NotificationPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the panel once its rows are in.
     */
    public void expand() {
        setVisibility(VISIBLE);
    }
}
