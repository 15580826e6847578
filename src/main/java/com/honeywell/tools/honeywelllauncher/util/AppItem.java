/*
 * Mutable holder for one launcher item's icon, label, package name, description, order and enabled
 * flag, filled through setters after default construction. Unset object fields stay null and
 * enabled starts false. order can be set but has no getter here, and primaryIndex and
 * secondaryIndex are public fields that start at -1.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.graphics.drawable.Drawable;

public class AppItem {
    private Drawable icon;
    private String label;
    private String packageName;
    private String description;
    private int order;
    private boolean enabled;
    public int primaryIndex = -1;
    public int secondaryIndex = -1;


    public String getLabel() {
        return label;
    }

    public void setLabel(String labelParams) {
        label = labelParams;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabledParam) {
        enabled = enabledParam;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageNameParam) {
        packageName = packageNameParam;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable iconParam) {
        icon = iconParam;
    }

    public void setDescription(String descriptionParam) {
        description = descriptionParam;
    }

    public String getDescription() {
        return description;
    }

    public void setOrder(int orderParam) {
        order = orderParam;
    }

}
