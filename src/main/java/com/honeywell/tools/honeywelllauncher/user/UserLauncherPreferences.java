/*
 * Shows the signed-in user's launcher settings page, titled with that user's name and also
 * labelled in Recents on Lollipop and later. The nested fragment inflates the preference XML and
 * disables entries the current user's permissions forbid. It also removes the sensor entry on CN51
 * models. When profile changes are allowed, it sends sensor clicks to a model-specific sensor
 * settings activity.
 */
package com.honeywell.tools.honeywelllauncher.user;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.Status;

public class UserLauncherPreferences extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        UserLauncherPreferenceFragment mPrefFragment = new UserLauncherPreferenceFragment();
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

        Status mStatus = new Status(this);
        // The app_name_user_settings string is formatted with the current user's name from Status.
        final String title = this.getString(R.string.app_name_user_settings,
                mStatus.getCurrentUser());
        setTitle(title);

        // Set TaskDescription so that Recents App will show the correct title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
 
            ActivityManager.TaskDescription tDescription =
            new ActivityManager.TaskDescription(title);
            // Only called from API 21 on, where setTaskDescription exists.
            setTaskDescription(tDescription);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {

            // This ID represents the Home or Up button.

            // Finish current activity and return.
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public static class UserLauncherPreferenceFragment extends PreferenceFragment {

        /**
         * The log tag uses the outer activity's class name, not the fragment's.
         */
        private static final String TAG = UserLauncherPreferences.class.getSimpleName();

        /**
         * Static, so it holds the sensor entry of the fragment created most recently, and the
         * click listener below reaches it through this field.
         */
        static PreferenceScreen sSensor;

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //add preference UI
            addPreferencesFromResource(R.xml.user_preference);
             Status mStatus = new Status(getActivity());
             // Permissions are read for the user who is signed in now, not for a user passed in an
             // intent.
             UserPermissionManager mPermission = new UserPermissionManager(getActivity(),
             mStatus.getCurrentUser());
            //check whether current user can change password
            if (!mPermission.canChangePassword()) {
                PreferenceScreen mPwd = (PreferenceScreen) findPreference("changepassword");
                mPwd.setEnabled(false);
            }
            //check whether current user can configure autorun policy
            if (!mPermission.canConfigAutoRun()) {
                PreferenceScreen mConfigAutorun = (PreferenceScreen) findPreference("configureautorun");
                mConfigAutorun.setEnabled(false);
            }

            sSensor = (PreferenceScreen) findPreference("profile_sensor");

            // Any model string containing "CN51" drops the sensor entry from the device_settings
            // category; later calls on sSensor still work on the detached object.
            boolean bA70kDevice = Build.MODEL.contains("CN51");

            if(bA70kDevice) {
                PreferenceCategory pCategory = (PreferenceCategory) findPreference("device_settings");
                pCategory.removePreference(sSensor);
            }

            //check whether current user can configure device settings
            if(!mPermission.canChangeProfile()){
            	PreferenceScreen s = (PreferenceScreen) findPreference("profile_sound");
            	s.setEnabled(false);
            	s = (PreferenceScreen) findPreference("profile_display");
            	s.setEnabled(false);
            	sSensor.setEnabled(false);
            }else{
            	sSensor.setEnabled(true);
            	sSensor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                                     // start the new intent
                                     @Override
                                     public boolean onPreferenceClick(
                                             Preference preference) {
                                         Log.d(TAG, "Sensor preference, Build model=" + Build.MODEL);
                                         // The exact model string selects the target; other models
                                         // on an API level other than N_MR1 start nothing.
                                         if ("Dolphin 70e Black".equals(Build.MODEL)) {
                                             Intent toSensorSettings =new Intent("com.android.settings.DBLACK_SMARTSENSORS_SETTINGS");
                                              startActivity(toSensorSettings);
                                            } else if( "D75E".equals(Build.MODEL)
                                                    || "CT50".equals(Build.MODEL)
                                                    || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 ){
                                             ComponentName toDolphinSenserActivity = new ComponentName(
                                                     "com.honeywell.systools.sensorsetting",
                                                     "com.honeywell.systools.sensorsetting.SmartSensorsSettings");
                                             Intent intent = new Intent();

                                             intent.setComponent(toDolphinSenserActivity);
                                             getActivity().startActivity(intent);
                                         }
                                         // Returning false leaves the click unconsumed, so the
                                         // preference's default handling still runs after the
                                         // activity is started.
                                         return false;
                                     }
                                 });
                }
        }
    }
}
