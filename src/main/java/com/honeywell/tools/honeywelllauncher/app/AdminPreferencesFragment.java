/*
 * Admin settings screen hosted by the AdminPreferences activity. It inflates the admin preference
 * XML, binds the fragment itself as click and change listener, and handles each change in
 * onPreferenceChange. Values live in two stores: the framework persists list and text preferences
 * to the default shared preferences, while this code mirrors them as ints and booleans into the
 * private "launcher" preferences that onCreate and onResume read back. Flipping the launcher
 * switch opens a confirm dialog whose OK path writes a profile, resets Status, changes component
 * and accessibility state and finishes the activity. The logoff timer is kept within 0..500 by a
 * text watcher, an input filter set on click, and clamping on load.
 */
package com.honeywell.tools.honeywelllauncher.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.sso.SSOConfig;
import com.honeywell.tools.honeywelllauncher.user.UserProfileManager;
import com.honeywell.tools.honeywelllauncher.util.ComponentEnabelOp;
import com.honeywell.tools.honeywelllauncher.util.Const;
import com.honeywell.tools.honeywelllauncher.util.InputFilterMinMax;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import java.io.File;

public class AdminPreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
                                                 Preference.OnPreferenceChangeListener{
	private static final String TAG = AdminPreferences.class.getSimpleName();
	private AdminPreferences mAdminPreference;
	
	private String KEY_BASIC_SETTINGS = "key_basic_settings";
	private static final String KEY_MOTION = "motion";
	private static final String KEY_SSO = "key_sso";
	
	private static final String KEY_CREATE_USER = "createuser";
        private static final String KEY_MANAGE_USER = "manageuser";
        private static final String KEY_DISABLE_AIRPLANE_MODE = "key_disable_airplane_mode";
	private static final String KEY_ENABLE = "enable_launcher";
	private static final String KEY_ABOUT = "about";
	private static final String KEY_LOGOFF_TIMEOUT = "key_logoff_timeout";
	private static final String KEY_MANAGEMENT = "management";
	private static final String KEY_USER_MODE = "pref_key_user_mode";	
	private static final String KEY_APP_MODE = "pref_key_app_mode";	
	/**
	 * Holds the field text as it was just before each edit, so the watcher can put it back when
	 * new text is out of range; starts at "0".
	 */
	private String mLastLogoffText = "0";
	
	private PreferenceCategory mBasicSettingsCategory = null;
	private PreferenceCategory mManagementCategory = null;
	private SwitchPreference mEnableLauncher = null;
	private ListPreference mUserMode = null;
	private PreferenceScreen mMotionControl = null;
	private PreferenceScreen mSingleSignOn = null;
	private PreferenceScreen mCreateUser = null;
	private PreferenceScreen mManageUser = null;
        private CheckBoxPreference mDisableAirplaneMode = null;
	private CheckBoxPreference mDisableVolume = null;
	private EditTextPreference mLogoffTimer = null;
	private ListPreference mAppMode = null;	
	private PreferenceScreen mLogoff = null;
	
	/**
	 * Private "launcher" preferences, separate from the default preferences that onCreate reads
	 * the user mode from.
	 */
	private SharedPreferences mPref;
	
	private Resources mRes;
	/**
	 * Created only inside the launcher dialog OK callbacks, so it stays null unless one of them
	 * ran; onDestroy closes it only when set.
	 */
	private UserProfileManager mUserProfile = null;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
	    
	    Log.d(TAG, "onCreate");
	    super.onCreate(savedInstanceState);
	    // The cast requires the host to be AdminPreferences; this reference is then the Context
	    // for Status, Utils, dialogs and profile writes.
	    this.mAdminPreference = (AdminPreferences)getActivity();
	    mPref = getActivity().getSharedPreferences("launcher", Context.MODE_PRIVATE);
	    mRes = getActivity().getResources();
	    // The findPreference lookups below rely on keys defined in this XML; a missing key returns
	    // null and the cast or setter call after it would throw.
	    addPreferencesFromResource(R.xml.admin_preference);
	    
	    mBasicSettingsCategory = (PreferenceCategory) findPreference(KEY_BASIC_SETTINGS);
	    mMotionControl= (PreferenceScreen) findPreference(KEY_MOTION);
	    mSingleSignOn= (PreferenceScreen) findPreference(KEY_SSO);
	    mLogoffTimer = (EditTextPreference)findPreference(KEY_LOGOFF_TIMEOUT);
	    // A plain number input type gives a digit keyboard with no sign key; the range itself is
	    // checked in the watcher below.
	    mLogoffTimer.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
	    mLogoffTimer.setOnPreferenceChangeListener(this);
	    mLogoffTimer.setOnPreferenceClickListener(this);
	    mLogoffTimer.getEditText().addTextChangedListener(new TextWatcher() {
	        
	        @Override
	        public void onTextChanged(CharSequence text, int start, int before, int count) {
	            try{
	                // Empty text makes parseInt throw, which is caught and logged, so clearing the
	                // field is allowed and not reverted.
	                int logoutTime = Integer.parseInt(text.toString());
	                // Text over 500, below 0 or containing "000" is replaced with the pre-edit
	                // text, e.g. typing 0 after "60" gives "600", which is over 500, so the field
	                // goes back to "60".
	                if (text.toString().contains("000") || logoutTime < 0 || logoutTime > 500){
	                    // This setText fires the watcher again; the restored text is normally in
	                    // range, so the second pass leaves it alone.
	                    mLogoffTimer.getEditText().setText(mLastLogoffText);
	                }
	            }catch (Exception e){
	                e.printStackTrace();
	            }
	        }
	        
	        @Override
	        public void beforeTextChanged(CharSequence 
	                s, int start,  int count,  int after) { 
	            try {
	                // Records the text before every edit, including edits made by the setText call
	                // above.
	                mLastLogoffText = s.toString();
	            } catch (Exception e) {
	                e.printStackTrace();
                    }     
	        }
	        @Override
	        public void afterTextChanged(Editable s) { }
	    });
	    
	    // Clamped to 500 only for the summary; the stored value is not rewritten here, e.g. a
	    // stored 720 shows the summary for 500.
	    int logoffTime = mPref.getInt(KEY_LOGOFF_TIMEOUT, Const.DEFAULT_LOGOFF_TIMER);
	    if (logoffTime > 500){
	        logoffTime = 500;
	    }
	    mLogoffTimer.setSummary(getLogoffTimerSummary(logoffTime));
	    
	    
	    mCreateUser = (PreferenceScreen) findPreference(KEY_CREATE_USER);
            mManageUser = (PreferenceScreen) findPreference(KEY_MANAGE_USER);
            mDisableAirplaneMode = (CheckBoxPreference) findPreference(KEY_DISABLE_AIRPLANE_MODE);
            // Without airplane-mode support the checkbox is removed from the basic category and
            // gets no listener; otherwise it starts checked unless the launcher prefs hold false.
            if (!Utils.isSupportDisableAirplaneMode()) {
                mBasicSettingsCategory.removePreference(mDisableAirplaneMode);
            } else {
                mDisableAirplaneMode.setOnPreferenceChangeListener(this);
                mDisableAirplaneMode.setChecked(mPref.getBoolean("key_disable_airplane_mode", true));
            }
            
            mDisableVolume = (CheckBoxPreference) findPreference("pref_key_disable_volume_mode");
            mDisableVolume.setOnPreferenceChangeListener(this);
	    // Checkbox states come from the launcher prefs rather than the preference's own persisted
	    // value; onPreferenceChange writes each new value back there so the two stay in step.
	    mDisableVolume.setChecked(mPref.getBoolean("pref_key_disable_volume_mode", false));

	    mManagementCategory = (PreferenceCategory) findPreference(KEY_MANAGEMENT);
	    mEnableLauncher = (SwitchPreference) findPreference(KEY_ENABLE);
	    mUserMode = (ListPreference) findPreference(KEY_USER_MODE);
	    mAppMode = (ListPreference) findPreference(KEY_APP_MODE);
	    
	    new Status(mAdminPreference);
	    // reflect the current launcher state in the switch
            mEnableLauncher.setChecked(Utils.isLauncherEnabled(mAdminPreference));
	    // enable/disable listener
	    mEnableLauncher.setOnPreferenceChangeListener(this);
	    mUserMode.setOnPreferenceChangeListener(this);
	    mAppMode.setOnPreferenceChangeListener(this); 
	    
	    // check and make Profile sub folder is present or not
	    createProfileFolder();
	    
	    // User mode comes from the default prefs where the ListPreference persists it, defaulting
	    // to "1"; mode "0" greys out create-user and any other value enables it.
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAdminPreference);
	    String userMode = prefs.getString(KEY_USER_MODE, "1");
	    Log.i(TAG, "Current User Mode: " + userMode);
	    if(userMode.equalsIgnoreCase("0")){
	    	PreferenceScreen createUser = (PreferenceScreen)findPreference(KEY_CREATE_USER);
		createUser.setEnabled(false);
	    }
	    else{
	    	PreferenceScreen createUser = (PreferenceScreen)findPreference(KEY_CREATE_USER);
		createUser.setEnabled(true);
	    }
        }
	
	@Override
	public void onResume(){
	    Log.d(TAG, "onResume");
            super.onResume();
	    // Summaries are refreshed on every resume, so state changed while this screen was hidden
	    // shows on return.
	    if(mPref.getBoolean("motion_enable", false) == true){
	    	mMotionControl.setSummary(R.string.setting_enabled);
	    }
	    else{
		mMotionControl.setSummary(R.string.setting_disabled);
	    }
	    
	    boolean isSSOEnabled = SSOConfig.isSSOEnabled(mAdminPreference);
	    if(isSSOEnabled) {	    	
	    	mSingleSignOn.setSummary(R.string.setting_enabled);	    	     
	    }
	    else{
	    	mSingleSignOn.setSummary(R.string.setting_disabled);
	    }
	    // update title of preference based on SSO mode
	    updateSSOStatus(isSSOEnabled);
	}
	
	/**
	 * Only titles change: SSO on selects the profile titles and SSO off the user titles for the
	 * create and manage entries.
	 */
	private void updateSSOStatus(boolean isEnabled){
		// update title of preference based on SSO mode
		if (isEnabled){
			mCreateUser.setTitle(R.string.create_new_profile);
			mManageUser.setTitle(R.string.manage_profiles);
		} else {
			mCreateUser.setTitle(R.string.app_name_create_new_user);
			mManageUser.setTitle(R.string.app_name_manager_user);
		}
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
	    // Runs when the timer entry is tapped: a fresh 0..500 filter replaces any earlier filters,
	    // and the field is preset to the stored value clamped to 500 with the cursor at the end,
	    // e.g. a stored 30 shows "30" with the cursor after the 0.
	    if (preference.getKey().equals(KEY_LOGOFF_TIMEOUT)) {
		EditText editText = ((EditTextPreference) preference).getEditText();
	        editText.setFilters(new InputFilter[] {new InputFilterMinMax(getActivity(), "0", "500")});
	        int logoffTime = mPref.getInt(KEY_LOGOFF_TIMEOUT, Const.DEFAULT_LOGOFF_TIMER);
	        if (logoffTime > 500){
	            logoffTime = 500;
	        }
		editText.setText(String.valueOf(logoffTime));
		editText.setSelection(String.valueOf(logoffTime).length());
	    }
	    
	    return true;
	}
	

	void createProfileFolder(){
	      File profileFolder = new File("/data/data/com.honeywell.tools.honeywelllauncher/Profile/");
	        
	        // Created only when absent; an existing folder is left as it is.
	        if (!profileFolder.exists())
	        {
	        	profileFolder.mkdir();
	        } 
	}
	
	private String getLogoffTimerSummary(int value){
	    String ret;
	    // Zero means the timer is off and gets its own text; any other value is formatted into the
	    // summary, e.g. 15 fills the placeholder with 15.
	    if (value == 0){
	        ret = mRes.getString(R.string.logoff_timeout_summary_disable);
	    } else {
	        ret = mRes.getString(R.string.logoff_timeout_summary, value);
	    }
	    return ret;
	}
	
	
	
	
	/**
	 * Always returns true, so the framework also persists each new value under the preference's
	 * own key; the branches below add side effects and mirror values into the launcher prefs.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    // retrieve current state of launcher (enabled or disabled (true or false))							
	    // update the current launcher state for use in rest of the function
	    new Status(mAdminPreference);
	    boolean currentStatus = Utils.isLauncherEnabled(mAdminPreference);	    	
	    // check to see what caused this function to be called
		if (preference.toString().equalsIgnoreCase("Status")){
			// cast preference object to boolean variable for easy comparison
			boolean isEnabled = (Boolean) newValue;
			// for easy program control flow local currentStatus is compared
			// to function parameter isEnabled, any logic here is only considered
			// if currentStatus and isEnabled do not match
			if (currentStatus != isEnabled){
				// if launcher is enabled and user disables it, then currentStatus != isEnabled
				if (currentStatus == true && (currentStatus != isEnabled)){
					// Not cancelable, so only OK or Cancel closes it; Cancel turns the switch back
					// on because the framework has already taken the off value.
					AlertDialog.Builder adb = new AlertDialog.Builder(mAdminPreference);
					adb.setMessage(R.string.prompt_disable);
					adb.setCancelable(false);
					adb.setTitle(R.string.title_disable)
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){									
							// get launcher status and updates UI status for any saved profile								
							Status status = new Status(mAdminPreference);
							mUserProfile = new UserProfileManager(mAdminPreference);
							// passes admin as user name
							mUserProfile.writeProfileXMLFileSerializer("admin");															
							//clear out any user profile
							status.clearCurrentUser();
							//update UI status to login page
							status.setLauncherUIStatus("login");
							//update multi user status to off/disabled
							status.setMultipleUserModeState(false);	
							Utils.saveCurrentMobileDataState(mAdminPreference);
							Utils.setLauncherState(mAdminPreference, false);
							// Closes the home screen through its static reference, which must
							// already be set by HomeActivity or this call throws.
							HomeActivity.sHomeActivity.finish();
							
							mEnableLauncher.setChecked(false);							
							// close out AdminPreferences activity
							mAdminPreference.finish();
							//Disable Launcher Package
			             	ComponentEnabelOp comOp = new ComponentEnabelOp(mAdminPreference);
			             	// These calls run after finish(), which only schedules teardown, so
			             	// the activity is still usable as a Context here.
			             	comOp.disableLauncherActivity();
			             	//disable the accessibility
			             	comOp.setAccessibility(false);														
						}
						})
						.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							mEnableLauncher.setChecked(true);
							}							
						})
						.show();						
				}
				// if launcher is disabled and user enables it, then currentStatus != isEnabled
				if (currentStatus == false && (currentStatus != isEnabled)){
					// Mirrors the disable dialog: not cancelable, and Cancel turns the switch back
					// off.
					AlertDialog.Builder adb = new AlertDialog.Builder(mAdminPreference);
					adb.setMessage(R.string.prompt_enable);
					adb.setCancelable(false);
					adb.setTitle(R.string.title_enable)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){										
							//close AdminPreference activity
							mAdminPreference.finish();
							//Enable Launcher Package
			             	ComponentEnabelOp comOp = new ComponentEnabelOp(mAdminPreference);
			             	// Components and accessibility are enabled before the profile write
			             	// and the Status reset that follow.
			             	comOp.enableLauncherActivity(false);
			             	comOp.enableHoneywellLauncherReceiver();
			             	//Enable the accessibility
			             	comOp.setAccessibility(true);
			             	// get current launcher status and update launcher UI status to 
			    			// account for any saved user profile
			    			Status status = new Status(mAdminPreference);
			    			mUserProfile = new UserProfileManager(mAdminPreference);
			    			//before enabling launcher, check current user
			    			if (status.getCurrentUser() == null){
			    				// if there is no current user then pass admin
			    				mUserProfile.writeProfileXMLFileSerializer("admin");
			    			} else {
			    				// if there is a user write the profile of the current user
			    				mUserProfile.writeProfileXMLFileSerializer(status.getCurrentUser());
			    			}			    			
			    			// Cleared only after getCurrentUser was used above to choose which
			    			// profile to write; the reset then leaves the UI at login with
			    			// multi-user mode on.
			    			status.clearCurrentUser();					    			
			    			status.setLauncherUIStatus("login");
			    			status.setMultipleUserModeState(true);
			    			Utils.setLauncherState(mAdminPreference, true);	    			
			    			mEnableLauncher.setChecked(true);
							Utils.saveWifiState(mAdminPreference);
							}							
						})
						.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
								mEnableLauncher.setChecked(false);
							}							
						})
						.show();						
				}
			}				
		} else if (preference.toString().equalsIgnoreCase("User Mode")){		    
		    Log.i(TAG, "User Mode -> Changed");
		    Log.i(TAG, "newValue.toString() = " + newValue.toString());
		    // update user mode settings based on new value
		    if(newValue.toString().equalsIgnoreCase("0")){
		    	Log.i(TAG, "Single User Mode -> Launch Create User");
				// Single-user mode leaves this screen and opens user creation by explicit class
				// name, then greys out create-user just as onCreate does for mode "0".
				mAdminPreference.finish();
	        	Intent intent = new Intent();
	        	intent.setClassName("com.honeywell.tools.honeywelllauncher", "com.honeywell.tools.honeywelllauncher.usercreation.UserCreationActivity");
	        	mAdminPreference.startActivity(intent);
	        	Log.i(TAG, "Single User Mode -> Launched Create User");	
	        	// gray out the create user preference screen
				PreferenceScreen createUser = (PreferenceScreen)findPreference(KEY_CREATE_USER);
				createUser.setEnabled(false);
			}
			else{
				//enable create user
				PreferenceScreen createUser = (PreferenceScreen)findPreference(KEY_CREATE_USER);
				createUser.setEnabled(true);
			}
		    // Mirrored as an int into the launcher prefs; parseInt throws if the list value is not
		    // numeric, e.g. "0" is stored as 0.
		    mPref.edit().putInt("pref_key_user_mode", Integer.parseInt(newValue.toString())).commit();
		}else if (preference.getKey().equals(KEY_SSO)){
			// SSO state is saved through SSOConfig and the create and manage titles follow it at
			// once instead of waiting for onResume.
			SSOConfig.setSSOStatus(mAdminPreference, (Boolean)newValue);
			updateSSOStatus((Boolean)newValue);
		}else if (preference.getKey().equals(KEY_DISABLE_AIRPLANE_MODE)){
			mPref.edit().putBoolean("key_disable_airplane_mode", (Boolean)newValue).commit();
		}else if (preference.getKey().equals("pref_key_disable_volume_mode")){
			mPref.edit().putBoolean("pref_key_disable_volume_mode", (Boolean)newValue).commit();
		}

		else if (preference.getKey().equals("pref_key_app_mode")){
			mPref.edit().putInt("pref_key_app_mode", Integer.parseInt(newValue.toString())).commit();
		}
		else if (preference.getKey().equals(KEY_LOGOFF_TIMEOUT)){
		    // Empty input only shows a toast and leaves the stored int as it was; otherwise, e.g.
		    // "45" sets the text, sets the summary for 45 and stores 45.
		    if (newValue.toString().length() > 0) {
	                int logoffTime = Integer.parseInt(newValue.toString());
	                
	                mLogoffTimer.setText(newValue.toString());
			mLogoffTimer.setSummary(getLogoffTimerSummary(logoffTime));
			// Moves the cursor to the end of the new text in the dialog's field.
			mLogoffTimer.getEditText().setSelection(mLogoffTimer.getText().length());
			
			mPref.edit().putInt(KEY_LOGOFF_TIMEOUT, logoffTime).commit();
		    }else{
		        Utils.showToast(mAdminPreference , getString(R.string.speed_time_not_null));
		    }
		}
		return true;
	}
	
    @Override
    public void onDestroy(){
	// Only the launcher dialog callbacks create a profile manager, so there may be nothing to
	// close.
	if(mUserProfile != null){
    		mUserProfile.close();
    	}
	super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home finishes the host activity; every item, home or not, is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            mAdminPreference.finish();
        }
        return true;
    }
}
