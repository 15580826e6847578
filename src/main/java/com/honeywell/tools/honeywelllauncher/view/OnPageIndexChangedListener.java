/*
 * Receives the new page index after a fling changes pages.
 */
package com.honeywell.tools.honeywelllauncher.view;

public interface OnPageIndexChangedListener {
	public void onPageChanged(int pageIndex);
}
