/*
 * Receives a tapped item's name, class, new selection state, profile and user id.
 */
package com.honeywell.tools.honeywelllauncher.view;

public interface OnClickSlideGridItemListener{
	public void onSlideGridItemClick(String appName,String appClassName,boolean bSelect,int appProfile,int userId);
}
