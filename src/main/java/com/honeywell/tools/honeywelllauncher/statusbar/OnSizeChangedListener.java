package com.honeywell.tools.honeywelllauncher.statusbar;

import android.view.View;

/**
 * Callback for size changes: w and h are the new size, oldw and oldh the previous one.
 */
public interface OnSizeChangedListener {

    /**
     * Called by a view when its size changes.
     */
    void onSizeChanged(View view, int w, int h, int oldw, int oldh);

}
