/*
 * Holds one launchable app entry as a plain value object: its name, package, optional activity
 * class, icon and a mutable selection flag, plus two public int fields that start at -1.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.graphics.drawable.Drawable;

/**
 * LauncherAppInfo represents an application entry with its name, package,
 * class, icon and whether it is selected.
 */
public class LauncherAppInfo {
    private String appName = null;

    private String packageName = null;

    private String className = null;

    private Drawable icon = null;

    private boolean selected = false;

    /**
     * Both sortOrder and position stay -1 until a caller assigns them; nothing in this class reads
     * or changes them.
     */
    public int sortOrder = -1;

    public int position = -1;

    /**
     * Leaves className null, so getClassName() returns null for entries built with this
     * constructor and callers must handle that.
     */
    public LauncherAppInfo(String appName, String packageName, Drawable icon,
            boolean selected) {
        this.appName = appName;
        this.icon = icon;
        this.selected = selected;
        this.packageName = packageName;
    }

    public LauncherAppInfo(String appName, String packageName, String className, Drawable icon,
            boolean selected) {
        this.appName = appName;
        this.icon = icon;
        this.selected = selected;
        this.packageName = packageName;
        this.className = className;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getClassName() {
        return this.className;
    }
}
