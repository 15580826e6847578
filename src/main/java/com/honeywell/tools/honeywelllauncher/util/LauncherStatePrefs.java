/*
 * Keeps the launcher's runtime state in the private "Status" SharedPreferences file: the signed-in
 * user, the multiple-user flag, the UI state, the dock state and a speed-threshold flag. Every
 * setter writes through the one editor made in the constructor and commits synchronously, so the
 * value is stored before the setter returns. setLauncherUiState also relaunches the home screen
 * after storing.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class LauncherStatePrefs {

    private static final String TAG = LauncherStatePrefs.class.getSimpleName();
    public static boolean multipleUserEnabled = false;

    /**
     * Only the dock, current-user and UI-state keys count; the multiple-user and speed-threshold
     * keys return false.
     */
    public static boolean isStateKey(String key)
    {
        return (DOCK_STATE.equals(key) ||
                CURRENT_USER.equals(key) ||
                LAUNCHER_STATE.equals(key));

    }
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private Context context;
    private static final String CURRENT_USER =
            "Current_User";
    /**
     * Uses the same key as the Honeywell_Launcher_Status row in
     * LauncherSettings.PREFERENCE_DEFAULTS; an unset value reads as false.
     */
    private static final String MULTIPLE_USER_MODE =
            "Honeywell_Launcher_Status";
    private static final String LAUNCHER_STATE =
            "launcher_ui_state";
    private static final String DOCK_STATE =
            "dock_state";
    private static final String SPEED_OVER_THRESHOLD = "speed_over_threshold_state";

    public LauncherStatePrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("Status", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Returns "" rather than null when no user is stored, including after clearCurrentUser().
     */
    public String getCurrentUser() {
        return prefs.getString(CURRENT_USER, "");
    }

    /**
     * Set logged in user.
     *
     * @param user - logged in user
     */
    public void setCurrentUser(String user) {
        prefsEditor.putString(CURRENT_USER, user);
        Log.d(TAG, "Save current user [" + user + "]");
        prefsEditor.commit();
    }

    /**
     * Set multiple-user mode.
     *
     * @param enable - multiple-user mode
     */
    public void setMultipleUserMode(boolean enable) {
        prefsEditor.putBoolean(MULTIPLE_USER_MODE, enable);
        Log.d(TAG, "Save multiple user mode [" + enable + "]");
        prefsEditor.commit();
        // The Wi-Fi state is saved after every mode write, whether or not the mode changed.
        Utils.saveWifiState(context);
    }

    public boolean isMultipleUserMode() {
        return prefs.getBoolean(MULTIPLE_USER_MODE, false);
    }

    public void clearCurrentUser() {
        prefsEditor.remove(CURRENT_USER);
        prefsEditor.commit();
    }

    /**
     * Commits before starting the home intent, so anything that calls getLauncherState() after the
     * launch gets the new value. FLAG_ACTIVITY_NEW_TASK allows the start from a Context that is
     * not an Activity.
     */
    public void setLauncherUiState(String state) {
        prefsEditor.putString(LAUNCHER_STATE, state);
        prefsEditor.commit();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    public String getLauncherState() {
        // With nothing stored, the state reads as "login".
        String state = prefs.getString(LAUNCHER_STATE, "login");
        Log.d(TAG, "getLauncherState:" + state);
        return state;
    }

    public void setDockState(boolean enable) {
        Log.d(TAG, "setDockState:" + enable);
        prefsEditor.putBoolean(DOCK_STATE, enable);
        prefsEditor.commit();
    }

    public boolean getDockState() {
        boolean enable = prefs.getBoolean(DOCK_STATE, false);
        Log.d(TAG, "getDockState:" + enable);
        return enable;
    }

    public void setSpeedOverThresholdState(boolean overThreshold) {
        prefsEditor.putBoolean(SPEED_OVER_THRESHOLD, overThreshold);
        prefsEditor.commit();
    }

    public boolean getSpeedOverThresholdState(){
        boolean overThreshold = prefs.getBoolean(SPEED_OVER_THRESHOLD, false);
        Log.d(TAG, "getSpeedOverThresholdState:" + overThreshold);
        return overThreshold;
    }

}
