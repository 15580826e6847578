/*
 * Stores six per-user yes/no permissions in one private SharedPreferences file named
 * "UserPermissionManager", keying each flag as the user name followed by a fixed suffix. Each
 * getter reads its key and falls back to false, so a user with no saved keys has no permissions.
 * Each setter writes through the one shared editor and commits at once, and destory removes all
 * six keys in a single commit. Instances for different users share the same file and differ only
 * by key prefix.
 */
package com.honeywell.tools.honeywelllauncher.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserPermissionManager {
    private static final String TAG = "UserPermissionManager";
    SharedPreferences mSharedPrefrences;
    SharedPreferences.Editor mEditor;
    
    boolean mAccessMobileNetwork = false;
    boolean mAccessWifiNetwork = false;
    boolean mAccessSDCard = false;
    /**
     * Every key is built from this public field, so changing it after construction sends later
     * reads and writes to another user's keys; a null name still concatenates, giving keys such as
     * "null_SDCard".
     */
    public String mUserName = null;
    
    /**
     * Suffixes appended to the user name, e.g. name "op1" with SDCARD gives the key "op1_SDCard".
     */
    String MOBILENETWORK = "_MobileNetwork";
    String WIFINETWORK = "_WifiNetwork";
    String SDCARD = "_SDCard";
    String PASSWORD = "_Password";
    String AUTORUN = "_AutoRun";
    String CHANGEPROFILE = "_ChangeProfile";
    
    public UserPermissionManager(Context context, String user){
        Log.d(TAG, "User name: " + user);
        mUserName = user;
        mSharedPrefrences = context.getSharedPreferences("UserPermissionManager", Context.MODE_PRIVATE);
        // One editor is kept and reused by every setter and by destory; each of them ends with
        // commit, so no edit is left pending between calls.
        mEditor = mSharedPrefrences.edit();
    }
    
    public boolean canAccessMobileNetwork(){
        // Absent key returns false, so a permission is denied until it is explicitly set to true.
        return mSharedPrefrences.getBoolean(mUserName+MOBILENETWORK, false);
    }
    
    public boolean canAccessWifiNetwork(){
        return mSharedPrefrences.getBoolean(mUserName+WIFINETWORK, false);
    }
    
    public boolean canAccessSDCard(){
        return mSharedPrefrences.getBoolean(mUserName+SDCARD, false);
    }
    
    public boolean canChangePassword(){
        return mSharedPrefrences.getBoolean(mUserName+PASSWORD, false);
    }
    
    public boolean canConfigAutoRun(){
        return mSharedPrefrences.getBoolean(mUserName+AUTORUN, false);
    }
    
    public boolean canChangeProfile(){
        return mSharedPrefrences.getBoolean(mUserName+CHANGEPROFILE, false);
    }
    
    public void setAccessMobileNetworkPermission(boolean canAccess){
        mEditor.putBoolean(mUserName+MOBILENETWORK, canAccess);
        Log.d(TAG, "Update user [" + mUserName + "] mobile network access permission : " + canAccess);
        // commit writes synchronously, so the new value is stored before the method returns.
        mEditor.commit();
    }
    
    public void setAccessWifiNetworkPermission(boolean canAccess){
        mEditor.putBoolean(mUserName+WIFINETWORK, canAccess);
        Log.d(TAG, "Update user [" + mUserName + "] wifi network access permission : " + canAccess);
        mEditor.commit();
    }
    
    public void setAccessSDCardPermission(boolean canAccess){
        mEditor.putBoolean(mUserName+SDCARD, canAccess);
        Log.d(TAG, "Update user [" + mUserName + "] SD card access permission : " + canAccess);
        mEditor.commit();
    }
    
    public void setChangePasswordPermission(boolean canAccess){
        mEditor.putBoolean(mUserName+PASSWORD, canAccess);
        Log.d(TAG, "Update user [" + mUserName + "] change password permission : " + canAccess);
        mEditor.commit();
    }
    
    public void setConfigAutoRunPermission(boolean canAccess){
        mEditor.putBoolean(mUserName + AUTORUN, canAccess);
        Log.d(TAG, "Update user [" + mUserName + "] config autorun apps permission : " + canAccess);
        mEditor.commit();
    }
    
    public void setChangeProfilePermission(boolean canAccess){
        mEditor.putBoolean(mUserName + CHANGEPROFILE, canAccess);
        Log.d(TAG, "Update user [" + mUserName + "] change profile permission : " + canAccess);
        mEditor.commit();
    }
    
    /**
     * Queues removal of all six keys and persists them with one commit; other users' keys in the
     * same file stay untouched.
     */
    public void destory(){
        Log.d(TAG, "Remove user [" + mUserName + "] permission info.");
        mEditor.remove(mUserName+MOBILENETWORK);
        mEditor.remove(mUserName+WIFINETWORK);
        mEditor.remove(mUserName+SDCARD);
        mEditor.remove(mUserName+PASSWORD);
        mEditor.remove(mUserName+AUTORUN);
        mEditor.remove(mUserName+CHANGEPROFILE);
        mEditor.commit();
    }
}
