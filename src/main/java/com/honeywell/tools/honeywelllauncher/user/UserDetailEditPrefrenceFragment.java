/*
 * Builds and drives the preference page for one user, named by the "user_name" extra of the host
 * activity's intent. onCreate inflates the XML and looks up each entry by key. It loads the user's
 * six permission flags into checkboxes through UserPermissionManager and hides password entries
 * when SSO is on or the user is "Default". Checkbox changes are written straight back through
 * onPreferenceChange. Clicks on delete, reset-password and white-list entries open confirmation
 * dialogs or another activity through onPreferenceClick. The user name and host activity saved in
 * onCreate are shared by all later callbacks.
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
import com.honeywell.tools.honeywelllauncher.sso.SSOConfig;
import com.honeywell.tools.honeywelllauncher.usercreation.WhiteListSettingActivity;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import java.security.SecureRandom;

public class UserDetailEditPrefrenceFragment extends PreferenceFragment
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    private final static String TAG = UserDetailEditPrefrenceFragment.class.getSimpleName();

    // Keys corresponding to the preference keys defined in user_detail_edit.xml
    private static final String KEY_WIFI_SWITCH = "wifiswitch";
    private static final String KEY_NETWORK_SWITCH = "networkswitch";
    private static final String KEY_SDCARD_SWITCH = "sdcardswitch";
    private static final String KEY_PASSWORD_SWITCH = "passwordswitch";
    private static final String KEY_AUTORUN_SWITCH = "autorunswitch";
    private static final String KEY_PROFILE_SWITCH = "profileswitch";
    private static final String KEY_EDIT_WHITE_LIST = "editwhitelist";
    private static final String KEY_DELETE_USER = "deleteuser";
    private static final String KEY_RESET_USER = "resetuser";


    // Permission setting UI components
    private CheckBoxPreference mWifiSwitch = null;
    private CheckBoxPreference mNetworkSwitch = null;
    private CheckBoxPreference mSdcardwitch = null;
    private CheckBoxPreference mUserPassword = null;
    private CheckBoxPreference mConfigAutoRun = null;
    private CheckBoxPreference mConfigProfile = null;
    private PreferenceScreen mEditWhiteList = null;
    private PreferenceScreen mDeleteUser = null;
    private PreferenceScreen mResetPassword = null;

    /**
     * Stays null when the host intent has no extras; every permission read, write, delete and
     * reset below uses this name.
     */
    private String mCurrentUserName = null;
    private Activity mActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The XML must be inflated before any findPreference call below, or those lookups return
        // null.
        addPreferencesFromResource(R.xml.user_detail_edit);

        // Callers such as UserManagerActivity put the name under the "user_name" key of the extras
        // bundle.
        Bundle b = mActivity.getIntent().getExtras();
        if ( b != null ) {
            mCurrentUserName = b.getString("user_name");
        }

        mWifiSwitch = (CheckBoxPreference)findPreference(KEY_WIFI_SWITCH);
        mNetworkSwitch = (CheckBoxPreference)findPreference(KEY_NETWORK_SWITCH);
        PackageManager pm = mActivity.getPackageManager();
        boolean bNoTelephony = !pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        // On devices without telephony the mobile-network switch is greyed out, but its checked
        // state is still loaded below so it shows the stored value.
        if(bNoTelephony) {
            mNetworkSwitch.setEnabled(false);
        }else {
            mNetworkSwitch.setEnabled(true);
        }
        mSdcardwitch = (CheckBoxPreference)findPreference(KEY_SDCARD_SWITCH);
        mUserPassword = (CheckBoxPreference)findPreference(KEY_PASSWORD_SWITCH);
        mConfigAutoRun = (CheckBoxPreference)findPreference(KEY_AUTORUN_SWITCH);
        mConfigProfile = (CheckBoxPreference)findPreference(KEY_PROFILE_SWITCH);
        mEditWhiteList = (PreferenceScreen)findPreference(KEY_EDIT_WHITE_LIST);
        mDeleteUser = (PreferenceScreen)findPreference(KEY_DELETE_USER);
        mResetPassword = (PreferenceScreen) findPreference(KEY_RESET_USER);

        // The six checkboxes share one change listener, and onPreferenceChange tells them apart by
        // object identity.
        mWifiSwitch.setOnPreferenceChangeListener(this);
        mNetworkSwitch.setOnPreferenceChangeListener(this);
        mSdcardwitch.setOnPreferenceChangeListener(this);
        mUserPassword.setOnPreferenceChangeListener(this);
        mConfigAutoRun.setOnPreferenceChangeListener(this);
        mConfigProfile.setOnPreferenceChangeListener(this);

        // get permission setting for current user
        UserPermissionManager permission = new UserPermissionManager(mActivity,
                mCurrentUserName);

        // Reflect the current permissions in the switches
        mWifiSwitch.setChecked(permission.canAccessWifiNetwork());
        mNetworkSwitch.setChecked(permission.canAccessMobileNetwork());
        mSdcardwitch.setChecked(permission.canAccessSDCard());
        mUserPassword.setChecked(permission.canChangePassword());
        mConfigAutoRun.setChecked(permission.canConfigAutoRun());
        mConfigProfile.setChecked(permission.canChangeProfile());

        mEditWhiteList.setOnPreferenceClickListener(this);
        mDeleteUser.setOnPreferenceClickListener(this);
        mResetPassword.setOnPreferenceClickListener(this);

        // Display the user name at the top of the page, like a title
        mActivity.setTitle(mCurrentUserName);

        // With SSO on, the password-change switch and the reset-password entry are removed, and
        // the delete entry is relabelled as a profile delete.
        boolean bSSOEnabled = SSOConfig.isSSOEnabled(getActivity());
        if(bSSOEnabled) {
            PreferenceCategory managementCategory = (PreferenceCategory) findPreference("management");
            managementCategory.removePreference(mUserPassword);
            PreferenceCategory accountCategory = (PreferenceCategory) findPreference("key_account");
            accountCategory.removePreference(mResetPassword);

            mDeleteUser.setTitle(R.string.delete_profile);
        }
        // The "Default" user also loses both password entries; the category lookups are
        // null-checked here before removing.
        if (mCurrentUserName.equals("Default")) {
            PreferenceCategory category_management = (PreferenceCategory) findPreference(
                            "management");
            PreferenceCategory category_key_account = (PreferenceCategory) findPreference(
                    "key_account");
            if (category_management != null)
                category_management.removePreference(mUserPassword);
            if (category_key_account != null)
                category_key_account.removePreference(mResetPassword);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // respond to a select of those screens
        if ( preference.equals(mDeleteUser) ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            int msg = R.string.prompt_delete_user;
            int title = R.string.delete_dialog_title;

            // With SSO on, the dialog wording switches from deleting a user to deleting a profile.
            boolean bSSOEnabled = SSOConfig.isSSOEnabled(getActivity());
            if(bSSOEnabled){
                msg = R.string.prompt_delete_profile;
                title = R.string.delete_profile;
            }

            builder.setMessage(msg)
                    .setTitle(title)
                    .setPositiveButton(R.string.alert_dialog_delete,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    UserAccountDBOp userDB = new UserAccountDBOp(mActivity);
                                    // After the database row is removed, any SSO default or guest
                                    // profile name equal to this user is cleared to an empty
                                    // string, so neither setting names a profile that no longer
                                    // exists.
                                    userDB.deleteUser(mCurrentUserName);

                                    boolean bSSOEnabled = SSOConfig.isSSOEnabled(getActivity());
                                    if (bSSOEnabled) {
                                        String currentDefaultProfile = SSOConfig.getDefaultProfileName(
                                                getActivity());
                                        if(currentDefaultProfile.equals(mCurrentUserName)) {
                                            SSOConfig.setDefaultProfileName(getActivity(), "");
                                        }
                                        String currentGuestProfile = SSOConfig.getGuestProfileName(
                                                getActivity());
                                        if(currentGuestProfile.equals(mCurrentUserName)) {
                                            SSOConfig.setGuestProfileName(getActivity(), "");
                                        }
                                    }

                                    // Closing the host activity goes back to the previous screen;
                                    // UserManagerActivity reloads its list in onResume, so a
                                    // deleted user no longer appears there.
                                    Utils.showToast(mActivity, "Deleting " + mCurrentUserName);

                                    // Finish the activity
                                    mActivity.finish();
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel, null)
                    .show();
        }
        else if ( preference.equals(mResetPassword)) {
            String result = getResources().getString(R.string.prompt_reset_password);
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(result)
                    .setTitle(R.string.popup_menu_reset)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    UserAccountDBOp userDB = new UserAccountDBOp(mActivity);
                                    // The password is reset to a random six-digit value, and the
                                    // toast below shows it to the operator.
                                    String defaultPassword = String.valueOf(
                                            100000 + new SecureRandom().nextInt(900000));
                                    userDB.updateUserPassword(mCurrentUserName, defaultPassword);

                                    Utils.showToast(mActivity, "Reset User " + mCurrentUserName +
                                            "'s password to " + defaultPassword);
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel, null)
                    .show();
        } else if ( preference.equals(mEditWhiteList) ) {
            // start white list setting activity
            Intent whiteListIntent = new Intent(mActivity, WhiteListSettingActivity.class);
            // This screen passes the name under "USER_NAME", in upper case, not under the
            // "user_name" key that this fragment reads.
            whiteListIntent.putExtra("USER_NAME", mCurrentUserName);
            startActivity(whiteListIntent);
        }

        // Every click is reported as handled, including clicks on entries that match no branch.
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A new manager is built for each change; CheckBoxPreference delivers newValue as a
        // Boolean, which is what makes the casts below valid.
        UserPermissionManager permission = new UserPermissionManager(mActivity,
                mCurrentUserName);
        if ( preference.equals(mWifiSwitch) ) { // Wi-Fi
            permission.setAccessWifiNetworkPermission((Boolean)newValue);
        }else if(preference.equals(mNetworkSwitch)){// mobile network
            permission.setAccessMobileNetworkPermission((Boolean)newValue);
        }else if(preference.equals(mSdcardwitch)){// Sdcard
            permission.setAccessSDCardPermission((Boolean)newValue);
        }else if(preference.equals(mUserPassword)){// password
            permission.setChangePasswordPermission((Boolean)newValue);
        }else if(preference.equals(mConfigAutoRun)){// autorun
            permission.setConfigAutoRunPermission((Boolean)newValue);
        }else if(preference.equals(mConfigProfile)){// profile
            permission.setChangeProfilePermission((Boolean)newValue);
        }
        // Returning true lets the checkbox keep its new checked state; returning false would
        // reject the toggle in the UI.
        return true;
    }


}
