package com.honeywell.tools.honeywelllauncher.util;

/**
 * App name, package name and class name are fixed at construction. status (autorun) and motionRun
 * are separate flags, so both can be true at once. iconId starts at 0.
 */
public class AppEntry {
    private String appName = null;
    private String className = null;
    private String packageName = null;
    private int iconId = 0;
    private boolean status = false;
    private boolean motionRun = false;
    public int profile = -1;
    public int userId = -1;

    public AppEntry(String appNameParam, String packageNameParam, String classNameParam) {
        appName = appNameParam;
        className = classNameParam;
        packageName = packageNameParam;
    }

    public void setIconId(int newIconId) {
        iconId = newIconId;
    }

    public void setMotionRun(boolean newMotionRun) {
        motionRun = newMotionRun;
    }

    public boolean isMotionRun() {
        return motionRun;
    }

    public String getAppName() {
        return appName;
    }

    public void setStatus(boolean statusParam) {
        status = statusParam;
    }

    public String getClassName() {
        return className;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getIconId() {
        return iconId;
    }

    public boolean getStatus() {
        return status;
    }
}
