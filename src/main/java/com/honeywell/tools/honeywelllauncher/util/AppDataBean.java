/*
 * Holds the data for one app entry: its display name, class and package names, an icon given
 * either as a Drawable or as a resource id, and an enabled flag. The private fields are read and
 * written only through their plain accessors.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.graphics.drawable.Drawable;

public class AppDataBean {
    private String mAppName;
	private String mClassName;
	private Drawable mIcon;
	private int mIconId;
	private String mPackageName;
	private boolean mEnable;
	/**
	 * Both start at -1 and are public fields, read and written directly with no accessors; -1
	 * stays until a caller assigns a value.
	 */
	public int mProfile = -1;
	public int mUserId = -1;
	public String getAppName() {
		return mAppName;
	}
	public void setAppName(String appName) {
		this.mAppName = appName;
	}
	public String getClassName() {
		return mClassName;
	}
	public void setClassName(String className) {
		this.mClassName = className;
	}
	public Drawable getIcon() {
		return mIcon;
	}
	public void setIcon(Drawable icon) {
		this.mIcon = icon;
	}
	public int getIconId() {
		return mIconId;
	}
	public void setIconId(int iconId) {
		this.mIconId = iconId;
	}
	public String getPackageName() {
		return mPackageName;
	}
	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}
	public boolean isEnable() {
		return mEnable;
	}
	public void setEnable(boolean enable) {
		this.mEnable = enable;
	}
}
