/*
 * Callback interface that is given an item's app name, class name, selection flag, grid index and
 * app index.
 */
package com.honeywell.tools.honeywelllauncher.view;

public interface OnSlideGridItemClickListener {

    public abstract void onSlideItemClick(String appName, String className, boolean isSelected, int gridIndex, int appIndex);

}
