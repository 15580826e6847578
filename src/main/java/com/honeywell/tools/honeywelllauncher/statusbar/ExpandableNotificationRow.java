package com.honeywell.tools.honeywelllauncher.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Notification row whose height is either fixed at rowHeight or, when expanded, wraps its content.
 */
public class ExpandableNotificationRow extends FrameLayout {

    private boolean expandable;
    private boolean userExpanded;
    private boolean userLocked;
    private int rowHeight;

    /**
     * Constructor.
     * @param context   context
     * @param attrs     attributes
     */
    public ExpandableNotificationRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Check if the view is expandable or not.
     * @return true, if it is expandable; false, otherwise.
     */
    public boolean isExpandable() {
        return expandable;
    }

    /**
     * Get the height of the row.
     * @return the height of the row
     */
    public int getRowHeight() {
        return rowHeight;
    }

    /**
     * Set the view expandable or not.
     * @param expandable true, if it is expandable; false, otherwise.
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    /**
     * Set the row view expanded or not.
     * @param expanded  true, if it is expanded; false, otherwise.
     */
    public void setExpanded(boolean expanded) {
        // Needs existing layout params, so call this only after the row has been given them, for
        // example by being added to a parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Expansion is honoured only when the row is expandable. Otherwise the row takes
        // rowHeight, which is 0 until setRowHeight is called.
        if (expanded && expandable) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.height = rowHeight;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Set the height of the row.
     * @param rowHeight the height of the row
     */
    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    /**
     * Set the status of the row expanded or not.
     * @param userExpanded  true, if it is expanded; false otherwise.
     */
    public void setUserExpanded(boolean userExpanded) {
        this.userExpanded = userExpanded;
    }

    /**
     * Set the status of the row being user locked or not.
     * @param userLocked  true, if it is user locked; false otherwise.
     */
    public void setUserLocked(boolean userLocked) {
        this.userLocked = userLocked;
    }
}
