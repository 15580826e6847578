package com.honeywell.tools.honeywelllauncher.statusbar;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical list of the notification rows (id latestItems in status_bar_expanded).
 */
public class NotificationRowLayout extends LinearLayout {

    /**
     * Constructor.
     * @param context   context
     * @param attrs     attributes
     */
    public NotificationRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Animate rows added or removed from now on, or stop doing so.
     * @param enabled   true, to animate; false, otherwise.
     */
    public void setLayoutTransitionsEnabled(boolean enabled) {
        setLayoutTransition(enabled ? new LayoutTransition() : null);
    }
}
