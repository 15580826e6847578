package com.honeywell.tools.honeywelllauncher.sso;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.honeywell.tools.ssocommon.SSOConst;

import java.util.ArrayList;

/**
 * The configuration class of SSO (single sign on)
 *
 */
public final class SSOConfig {

    private static String TAG = SSOConfig.class.getSimpleName();
    public static final String PREFERENCE_KEY_SSO_ENABLE = "sso_enable";
    public static final String PREFERENCE_KEY_GUEST_USER_ENABLE = "guest_user_enable";
    public static final String PREFERENCE_KEY_GUEST_PROFILE = "guest_profile";
    public static final String PREFERENCE_KEY_SSO_SIGNOUT_TIMEOUT = "sso_signout_timeout";
    public static final String PREFERENCE_KEY_DEFAULT_PROFILE = "default_profile";
    public static final boolean DEFAULT_SSO_STATE = false;
    public static final boolean DEFAULT_GUEST_USER_STATE = false;
    public static final int DEFAULT_AUTOLOGOFFTIME = 5;
    /**
     * Held only in memory and shared by the whole process, so it starts empty on every process
     * start and is never persisted. Toggling SSO clears it.
     */
    private static ArrayList<String> mBlockLogOffList = new ArrayList<String>();

    /**
     * Get SSO enabled or disabled
     *
     * @return 'true' if sso is enabled,otherwise return 'false'.
     */
    public static boolean isSSOEnabled(Context context) {
        // All SSO settings live in the private "launcher" preferences file; getters and setters
        // must use the same file name or they will not see each other's values.
        SharedPreferences pref = context.getSharedPreferences(
                "launcher", Context.MODE_PRIVATE);
        return pref.getBoolean(PREFERENCE_KEY_SSO_ENABLE, DEFAULT_SSO_STATE);
    }

    /**
     * Set the SSO status.
     *
     * @param bEnabled true if sso is enabled,otherwise false.
     */
    public static void setSSOStatus(Context context, boolean bEnabled) {
        SharedPreferences pref = context.getSharedPreferences(
                "launcher", Context.MODE_PRIVATE);
        // commit() writes synchronously, so a read right after this call, including during the
        // logoff that follows a toggle, sees the new value.
        pref.edit().putBoolean(PREFERENCE_KEY_SSO_ENABLE, bEnabled).commit();
    }

    /**
     * Get whether the "guest user" is enabled or not.
     *
     * @return true if "guest user" is enabled ,otherwise return false.
     */
    public static boolean isGuestUserEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "launcher", Context.MODE_PRIVATE);
        return pref.getBoolean(PREFERENCE_KEY_GUEST_USER_ENABLE, DEFAULT_GUEST_USER_STATE);
    }


    /**
     * Set sso guest user status
     *
     * @param bEnabled true if the guest user is allowed, otherwise false.
     */
    public static void setGuestUserStatus(Context context, boolean bEnabled) {
        SharedPreferences pref = context.getSharedPreferences(
                "launcher", Context.MODE_PRIVATE);
        pref.edit().putBoolean(PREFERENCE_KEY_GUEST_USER_ENABLE, bEnabled).commit();
    }

    /**
     * Get the stored guest user profile name.
     *
     * @return the guest profile name
     */
    public static String getGuestProfileName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "launcher", Context.MODE_PRIVATE);
        // Returns "" when nothing is stored; the settings screen treats "" as "no profile".
        return pref.getString(PREFERENCE_KEY_GUEST_PROFILE, "");
    }

    /**
     * Used for storing the guest user profile name.
     */
    public static void setGuestProfileName(Context context, String profileName) {
        SharedPreferences pref = context.getSharedPreferences(
                "launcher", Context.MODE_PRIVATE);
        pref.edit().putString(PREFERENCE_KEY_GUEST_PROFILE, profileName).commit();
    }

    /**
     * Get the sign out timeout setting.
     *
     * @return the sign out timeout setting.
     */
    public static int getSSOSignoutTimeout(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "launcher", Context.MODE_PRIVATE);
        // Falls back to 5 when no timeout has been stored. The setter stores any int without range
        // checks.
        return pref.getInt(PREFERENCE_KEY_SSO_SIGNOUT_TIMEOUT, DEFAULT_AUTOLOGOFFTIME);
    }

    /**
     * Set the sign out timeout setting.
     */
    public static void setSSOSignoutTimeout(Context context, int timeout) {
        SharedPreferences pref = context.getSharedPreferences(
                "launcher", Context.MODE_PRIVATE);
        pref.edit().putInt(PREFERENCE_KEY_SSO_SIGNOUT_TIMEOUT, timeout).commit();
    }

    /**
     * Get the stored default profile name.
     *
     * @return the default profile name
     */
    public static String getDefaultProfileName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "launcher", Context.MODE_PRIVATE);
        return pref.getString(PREFERENCE_KEY_DEFAULT_PROFILE, "");
    }

    /**
     * Used for storing the default profile name.
     */
    public static void setDefaultProfileName(Context context, String profileName) {
        SharedPreferences pref = context.getSharedPreferences(
                "launcher", Context.MODE_PRIVATE);
        pref.edit().putString(PREFERENCE_KEY_DEFAULT_PROFILE, profileName).commit();
    }

    /**
     * Add the application to the block logoff list, if it is not already there.
     */
    public static void addBlockApp(String app) {
        // Keeps the list free of duplicates, so one removeBlockApp call is enough to drop an app.
        if (!mBlockLogOffList.contains(app)) {
            mBlockLogOffList.add(app);
        }
    }

    /**
     * Remove the application from the block logoff list.
     */
    public static void removeBlockApp(String app) {
        // Removes at most one matching entry; does nothing if the app is absent.
        mBlockLogOffList.remove(app);
    }

    /**
     * Clear the block logoff list. All added applications will be removed.
     */
    public static void clearBlockList() {
        mBlockLogOffList.clear();
    }

    /**
     * Is the block logoff list empty ?
     */
    public static boolean isBlockListEmpty() {
        // The contents are logged only when the list is non-empty.
        boolean isEmpty = (mBlockLogOffList.size() == 0);
        if (!isEmpty) {
            Log.d(TAG, "Block logoff apps:" + mBlockLogOffList.toString());
        }
        return isEmpty;
    }

    /**
     * Delete the stored credential info through SSOConst.CREDENTIAL_URI
     */
    public static void removeCredentialInfo(Context context) {
        ContentResolver cr = context.getContentResolver();
        try {
            // No selection is passed, so the call targets everything at the URI. Failures such as
            // an unknown provider are only printed, so callers get no signal that the delete
            // failed.
            cr.delete(SSOConst.CREDENTIAL_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
