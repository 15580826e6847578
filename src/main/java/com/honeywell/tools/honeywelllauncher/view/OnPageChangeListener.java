/*
 * Single-method callback interface that receives an int position when a page changes.
 */
package com.honeywell.tools.honeywelllauncher.view;

public interface OnPageChangeListener {

    public abstract void onPageChanged(int pos);

}
