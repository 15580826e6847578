/*
 * Describes one row of an app list: its name, package and class, an icon resource id, and auto-run
 * and motion-run flags. The constructor sets only the three names. The icon id defaults to 0 and
 * both flags to false until their setters are called.
 */
package com.honeywell.tools.honeywelllauncher.util;

public class AppListItem {

	private String mAppName = null;
	private String mClassName = null;
	private String mPackageName = null;
	private int mIconId = 0;
	private boolean mIsAutoRun = false;
	private boolean mIsMotionRun = false;
	/**
	 * Public fields with no accessors, both -1 until a caller assigns them.
	 */
	public int mProfile = -1;
	public int mUserId = -1;
	
	/**
	 * The arguments come as name, package, class, which differs from the order the fields are
	 * declared in, so callers must pass the package before the class.
	 */
	public AppListItem(String appN, String packageN, String classN) {
		mAppName = appN;
		mClassName = classN;
		mPackageName = packageN;
	}
	
	public boolean isMotionRun() {
		return mIsMotionRun;
	}

	public void setIsMotionRun(boolean mIsMotionRun) {
		this.mIsMotionRun = mIsMotionRun;
	}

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
	public String getPackageName() {
		return mPackageName;
	}
	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}
	public int getIconId() {
		return mIconId;
	}
	/**
	 * Writes the same field that getIconId reads, despite the different spelling of its name.
	 */
	public void setImageid(int icon) {
		this.mIconId = icon;
	}
	public boolean isAutoRun() {
		return mIsAutoRun;
	}
	public void setAutoRun(boolean isAutoRun) {
		this.mIsAutoRun = isAutoRun;
	}
}
