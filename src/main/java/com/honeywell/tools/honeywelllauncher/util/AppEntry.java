package com.honeywell.tools.honeywelllauncher.util;

/**
 * Label, package name and path are fixed at construction. hidden and visible are separate flags,
 * so both can be true at once. count starts at 0.
 */
public class AppEntry {
    private String label = null;
    private String path = null;
    private String packageName = null;
    private int count = 0;
    private boolean hidden = false;
    private boolean visible = false;
    public int primaryIndex = -1;
    public int secondaryIndex = -1;

    public AppEntry(String labelParam, String packageNameParam, String pathParam) {
        label = labelParam;
        path = pathParam;
        packageName = packageNameParam;
    }

    public void setCount(int newCount) {
        count = newCount;
    }

    public void setVisible(boolean newVisibility) {
        visible = newVisibility;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getLabel() {
        return label;
    }

    public void setHidden(boolean hiddenParam) {
        hidden = hiddenParam;
    }

    public String getPath() {
        return path;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getCount() {
        return count;
    }

    public boolean isHidden() {
        return hidden;
    }
}
