/*
 * Stores launcher state in the private "Status" SharedPreferences file: current user name,
 * multiple-user-mode flag, UI state string, dock flag and speed-over-threshold flag. Each setter
 * commits right away, and some setters have side effects. setMultipleUserModeState also calls
 * Utils.saveWifiState, and setLauncherUIStatus launches the home activity after storing.
 * causeHomeRefresh tells a caller whether a changed key is one of three keys, without touching
 * preferences.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class Status {

    /**
     * Public so other code can open the same preferences file by name.
     */
    public static final String STATUS_PREF = "Status";
    private static final String CURRENT_USER = "Current_User";
    /**
     * The stored key text differs from the constant's name. Changing the key would leave flags
     * saved under the old key unread.
     */
    private static final String MULTIPLE_USER_MODE = "Honeywell_Launcher_Status";
    private static final String LAUNCHER_UI_STATE = "launcher_ui_state";
    public static boolean sEverLoginBefore = false;

    /**
     * Both are created once in the constructor. Every setter reuses the same editor and calls
     * commit, so each change is written before the setter returns.
     */
    SharedPreferences mSharedPrefrences;
    SharedPreferences.Editor mEditor;
    private static final String LAUNCHER_DOCK_STATE = "dock_state";

    private static final String TAG = Status.class.getSimpleName();

    private Context mContext;

    public Status(Context context) {
        mContext = context;
        mSharedPrefrences = context.getSharedPreferences(STATUS_PREF,
                Context.MODE_PRIVATE);
        mEditor = mSharedPrefrences.edit();
    }

    public void setCurrentUser(String userName) {
        mEditor.putString(CURRENT_USER, userName);
        Log.d(TAG, "Save current user [" + userName +"]");
        mEditor.commit();
    }

    public String getCurrentUser() {
        // Returns null when no user has been saved, or after clearCurrentUser.
        return mSharedPrefrences.getString(CURRENT_USER, null);
    }

    public void clearCurrentUser() {
        mEditor.remove(CURRENT_USER);
        mEditor.commit();
    }

    public void setMultipleUserModeState(boolean isMultipleUserMode) {
        mEditor.putBoolean(MULTIPLE_USER_MODE, isMultipleUserMode);
        Log.d(TAG, "Save multiple user mode [" + isMultipleUserMode +"]");
        mEditor.commit();
        // Runs after the commit on every call, whether the flag is true or false.
        Utils.saveWifiState(mContext);
    }

    public boolean getMultipleUserModeState() {
        return mSharedPrefrences.getBoolean(MULTIPLE_USER_MODE, false);
    }

    public String getLauncherState() {
        // Returns "login" when this key has never been set.
        String state = mSharedPrefrences.getString(LAUNCHER_UI_STATE, "login");
        Log.d(TAG, "getLauncherState:"+state);
        return state;
    }

    public void setLauncherUIStatus(String UI) {
        mEditor.putString(LAUNCHER_UI_STATE, UI);
        mEditor.commit();
        // The commit comes first, so the new UI state is already stored when the home activity
        // starts. NEW_TASK is needed because mContext is not required to be an Activity.
        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mHomeIntent);
    }

    public boolean getDockState() {
        boolean state = mSharedPrefrences.getBoolean(LAUNCHER_DOCK_STATE, false);
        Log.d(TAG, "getDockState:"+state);
        return state;
    }

    public void setDockState(boolean dockstate) {
        Log.d(TAG, "setDockState:"+dockstate);
        mEditor.putBoolean(LAUNCHER_DOCK_STATE, dockstate);
        mEditor.commit();
    }

    public boolean getSpeedOverThresholdState() {
        // This key is a string literal in both this getter and its setter, so both spellings must
        // stay the same.
        boolean state = mSharedPrefrences.getBoolean("speed_over_threshold_state", false);
        Log.d(TAG, "getSpeedOverThresholdState:"+state);
        return state;
    }

    public void setSpeedOverThresholdState(boolean overSpeed) {
        mEditor.putBoolean("speed_over_threshold_state", overSpeed);
        mEditor.commit();
    }

    /**
     * Returns true only for the dock state, current user and UI state keys. For example,
     * "Honeywell_Launcher_Status" or "speed_over_threshold_state" returns false, and a null key
     * also returns false because equals is called on the constants.
     */
    public static boolean causeHomeRefresh(String key) {
        boolean ret = false;
        if (LAUNCHER_DOCK_STATE.equals(key)
                || CURRENT_USER.equals(key)
                || LAUNCHER_UI_STATE.equals(key)) {
            ret = true;
        }
        return ret;
    }
}
