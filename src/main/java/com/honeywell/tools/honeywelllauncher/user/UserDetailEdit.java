/*
 * Hosts the screen that edits one user's settings: it puts a UserDetailEditPrefrenceFragment into
 * the content area and sets up the action bar so that Up closes the screen. The fragment reads the
 * user name from this activity's intent. When Up is pressed and the stored user mode is "0", the
 * user table is checked for the "Default" user before the activity closes.
 */
package com.honeywell.tools.honeywelllauncher.user;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;

/**
 * Edit User Preference Activity
 */
public class UserDetailEdit extends Activity {

    private static final String TAG = "UserDetailEdit";
    /**
     * Set only when Up is pressed, with a new database helper each time.
     */
    private UserAccountDBOp mUser;

    /**
     * Shows the user detail preference fragment and sets up the action bar
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        UserDetailEditPrefrenceFragment mPrefFragment = new UserDetailEditPrefrenceFragment();
        // Replacing android.R.id.content makes the fragment fill the whole window, so no layout
        // file is needed.
        fragmentTransaction.replace(android.R.id.content, mPrefFragment);
        fragmentTransaction.commit();

        // Setup the action bar.
        final ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setIcon(R.drawable.icon_users);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
        }
    }
 
    /**
     * Called when an option item on the options menu is selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {

            // This ID represents the Home or Up button.
            String KEY_USER_MODE = "pref_key_user_mode";
            String userMode;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                    this);
            // The "1" fallback applies when the key has never been written, so only an explicitly
            // stored "0" reaches the Default-user lookup.
            userMode = sharedPreferences.getString(KEY_USER_MODE, "1");
            Log.i(TAG, "Current User Mode: " + userMode);
            mUser = new UserAccountDBOp(this);
 
            // The finish() after this block always runs, so the activity closes on Up whether or
            // not "Default" is found; the lookup only decides which message is logged.
            if (userMode.equalsIgnoreCase("0"))
            {
                boolean found = mUser.isUserNameExist("Default");
                if(found) {
                    Log.i(TAG, "Default User Already Exists... " +
                            "Send User to Settings Main");
                    finish();
                }
                else
                    Log.i(TAG, "Default user doesn't exist... " +
                            "Do Nothing");
            }
            // Finish current activity and return.
            finish();
            // Returning true marks the Up press as handled, so it is not passed on to super.
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
