/*
 * Static helpers store SSO settings in the private "launcher" SharedPreferences file, track
 * package names that block logoff, and delete stored credentials through a content provider. Every
 * getter returns a fixed default when its key has never been written, and every setter writes with
 * commit(). The blocking list is kept only in memory, so isLogoffAllowed() reflects whatever
 * addBlockingApp and removeBlockingApp calls have happened in this process.
 */
package com.honeywell.tools.honeywelllauncher.sso;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.honeywell.tools.ssocommon.CredentialContract;

import java.util.ArrayList;

public final class SsoPreferences {
    private static String TAG = SsoPreferences.class.getSimpleName();
    /**
     * Shared by all callers in the process and never saved to preferences, so it starts empty
     * whenever the process starts.
     */
    private static ArrayList<String> blockingApps = new ArrayList<String>();

    public static boolean isSsoEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        return prefs.getBoolean("sso_enable", false);
    }

    public static void setSsoEnabled(Context context, boolean isSsoEnabled) {
        SharedPreferences prefs = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        // commit() writes synchronously before returning, so a read made right after sees the new
        // value; its success result is ignored.
        prefs.edit().putBoolean("sso_enable", isSsoEnabled).commit();
    }

    public static void setSignOutTimeout(Context context, int timeout) {
        SharedPreferences prefs = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        prefs.edit().putInt("sso_signout_timeout", timeout).commit();
    }

    public static int getSignOutTimeout(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        // When no timeout has been stored yet, SSOConfig.DEFAULT_AUTOLOGOFFTIME is returned.
        return prefs.getInt("sso_signout_timeout", SSOConfig.DEFAULT_AUTOLOGOFFTIME);
    }

    public static void setGuestUserEnabled(Context context, boolean guestUser){
        SharedPreferences prefs = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("guest_user_enable", guestUser).commit();
    }

    public static boolean isGuestUserEnabled(Context context){
        SharedPreferences prefs = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        return prefs.getBoolean("guest_user_enable", false);
    }

    public static void setGuestProfile(Context context, String guestProfile){
        SharedPreferences prefs = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        prefs.edit().putString("guest_profile", guestProfile).commit();
    }

    public static String getGuestProfile(Context context){
        SharedPreferences prefs = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        // Returns an empty string rather than null when no guest profile has been stored.
        return prefs.getString("guest_profile", "");
    }

    public static void setDefaultProfile(Context context, String defaultProfile){
        SharedPreferences prefs = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        prefs.edit().putString("default_profile", defaultProfile).commit();
    }

    public static String getDefaultProfile(Context context){
        SharedPreferences prefs = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        return prefs.getString("default_profile", "");
    }

    public static void addBlockingApp(String packageName){
        // The contains check keeps each package at most once, so adding "a" twice and removing it
        // once leaves the list empty.
        if(!blockingApps.contains(packageName)){
            blockingApps.add(packageName);
        }
    }

    public static void removeBlockingApp(String packageName){
        // Removes the first matching entry and does nothing if the package is not listed.
        blockingApps.remove(packageName);
    }

    public static void clearBlockingApps(){
        blockingApps.clear();
    }

    public static boolean isLogoffAllowed(){
        // Any single entry blocks logoff; with one listed package, the size is 1, the result is
        // false and the list is logged.
        boolean logoffAllowed = blockingApps.size() == 0;
        if(!logoffAllowed){
            Log.d(TAG, "Block logoff apps:"+blockingApps.toString());
        }
        return logoffAllowed;
    }

    public static void clearSsoData(Context context){
        ContentResolver resolver = context.getContentResolver();
        try{
            // A null selection and null arguments ask the provider to delete every row at the
            // credential URI; any exception is printed and swallowed, so callers continue either
            // way.
            resolver.delete(CredentialContract.credentialUri, null, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
