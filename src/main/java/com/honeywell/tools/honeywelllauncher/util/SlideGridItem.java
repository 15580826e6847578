/*
 * Holds one grid entry: a label, a Drawable icon, a boolean status and a class name string, all
 * set in the constructor and replaceable later, plus two public int fields that start at -1.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.graphics.drawable.Drawable;

public class SlideGridItem {

    /** show the application name */
    private String mItemname;

    /** show the application icons */
    private Drawable mItemdrawable;

    private boolean mStatus;

    /** the application's component name */
    private String mClassName;


    /**
     * Public and initialised to -1, which marks "not assigned". The constructor does not set
     * either of these fields.
     */
    public int mProfile = -1;

    public int mUserId = -1;

    /**
     * Stores the arguments as given, with no null checks. className is the second parameter,
     * although the drawable field is declared before it.
     */
    public SlideGridItem(String itemname, String className, Drawable itemdrawable,
                         boolean status) {
        mItemname = itemname;
        mItemdrawable = itemdrawable;
        mStatus = status;
        mClassName = className;
    }



    public void setItemName(String name) {
        mItemname = name;
    }

    public void setItemDrawable(Drawable drawable) {
        mItemdrawable = drawable;
    }

    public void setItemStatus(boolean status) {
        mStatus = status;
    }


    public String getItemName() {
        return mItemname;
    }

    public Drawable getItemDrawable() {
        return mItemdrawable;
    }

    public boolean getItemStatus() {
        return mStatus;
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        mClassName = className;
    }
}
