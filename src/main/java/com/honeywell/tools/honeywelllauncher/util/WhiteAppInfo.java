/*
 * Holds one app's package name, label, class name, icon resource id, a status flag and a
 * motion-run flag in a single object shared across the process. getInstance creates it on the
 * first call and returns that same object afterwards, so values set by one caller replace those
 * set by any other.
 */
package com.honeywell.tools.honeywelllauncher.util;

public class WhiteAppInfo {
    private String mPackageName;
    private String mAppName;
    private String mClassName;
    private int mIconId;
    private boolean mStatus;

    private boolean mMotionRun;
    /**
     * The lazily created shared instance; the private constructor leaves getInstance as the only
     * way to obtain an object.
     */
    private static WhiteAppInfo mInstance;
    private WhiteAppInfo() {
    }

    public static WhiteAppInfo getInstance() {
        if (mInstance == null) {
            mInstance = new WhiteAppInfo();
        }
        return mInstance;
    }

    public String getPackage_name() {
        return mPackageName;
    }

    public void setPackage_name(String package_name) {
        this.mPackageName = package_name;
    }

    public String getApp_name() {
        return mAppName;
    }

    public void setApp_name(String app_name) {
        this.mAppName = app_name;
    }

    public String getClass_name() {
        return mClassName;
    }

    public void setClass_name(String class_name) {
        this.mClassName = class_name;
    }

    public int getIcon_id() {
        return mIconId;
    }

    public void setIcon_id(int icon_id) {
        this.mIconId = icon_id;
    }

    public boolean getStatus() {
        return mStatus;
    }

    public void setStatus(boolean mStatus) {
        this.mStatus = mStatus;
    }

    public boolean isMotionRun() {
        return mMotionRun;
    }

    public void setMotionRun(boolean mMotionRun) {
        this.mMotionRun = mMotionRun;
    }
}
