/*
 * Builds the administrator settings screen from an XML preference resource and mirrors its choices
 * into a private "launcher" SharedPreferences file. onCreate looks up the preferences, seeds their
 * state from stored values and registers this fragment as their change listener (and as click
 * listener for the logoff timeout). onPreferenceChange then acts as one dispatcher: it works out
 * which preference changed and stores or applies the new value. The enable switch goes through
 * confirmation dialogs that apply or remove device policies, set the active user and finish the
 * hosting activity. onResume refreshes summaries and profile titles from stored state, and
 * onDestroy closes the cursor of any UserProfileManager those dialogs created.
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
import com.honeywell.tools.honeywelllauncher.connect.ConnectHelper;
import com.honeywell.tools.honeywelllauncher.sso.SsoPreferences;
import com.honeywell.tools.honeywelllauncher.user.UserProfileManager;
import com.honeywell.tools.honeywelllauncher.util.LauncherPolicyManager;
import com.honeywell.tools.honeywelllauncher.util.InputFilterMinMax;
import com.honeywell.tools.honeywelllauncher.util.LauncherStatePrefs;
import com.honeywell.tools.honeywelllauncher.util.LauncherUtils;

import java.io.File;

public class AdminPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
	/**
	 * Log tag built from the hosting activity's class name, not this fragment's.
	 */
	private final static String logTag = AdminPreferences.class.getSimpleName();
	/**
	 * Hosting activity, cast in onCreate; used as the Context for dialogs, helpers and toasts, and
	 * finished when leaving the screen.
	 */
	private AdminPreferences adminPreferences;
	/**
	 * The private "launcher" file; onPreferenceChange copies each handled value here under the
	 * same key the preference uses.
	 */
	private SharedPreferences sharedPreferences;
	private Resources resources;
	private String basicSettingsKey = "key_basic_settings";
	private String motionKey = "motion";
	private String ssoKey = "key_sso";
	private String createUserKey = "createuser";
	private String manageUserKey = "manageuser";
	private String airplaneModeKey = "key_disable_airplane_mode";
	private String logoffTimeoutKey = "key_logoff_timeout";
	/**
	 * Text the timeout field held just before the latest edit; the TextWatcher writes it back when
	 * new text is rejected.
	 */
	private String lastTimeoutText = "0";
	private PreferenceCategory basicCategory = null;
	private PreferenceCategory managementCategory = null;
	private SwitchPreference launcherSwitch = null;
	private ListPreference userModeList = null;
	private PreferenceScreen motionScreen = null;
	private PreferenceScreen ssoScreen = null;
	private PreferenceScreen createUserScreen = null;
	private PreferenceScreen manageUserScreen = null;
	private CheckBoxPreference airplaneModeCheckBox = null;
	private CheckBoxPreference volumeModeCheckBox = null;
	private EditTextPreference logoffTimeoutPreference = null;
	private ListPreference appModeList = null;
	private PreferenceScreen spareScreen = null;
	/**
	 * Assigned only when a dialog's OK button runs, so it may still be null when onDestroy checks
	 * it.
	 */
	private UserProfileManager profileManager = null;

	/**
	 * Zero selects the "disabled" wording; any other value is formatted into the summary string,
	 * e.g. 30 gives logoff_timeout_summary with 30 inserted.
	 */
	private String timeoutSummary(int value) {
		return value == 0
				? resources.getString(R.string.logoff_timeout_summary_disable)
				: resources.getString(R.string.logoff_timeout_summary, value);
	}

	/**
	 * Called from onResume and right after the SSO preference changes, so both profile entries
	 * show the wording that matches the current SSO state.
	 */
	private void updateProfileTitles(boolean ssoEnabled) {
		if (ssoEnabled) {
			createUserScreen.setTitle(R.string.create_new_profile);
			manageUserScreen.setTitle(R.string.manage_profiles);
		} else {
			createUserScreen.setTitle(R.string.app_name_create_new_user);
			manageUserScreen.setTitle(R.string.app_name_manager_user);
		}
	}

	/**
	 * mkdir creates only the last path segment, so the parent directory must already exist; its
	 * boolean result is ignored, and an existing folder is left as it is.
	 */
	void createProfileFolder() {
		String path = "/data/data/com.honeywell.tools.honeywelllauncher/Profile/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	public void onCreate(final Bundle savedInstanceState) {
        Log.d(logTag, "onCreate");
        super.onCreate(savedInstanceState);
		adminPreferences = (AdminPreferences) getActivity();
        sharedPreferences = getActivity().getSharedPreferences("launcher", Context.MODE_PRIVATE);
        resources = getActivity().getResources();
        // Must run before the findPreference calls below, which otherwise find nothing and return
        // null.
        addPreferencesFromResource(R.xml.admin_preference);

        basicCategory = (PreferenceCategory) findPreference(basicSettingsKey);
        motionScreen = (PreferenceScreen) findPreference(motionKey);
        ssoScreen = (PreferenceScreen) findPreference(ssoKey);
        logoffTimeoutPreference = (EditTextPreference) findPreference(logoffTimeoutKey);
        // Number input type gives a digits-only keyboard, with no sign or decimal point.
        logoffTimeoutPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        logoffTimeoutPreference.setOnPreferenceChangeListener(this);
        logoffTimeoutPreference.setOnPreferenceClickListener(this);
        // beforeTextChanged saves the old text and onTextChanged puts it back if the new text is
        // out of range. For example, typing a 1 after "50" gives 501, above 500, so the field
        // reverts to "50".
        logoffTimeoutPreference.getEditText().addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    int value = Integer.parseInt(s.toString());
                    // The substring test also rejects text such as "000", which parses to 0 and
                    // would pass the range check. Empty text makes parseInt throw; the exception
                    // is caught, so the field can be cleared.
                    if (s.toString().contains("000") || value < 0 || value > 500) {
                        logoffTimeoutPreference.getEditText().setText(lastTimeoutText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    lastTimeoutText = s.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // The stored value is capped at 500 for the summary only; the stored int itself is not
        // changed here.
        int logoffTimeout = sharedPreferences.getInt("key_logoff_timeout", 0);
        if (logoffTimeout > 500) logoffTimeout = 500;
        logoffTimeoutPreference.setSummary(timeoutSummary(logoffTimeout));
        createUserScreen = (PreferenceScreen) findPreference(createUserKey);
        manageUserScreen = (PreferenceScreen) findPreference(manageUserKey);
        airplaneModeCheckBox = (CheckBoxPreference) findPreference(airplaneModeKey);
        // The airplane-mode option stays only when LauncherUtils' device check passes. Otherwise
        // it is removed from the basic category and gets no listener. Its stored default is true.
        if (!LauncherUtils.isCT50Device()) {
            basicCategory.removePreference(airplaneModeCheckBox);
        } else {
            airplaneModeCheckBox.setOnPreferenceChangeListener(this);
            airplaneModeCheckBox.setChecked(sharedPreferences.getBoolean("key_disable_airplane_mode", true)); // Default is "Checked"
        }
        volumeModeCheckBox = (CheckBoxPreference) findPreference("pref_key_disable_volume_mode");
        volumeModeCheckBox.setOnPreferenceChangeListener(this);
        // The volume-mode checkbox starts from the launcher file, defaulting to false when no
        // value was ever stored.
        volumeModeCheckBox.setChecked(sharedPreferences.getBoolean("pref_key_disable_volume_mode", false));
        managementCategory = (PreferenceCategory) findPreference("management");
        launcherSwitch = (SwitchPreference) findPreference("enable_launcher");

        userModeList = (ListPreference) findPreference("pref_key_user_mode");
        appModeList = (ListPreference) findPreference("pref_key_app_mode");
        launcherSwitch.setSwitchTextOn(R.string.switch_text_on);
        launcherSwitch.setSwitchTextOff(R.string.switch_text_off);
        LauncherStatePrefs launcherStatePrefs = new LauncherStatePrefs(adminPreferences);
        // The switch shows the login state rather than a stored flag; onPreferenceChange compares
        // requests against the same check.
        boolean loggedIn = LauncherUtils.isUserLoggedIn(adminPreferences);
        launcherSwitch.setChecked(loggedIn);
        launcherSwitch.setOnPreferenceChangeListener(this);
        userModeList.setOnPreferenceChangeListener(this);
        appModeList.setOnPreferenceChangeListener(this);
        createProfileFolder();
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(adminPreferences);
        // User mode is read from the default preferences with "1" as the fallback; the value "0"
        // disables the create-user entry, as onPreferenceChange also does.
        String currentUserMode = defaultPreferences.getString("pref_key_user_mode", "1");
        Log.i(logTag, "Current User Mode: " + currentUserMode);

        if (currentUserMode.equalsIgnoreCase("0")) {
            ((PreferenceScreen) findPreference("createuser")).setEnabled(false);
        } else {
            ((PreferenceScreen) findPreference("createuser")).setEnabled(true);
        }
    }

	@Override
	public void onDestroy() {
		// Closes the cursor of the profile manager a dialog created, before the fragment is torn
		// down.
		if (profileManager != null) {
			profileManager.closeCursor();
		}
		super.onDestroy();
	}

	/**
	 * Every menu item is reported as handled, but only the home button closes the activity.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// app icon in action bar clicked; goto parent activity.
			adminPreferences.finish();
		}
		return true;
	}

	/**
	 * The enable switch and user-mode list are matched by comparing preference.toString() with
	 * string resources; the others are matched by key. It returns true in every branch, so the
	 * framework stores the new value at once, even before a dialog is answered.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
        new LauncherStatePrefs(adminPreferences);
        boolean loggedIn = LauncherUtils.isUserLoggedIn(adminPreferences);
        if (preference.toString().equalsIgnoreCase(getString(R.string.preferences_enable_honeywelllauncher))) {
            // Acts only when the requested state differs from the login state. Switching on while
            // already logged in does nothing.
            if (loggedIn != (Boolean) newValue) {
                if (loggedIn && (loggedIn != (Boolean) newValue)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(adminPreferences);
                    builder.setMessage(R.string.prompt_disable);
                    // Cannot be dismissed, so the user must choose OK or Cancel, and each button
                    // sets the switch state itself.
                    builder.setCancelable(false);
                    builder.setTitle(R.string.title_disable)
                            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The disable path makes "admin" the active user, clears
                                    // launcher state with close reason "login", and turns off the
                                    // launcher and the home/recent features. It then closes the
                                    // home and settings screens, restores system settings, removes
                                    // policies and reports an admin logout.
                                    LauncherStatePrefs launcherStatePrefs = new LauncherStatePrefs(adminPreferences);

                                    profileManager = new UserProfileManager(adminPreferences);
                                    profileManager.setActiveUser("admin");
                                    launcherStatePrefs.clearState();
                                    launcherStatePrefs.setCloseReason("login");
                                    launcherStatePrefs.setLauncherEnabled(false);
                                    LauncherUtils.disableLauncher(adminPreferences);
                                    LauncherUtils.setHomeAndRecentFeatureEnable(adminPreferences, false);
                                    // Relies on HomeActivity.activeActivity holding a live
                                    // instance when OK is pressed.
                                    HomeActivity.activeActivity.finish();
                                    launcherSwitch.setChecked(false);
                                    adminPreferences.finish();
                                    LauncherPolicyManager policyManager = new LauncherPolicyManager(adminPreferences);
                                    policyManager.restoreSystemSettings();
                                    policyManager.removePolicies();
                                    policyManager.setPoliciesApplied(false);
                                    ConnectHelper.reportLogout(adminPreferences, "admin");
                                }
                            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The framework has already stored the unchecked value, so
                                    // Cancel must set the switch back to checked.
                                    launcherSwitch.setChecked(true);
                                }
                            }).show();
                }
                if (!loggedIn && (loggedIn != (Boolean) newValue)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(adminPreferences);
                    builder.setMessage(R.string.prompt_enable);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.title_enable)
                            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                // The enable path applies policies first, then restores the last
                                // user, clears state and turns the launcher and home/recent
                                // features back on.
                                public void onClick(DialogInterface dialog, int id) {
                                    adminPreferences.finish();
                                    LauncherPolicyManager policyManager = new LauncherPolicyManager(adminPreferences);
                                    policyManager.setSystemSettingsRestored(false);
                                    policyManager.applyPolicies();
                                    policyManager.setPoliciesApplied(true);
                                    LauncherStatePrefs launcherStatePrefs = new LauncherStatePrefs(adminPreferences);
                                    profileManager = new UserProfileManager(adminPreferences);
                                    // When no last user name was recorded, the launcher starts as
                                    // "admin".
                                    if (launcherStatePrefs.getLastUserName() == null) {
                                        profileManager.setActiveUser("admin");
                                    } else {
                                        profileManager.setActiveUser(launcherStatePrefs.getLastUserName());
                                    }
                                    launcherStatePrefs.clearState();
                                    launcherStatePrefs.setCloseReason("login");
                                    launcherStatePrefs.setLauncherEnabled(true);
                                    LauncherUtils.setHomeAndRecentFeatureEnable(adminPreferences, true);
                                    launcherSwitch.setChecked(true);
                                    LauncherUtils.enableLauncher(adminPreferences);
                                }
                            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    launcherSwitch.setChecked(false);
                                }
                            }).show();
                }
            }
        } else if (preference.toString().equalsIgnoreCase(getString(R.string.title_user_mode))) {
            Log.i(logTag, "User Mode -> Changed");
            Log.i(logTag, "newValue.toString() = " + newValue.toString());
            // The code logs "0" as single-user mode. It closes settings, opens
            // UserCreationActivity by explicit class name and disables the create-user entry.
            if (newValue.toString().equalsIgnoreCase("0")) {
                Log.i(logTag, "Single User Mode -> Launch Create User");
                adminPreferences.finish();
                Intent intent = new Intent();
                intent.setClassName("com.honeywell.tools.honeywelllauncher", "com.honeywell.tools.honeywelllauncher.usercreation.UserCreationActivity");
                adminPreferences.startActivity(intent);
                Log.i(logTag, "Single User Mode -> Launched Create User");
                ((PreferenceScreen) findPreference("createuser")).setEnabled(false);
            } else {
                ((PreferenceScreen) findPreference("createuser")).setEnabled(true);
            }
            // Stored as an int in the launcher file; a list value that is not numeric would make
            // parseInt throw.
            sharedPreferences.edit().putInt("pref_key_user_mode", Integer.parseInt(newValue.toString())).commit();
        } else if (preference.getKey().equals(ssoKey)) {
            // Titles are updated straight away, without waiting for onResume.
            SsoPreferences.setSsoEnabled(adminPreferences, (Boolean) newValue);
            updateProfileTitles((Boolean) newValue);
        } else if (preference.getKey().equals(airplaneModeKey)) {
            sharedPreferences.edit().putBoolean("key_disable_airplane_mode", (Boolean) newValue).commit();
        } else if (preference.getKey().equals("pref_key_disable_volume_mode")) {
            sharedPreferences.edit().putBoolean("pref_key_disable_volume_mode", (Boolean) newValue).commit();
        } else if (preference.getKey().equals("pref_key_app_mode")) {
            sharedPreferences.edit().putInt("pref_key_app_mode", Integer.parseInt(newValue.toString())).commit();
        } else if (preference.getKey().equals(logoffTimeoutKey)) {
            // Empty input only shows a toast; the int in the launcher file keeps its previous
            // value.
            if (newValue.toString().length() > 0) {
                int timeout = Integer.parseInt(newValue.toString());
                logoffTimeoutPreference.setText(newValue.toString());
                logoffTimeoutPreference.setSummary(timeoutSummary(timeout));
                // Moves the caret to the end of the stored text, so later typing appends.
                logoffTimeoutPreference.getEditText().setSelection(logoffTimeoutPreference.getText().length());
                sharedPreferences.edit().putInt("key_logoff_timeout", timeout).commit();
            } else {
                LauncherUtils.showToast(adminPreferences, getString(R.string.speed_time_not_null));
            }
        }
        return true;
    }

    /**
     * On each click the editor gets a 0 to 500 InputFilterMinMax and is filled with the stored
     * value capped at 500. For example, a stored 720 is shown as 500, with the caret after it.
     */
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals(logoffTimeoutKey)) {
            EditText editor = ((EditTextPreference) preference).getEditText();
            editor.setFilters(new InputFilter[]{new InputFilterMinMax(getActivity(), "0", "500")});
            int value = sharedPreferences.getInt("key_logoff_timeout", 0);
            if (value > 500) value = 500;
            editor.setText(String.valueOf(value));
            editor.setSelection(String.valueOf(value).length());
        }
        return true;
    }

    /**
     * Summaries are rebuilt on every resume, so they match values stored while this screen was not
     * in front.
     */
    public void onResume() {
        Log.d(logTag, "onResume");
        super.onResume();
        boolean isSsoEnabled;
        // The motion summary shows "enabled" only when motion_enable is stored true; a missing key
        // counts as disabled.
        boolean isMotionManagerOn = sharedPreferences.getBoolean("motion_enable", false);
        if (isMotionManagerOn) {
            motionScreen.setSummary(R.string.setting_enabled);
        } else {
            motionScreen.setSummary(R.string.setting_disabled);
        }
        isSsoEnabled = SsoPreferences.isSsoEnabled(adminPreferences);
        if (isSsoEnabled) {
            ssoScreen.setSummary(R.string.setting_enabled);
        } else {
            ssoScreen.setSummary(R.string.setting_disabled);
        }
        updateProfileTitles(isSsoEnabled);
    }
}
