/*
 * Shows and edits one user account's permissions and account actions as a preference screen.
 * onCreate reads the user name from the hosting activity's intent, inflates the preference XML,
 * binds each entry and loads the current values through UserPermissionManager. Checkbox toggles
 * reach onPreferenceChange, which writes each new value straight back. Clicks on the delete, reset
 * and whitelist entries reach onPreferenceClick, which shows a confirmation dialog or opens the
 * whitelist editor. Both callbacks depend on the user name and the preference fields that onCreate
 * sets up.
 */
package com.honeywell.tools.honeywelllauncher.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.sso.SsoPreferences;
import com.honeywell.tools.honeywelllauncher.usercreation.WhiteListSettingActivity;
import com.honeywell.tools.honeywelllauncher.util.LauncherUtils;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDatabase;

import java.security.SecureRandom;

/**
 * Serves as its own change and click listener for every bound preference, so each callback tells
 * entries apart by comparing the incoming preference with the cached fields.
 */
public class UserDetailFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    // Debug
    private static final String TAG = UserDetailFragment.class.getSimpleName();
    /**
     * Checkbox entries found by key in onCreate; each checked state mirrors one permission stored
     * through UserPermissionManager for userName.
     */
    private CheckBoxPreference wifiPref = null;
    private CheckBoxPreference wifiControlPref = null;
    private CheckBoxPreference networkPref = null;
    private CheckBoxPreference bluetoothPref = null;
    private CheckBoxPreference sdCardPref = null;
    private CheckBoxPreference ezConfigPref = null;
    private CheckBoxPreference passwordPref = null;
    private CheckBoxPreference autoRunPref = null;
    private CheckBoxPreference profilePref = null;

    /**
     * Plain entry with only a click listener; clicking it opens the whitelist editor for this
     * user.
     */
    private Preference editWhitelistPref = null ;
    
    
    /**
     * Action entries handled in onPreferenceClick; resetPref is removed from its category when SSO
     * is enabled or the user is Default.
     */
    private PreferenceScreen deletePref = null;
    private PreferenceScreen resetPref = null;

    /**
     * User being edited, read from the "user_name" intent extra; it keys every permission read and
     * write, database call and dialog message, and stays null if the intent has no extras.
     */
    private String userName = null;
    /**
     * Hosting activity, cached once and used as the context for managers, dialogs, the database
     * and the toasts.
     */
    private Activity activity = null;

    /*
     * (non-Javadoc)
     * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Must run before the findPreference lookups below, which find nothing until the XML has
        // been inflated.
        addPreferencesFromResource(R.xml.user_detail_edit);
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            userName = bundle.getString("user_name");
        }
        wifiPref = (CheckBoxPreference) findPreference("wifiswitch");
        wifiControlPref = (CheckBoxPreference) findPreference("wificontrolswitch");

        networkPref = (CheckBoxPreference) findPreference("networkswitch");
        // disable the mobile network option if there is no telephony feature
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            networkPref.setEnabled(false);
        } else {
            networkPref.setEnabled(true);
        }
        bluetoothPref = (CheckBoxPreference) findPreference("bluetoothswitch");
        sdCardPref = (CheckBoxPreference) findPreference("sdcardswitch");
        ezConfigPref = (CheckBoxPreference) findPreference("ezconfigswitch");
        passwordPref = (CheckBoxPreference) findPreference("passwordswitch");
        autoRunPref = (CheckBoxPreference) findPreference("autorunswitch");
        profilePref = (CheckBoxPreference) findPreference("profileswitch");
        editWhitelistPref = (Preference) findPreference("editwhitelist");
        deletePref = (PreferenceScreen) findPreference("deleteuser");
        resetPref = (PreferenceScreen) findPreference("resetuser");

        // Listeners are registered before the values are loaded below; calling setChecked from
        // code does not invoke onPreferenceChange, so loading writes nothing back.
        wifiPref.setOnPreferenceChangeListener(this);
        wifiControlPref.setOnPreferenceChangeListener(this);
        networkPref.setOnPreferenceChangeListener(this);
        bluetoothPref.setOnPreferenceChangeListener(this);
        sdCardPref.setOnPreferenceChangeListener(this);
        ezConfigPref.setOnPreferenceChangeListener(this);
        passwordPref.setOnPreferenceChangeListener(this);
        autoRunPref.setOnPreferenceChangeListener(this);
        profilePref.setOnPreferenceChangeListener(this);
        // get user permissions manager
        UserPermissionManager permMan = new UserPermissionManager(activity, userName);
        // The Wi-Fi control checkbox depends on Wi-Fi network permission. When that permission is
        // off, the control is disabled and its checked state is not loaded from the manager.
        wifiPref.setChecked(permMan.getWifiNetworkPermission());
        if (permMan.getWifiNetworkPermission()) {
            wifiControlPref.setEnabled(true);
            wifiControlPref.setChecked(permMan.getWifiSwitchPermission());

        } else {
            wifiControlPref.setEnabled(false);
        }
        networkPref.setChecked(permMan.getMobileNetworkPermission());
        bluetoothPref.setChecked(permMan.getBluetoothPermission());
        sdCardPref.setChecked(permMan.getSdCardPermission());
        ezConfigPref.setChecked(permMan.getEzConfigPermission());
        passwordPref.setChecked(permMan.getPasswordPermission());
        autoRunPref.setChecked(permMan.getAutoRunPermission());
        profilePref.setChecked(permMan.getChangeProfilePermission());
        // Action entries get click listeners rather than change listeners.
        editWhitelistPref.setOnPreferenceClickListener(this);
        deletePref.setOnPreferenceClickListener(this);
        resetPref.setOnPreferenceClickListener(this);
        // Titles the screen with the user name.
        activity.setTitle(userName);

        // With SSO enabled, the password permission and reset entries are removed and the delete
        // entry is retitled with the profile wording.
        if (SsoPreferences.isSsoEnabled(getActivity())) {
            ((PreferenceCategory) findPreference("management")).removePreference(passwordPref);
            ((PreferenceCategory) findPreference("key_account")).removePreference(resetPref);
            deletePref.setTitle(R.string.delete_profile);
        }

        // The Default user gets no password permission or password reset options
        if (userName.equals("Default")) {
            // Categories are looked up by key, and an entry is removed only from a category that
            // is found.
            PreferenceCategory userMgmtCategory = (PreferenceCategory) findPreference("management");
            PreferenceCategory accountCategory = (PreferenceCategory) findPreference("key_account");
            if (userMgmtCategory != null) {
                userMgmtCategory.removePreference(passwordPref);
            }
            if (accountCategory != null) {
                accountCategory.removePreference(resetPref);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        boolean status = false;
        //new user permissions manager
        UserPermissionManager permissionManager = new UserPermissionManager(activity, userName);
        // when Wi-Fi
        if (preference.equals(wifiPref)) {
            // For a CheckBoxPreference, newValue is the Boolean checked state the user is
            // switching to.
            status = (Boolean) newValue;
            permissionManager.setWifiNetworkPermission(status);
            // set the wi-fi control to disable if user does not have permission
            if (permissionManager.getWifiNetworkPermission()) {
                wifiControlPref.setEnabled(true);
                // Re-enabling the control also reloads its own stored value, which may have
                // changed while it was disabled.
                wifiControlPref.setChecked(permissionManager.getWifiSwitchPermission());
            } else {
                wifiControlPref.setEnabled(false);
            }

        } else if (preference.equals(wifiControlPref)) {
            status = (Boolean) newValue;
            permissionManager.setWifiSwitchPermission(status);

        // when Mobile Network
        } else if (preference.equals(networkPref)) {
            status = (Boolean) newValue;
            permissionManager.setMobileNetworkPermission(status);
        // when Bluetooth
        } else if (preference.equals(bluetoothPref)) {
            status = (Boolean) newValue;
            permissionManager.setBluetoothPermission(status);
        // when SD Card
        } else if (preference.equals(sdCardPref)) {
            status = (Boolean) newValue;
            permissionManager.setSdCardPermission(status);
            // when Change Password
        } else if (preference.equals(passwordPref)) {
            status = (Boolean) newValue;
            permissionManager.setPasswordPermission(status);
            // when Change AutoRun
        } else if (preference.equals(autoRunPref)) {
            status = (Boolean) newValue;
            permissionManager.setAutoRunPermission(status);
            // when Change Profile
        } else if (preference.equals(profilePref)) {
            status = (Boolean) newValue;
            permissionManager.setChangeProfilePermission(status);
            // when EzConfig
        } else if (preference.equals(ezConfigPref)) {
            status = (Boolean) newValue;
            permissionManager.setEzConfigPermission(status);
        }
        // Always accepts the change, so the checkbox keeps its new state; a preference that
        // matches no branch is accepted without a write.
        return true;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // when remove user
        if (preference.equals(deletePref)) {
            
            // Show an alert dialog to the user
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Default dialog strings for deleting a user; the SSO branch swaps in the profile
            // wording.
            int messageId = R.string.prompt_delete_user;
            int titleId = R.string.delete_dialog_title;
            // Modify the strings if SSO is enabled
            if (SsoPreferences.isSsoEnabled(getActivity())) {
                messageId = R.string.prompt_delete_profile;
                titleId = R.string.delete_profile;
            }
            builder.setMessage(messageId).setTitle(titleId)
                    .setPositiveButton(R.string.alert_dialog_delete, new DialogInterface.OnClickListener() {
                        // Confirming removes the user's database entry, clears any SSO default or
                        // guest profile setting that names this user, shows a toast and finishes
                        // the activity.
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Remove the user from the database
                            new UserAccountDatabase(activity).deleteUser(userName);
                            // Remove the default / guest profile entries 
                            if (SsoPreferences.isSsoEnabled(getActivity())) {
                                // Check if default profile matches the one being deleted
                                if (SsoPreferences.getDefaultProfile(getActivity()).equals(userName)) {
                                    // An empty string leaves no default profile pointing at the
                                    // deleted name; the guest profile below is cleared the same
                                    // way.
                                    SsoPreferences.setDefaultProfile(getActivity(),"");
                                }
                                // Check if guest profile matches the one being deleted
                                if (SsoPreferences.getGuestProfile(getActivity()).equals(userName)) {
                                    SsoPreferences.setGuestProfile(getActivity(),"");
                                }
                            }
                            LauncherUtils.showToast(activity, getString(R.string.deleting_user, userName));
                            // Closes the screen, since the user it edits no longer exists.
                            activity.finish();
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, null).show();
        // when reset password
        } else if (preference.equals(resetPref)) {
            // Reset asks for confirmation first; cancelling leaves the stored password unchanged.
            final String resetMessage = getResources().getString(R.string.prompt_reset_password);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(resetMessage)
                    .setTitle(R.string.popup_menu_reset)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        // Confirming builds a password as 100000 plus nextInt(900000), which is
                        // always between 100000 and 999999, so it always has six digits. For
                        // example, a draw of 42 gives "100042". The value is stored and then shown
                        // in the toast.
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Reset the password for the user to a random six-digit value
                            String password = String.valueOf(100000 + new SecureRandom().nextInt(900000));
                            new UserAccountDatabase(activity).resetPassword(userName, password);
                            LauncherUtils.showToast(activity, getString(R.string.reset_user_password, userName,
                                    password));
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, null).show();
            // when editing the whitelist
        } else if (preference.equals(editWhitelistPref)) {
            // The whitelist editor receives the user under the "USER_NAME" key, which differs from
            // the "user_name" key this screen reads.
            Intent intent = new Intent(activity, WhiteListSettingActivity.class);
            intent.putExtra("USER_NAME", userName);
            startActivity(intent);
        }
        // Returns true even when no branch matches.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        // Logs each resume before handing off to the framework.
        Log.d(TAG, "onResume");
        super.onResume();
    }
}
