/*
 * A notification item container: when a child asks to send an accessibility event, it attaches a
 * record that describes the whole item to that event.
 */
package com.honeywell.tools.honeywelllauncher.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

public class LatestItemView extends FrameLayout {

    /**
     * Constructor.
     * @param context   context
     * @param attrs     attributes
     */
    public LatestItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        // A record is appended only when the parent accepts the request; otherwise false is passed
        // on and the event is left untouched.
        if (super.onRequestSendAccessibilityEvent(child, event)) {
            AccessibilityEvent record = AccessibilityEvent.obtain();
            onInitializeAccessibilityEvent(record);
            dispatchPopulateAccessibilityEvent(record);
            event.appendRecord(record);
            return true;
        }
        return false;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Only delegates to FrameLayout.
        super.setOnClickListener(l);
    }
}
