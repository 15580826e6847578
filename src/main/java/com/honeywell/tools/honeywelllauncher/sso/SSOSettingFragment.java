/*
 * Builds the SSO settings screen from an XML preference resource: a guest-user checkbox, two
 * profile lists filled from the user account database, and an on/off switch placed in the
 * activity's action bar. Shown values are read from SSOConfig at creation, and each preference
 * change is written back to SSOConfig in onPreferenceChange, which then refreshes the list's
 * summary. Toggling the switch opens a confirmation dialog. Confirming stores the new SSO state,
 * enables or disables the three preferences, clears the block logoff list and logs off through
 * HomeActivity. Cancelling puts the switch back.
 */
package com.honeywell.tools.honeywelllauncher.sso;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import java.util.ArrayList;

/**
 * SSO Setting UI, including switch button, check box and list items
 *
 */
public class SSOSettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = SSOSettingFragment.class.getSimpleName();
    /**
     * These keys must match the keys in R.xml.sso_setting, otherwise findPreference returns null
     * and initConfiguration fails on the first use.
     */
    private String KEY_SUPPORT_GUEST_USER = "key_guest_user";
    private String KEY_GUEST_PROFILE = "key_guest_profile";
    private String KEY_DEFAULT_PROFILE = "key_default_profile";
    /**
     * Created in setActionBar and kept so the dialog callbacks can move it back to the stored
     * state.
     */
    private Switch mActionBarSwitch;
    private Activity mActivity;
    private CheckBoxPreference mGuestUserBox = null;
    private ListPreference mGuestProfileList = null;
    private ListPreference mDefaultProfileList = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be loaded from XML before the findPreference lookups below can find
        // them.
        addPreferencesFromResource(R.xml.sso_setting);

        mActivity = getActivity();

        mGuestUserBox = (CheckBoxPreference) findPreference(KEY_SUPPORT_GUEST_USER);
        mDefaultProfileList = (ListPreference) findPreference(KEY_DEFAULT_PROFILE);
        mGuestProfileList = (ListPreference) findPreference(KEY_GUEST_PROFILE);

        // Must run after the lookups above, because it calls setSettingStatus, which uses all
        // three preference fields.
        setActionBar();
        initConfiguration();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        Log.d(TAG, "onPreferenceClick: key="+key);
        // Returning false leaves the click to the preference's own default handling.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Log.d(TAG, "onPreferenceChange: key="+key + ", newValue=" + newValue);
        // A null value is ignored but still accepted by the return below.
        if(newValue!=null){
            if(preference.getKey().equals(KEY_SUPPORT_GUEST_USER)){
                SSOConfig.setGuestUserStatus(mActivity, (Boolean)newValue);
            }else if (preference.getKey().equals(KEY_GUEST_PROFILE)) {
                SSOConfig.setGuestProfileName(mActivity, (String)newValue);
                // The summary helper reads the name back from SSOConfig, so the stored value
                // drives both the selection and the summary text.
                setGuestProfileSummary();
            }else if (preference.getKey().equals(KEY_DEFAULT_PROFILE)) {
                SSOConfig.setDefaultProfileName(mActivity, (String)newValue);
                setDefaultProfileSummary();
            }
        }

        // Returning true lets the preference take the new value as well.
        return true;
    }

    private void initConfiguration(){
        mGuestUserBox.setChecked(SSOConfig.isGuestUserEnabled(mActivity));
        mGuestUserBox.setOnPreferenceChangeListener(SSOSettingFragment.this);

        // Entries and values come from separate database reads, each with one extra item at index
        // 0. For users [a, b], the entries are [no_profile label, a, b] and the values are ["", a,
        // b]. The pairs line up only if both reads return the same list.
        mGuestProfileList.setEntries(getProfiles());
        mGuestProfileList.setEntryValues(getProfilesValue());
        mGuestProfileList.setOnPreferenceChangeListener(SSOSettingFragment.this);
        setGuestProfileSummary();

        mDefaultProfileList.setEntries(getProfiles());
        mDefaultProfileList.setEntryValues(getProfilesValue());
        mDefaultProfileList.setOnPreferenceChangeListener(SSOSettingFragment.this);
        setDefaultProfileSummary();
    }

    private void setSettingStatus(boolean bEnable){
        mGuestUserBox.setEnabled(bEnable);
        mGuestProfileList.setEnabled(bEnable);
        mDefaultProfileList.setEnabled(bEnable);
    }

    private void setActionBar(){
        final ActionBar bar = mActivity.getActionBar();
        bar.setIcon(R.drawable.ic_launcher);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowHomeEnabled(true);

        mActionBarSwitch = new Switch(mActivity);
        final int padding = getResources().getDimensionPixelSize(
                R.dimen.action_bar_switch_padding);
        mActionBarSwitch.setPaddingRelative(0, 0, padding, 0);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(mActionBarSwitch,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL | Gravity.END));

        mActionBarSwitch.setOnCheckedChangeListener(SSOSettingFragment.this);
        boolean bEnable = SSOConfig.isSSOEnabled(mActivity);
        mActionBarSwitch.setChecked(bEnable);
        setSettingStatus(bEnable);
    }

    private CharSequence[] getProfilesValue(){
        UserAccountDBOp userDB = new UserAccountDBOp(mActivity);
        // If the database returns null, a one-element array holding null is returned.
        CharSequence[] ret = new CharSequence[1];

        ArrayList<String> profiles = userDB.getAllUserList();
        if(profiles != null){
            profiles.add(0, "");
            ret = profiles.toArray(new CharSequence[profiles.size()]);
        }
        return ret;
    }

    private CharSequence[] getProfiles(){
        UserAccountDBOp userDB = new UserAccountDBOp(mActivity);
        CharSequence[] ret = new CharSequence[1];

        ArrayList<String> profiles = userDB.getAllUserList();
        if(profiles != null){
            // The label at index 0 is shown for the empty value that getProfilesValue puts in the
            // same slot.
            profiles.add(0, mActivity.getResources().getString(R.string.no_profile));
            ret = profiles.toArray(new CharSequence[profiles.size()]);
        }
        return ret;
    }

    private void setDefaultProfileSummary(){
        String profile = SSOConfig.getDefaultProfileName(mActivity);
        mDefaultProfileList.setValue(profile);
        // An empty stored name means no profile is chosen, so the no_profile text is shown instead
        // of a blank summary.
        if(profile.length()==0){
            profile = mActivity.getResources().getString(R.string.no_profile);
        }
        mDefaultProfileList.setSummary(profile);
    }

    private void setGuestProfileSummary(){
        String profile = SSOConfig.getGuestProfileName(mActivity);
        mGuestProfileList.setValue(profile);
        if(profile.length()==0){
            profile = mActivity.getResources().getString(R.string.no_profile);
        }
        mGuestProfileList.setSummary(profile);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // Comparing with the stored state keeps the programmatic setChecked calls from reopening
        // the dialog. This covers the initial state set in setActionBar and the reverts below,
        // because each of them moves the switch to the value already stored.
        final boolean currentSetting = SSOConfig.isSSOEnabled(mActivity);
        if (currentSetting != isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.single_sign_on);
            if (isChecked){
                // Enabling requires the credential plugin. Without it, only an informational
                // dialog is shown, the switch is turned back off, and nothing is stored.
                if(!Utils.isCredentialPluginExist(mActivity)){
                    builder.setMessage(R.string.sso_no_activity);
                    builder.setPositiveButton(R.string.alert_dialog_ok, null)
                            .show();
                    mActionBarSwitch.setChecked(false);
                    return;
                }else{
                    builder.setMessage(R.string.sso_prompt_enable);
                }
            }
            else
                builder.setMessage(R.string.sso_prompt_disable);

            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The enabled state of the preferences follows the switch only after
                    // confirmation. The block logoff list is then cleared, so no stale entries can
                    // hold back the logoff that follows.
                    setSettingStatus(isChecked);
                    SSOConfig.setSSOStatus(mActivity, isChecked);
                    SSOConfig.clearBlockList();
                    HomeActivity.logoff(mActivity);
                }
            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Rejecting the change restores the switch to the stored value. Because that
                    // value matches what is stored, this does not trigger another dialog.
                    mActionBarSwitch.setChecked(currentSetting);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Dismissing the dialog with back or an outside touch also reverts the switch,
                    // the same way the cancel button does.
                    mActionBarSwitch.setChecked(currentSetting);
                }
            }).show();
        }
    }
}
