/*
 * Shows and edits the motion-mode settings, keeping them in the "launcher" SharedPreferences file
 * rather than relying on each preference's own stored value. onCreate inflates the screen and
 * looks up every preference. It then builds the action-bar switch, seeds each widget from mPref
 * and only then registers this fragment as click and change listener. The switch writes
 * "motion_enable" and greys out or enables every setting. Speeds are stored as km/h integers and
 * shown in the chosen unit. onPreferenceClick sets input limits before an edit dialog opens, and
 * onPreferenceChange validates the edit and writes it to mPref.
 */
package com.honeywell.tools.honeywelllauncher.motioncontrol;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.InputFilterMinMax;
import com.honeywell.tools.honeywelllauncher.util.Utils;

/**
 * A single instance handles the switch's checked changes, every preference's change events and the
 * clicks of the five edit-text preferences, dispatching on the preference key.
 */
public class MotionSettingFragment extends PreferenceFragment implements
        OnPreferenceClickListener, OnPreferenceChangeListener, OnCheckedChangeListener{
    private final static String TAG = MotionSettingFragment.class.getSimpleName();
    /**
     * Holds the motion values the fragment reads and writes. Reads elsewhere, such as
     * getSpeedDisplayValue, see the values written here, not the preferences' own persisted text.
     */
    private SharedPreferences mPref;
    private CheckBoxPreference mDockMode;
    private CheckBoxPreference mVoiceInputSetting;
    private CheckBoxPreference mGPSFilterSetting;
    private EditTextPreference mEnableSpeed;
    private EditTextPreference mDisableSpeed;
    private ListPreference mSpeedUnit;
    private EditTextPreference mEnableTime;
    private EditTextPreference mDisableTime;
    private EditTextPreference mGpsLostTimer;
    private ListPreference mBlankingMode;
    /**
     * Created in setActionBar and placed in the action bar. Its checked state mirrors
     * "motion_enable".
     */
    private Switch mActionBarSwitch;
    private Activity mActivity;
    /**
     * Static, but assigned in each onCreate. getTimeSummary depends on it, so summaries can only
     * be built after onCreate has run.
     */
    private static Resources mRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findPreference lookups, which return the entries inflated from this
        // resource.
        addPreferencesFromResource(R.xml.motion_setting);
        mActivity = getActivity();
        mPref = mActivity.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        mRes = getResources();
        mDockMode = (CheckBoxPreference) getPreferenceScreen().findPreference("key_dock_mode");
        mVoiceInputSetting = (CheckBoxPreference) getPreferenceScreen().findPreference("key_voice_input");
        mGPSFilterSetting = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "key_gps_errant_data_filter");
        mEnableSpeed = (EditTextPreference) getPreferenceScreen().findPreference(
                "key_enable_motion_speed");
        // The enable-time field gets no input type here. initTimePreference sets TYPE_CLASS_NUMBER
        // for all three time fields, so numeric input still holds for every field that
        // onPreferenceChange parses.
        mEnableSpeed.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mDisableSpeed = (EditTextPreference) getPreferenceScreen().findPreference(
                "key_disable_motion_speed");
        mDisableSpeed.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mSpeedUnit = (ListPreference) getPreferenceScreen().findPreference("key_speed_unit");
        mEnableTime = (EditTextPreference) getPreferenceScreen().findPreference(
                "key_enable_motion_mode_time");
        mDisableTime = (EditTextPreference) getPreferenceScreen().findPreference(
                "key_disable_motion_mode_time");
        mDisableTime.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mGpsLostTimer = (EditTextPreference) getPreferenceScreen().findPreference(
                "key_gps_lost_timer");
        mGpsLostTimer.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mBlankingMode = (ListPreference) getPreferenceScreen().findPreference("key_blanking_mode");
        // Order matters. setActionBar needs mPref for the switch state and calls setSettingStatus
        // on the already looked-up preferences. initConfiguration fills the widgets before
        // registerPreferenceChangeListener attaches the handlers.
        setActionBar();
        initConfiguration();
        registerPreferenceChangeListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When setActionBar restores the switch to the stored state, isChecked equals oldValue, so
        // nothing is written and no GPS prompt appears. The preferences are still enabled or
        // disabled on every call.
        boolean oldValue = mPref.getBoolean("motion_enable", false);
        setSettingStatus(isChecked);
        if (oldValue != isChecked){
            mPref.edit().putBoolean("motion_enable", isChecked).commit();
            if (isChecked) {
                LocationManager locationManager = (LocationManager) mActivity.getSystemService(
                        Context.LOCATION_SERVICE);
                // The GPS check runs only when motion is being switched on. The dialog cannot be
                // cancelled, and its only button opens the system location settings.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.motion_setting_label);
                    builder.setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    builder.setMessage(R.string.prompt_open_gps);
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Log.d(TAG, "onPreferenceChange: key=" + key + ", newValue=" + newValue);
        // An empty or null value only raises the toast and rejects the edit. Nothing is written to
        // mPref on this path.
        if (newValue == null || newValue.toString().length() <= 0) {
            Utils.showToast(mActivity, getString(R.string.speed_time_not_null));
            return false;
        } else {
            // Speeds are compared in the unit currently displayed, and only converted to km/h just
            // before saving.
            if ("key_enable_motion_speed".equals(key)
                    || "key_disable_motion_speed".equals(key)) {
                int speed = Integer.parseInt(newValue.toString());
                String unit = mPref.getString("key_speed_unit",
                        "km/h");
                if ("key_enable_motion_speed".equals(key)) {
                    int disableSpeed = getSpeedDisplayValue(mPref, "key_disable_motion_speed");
                    // The enable speed must be strictly greater than the disable speed. With
                    // disable at 0, entering 0 is rejected with "The value should be 1 to 500",
                    // and the old text stays.
                    if (speed < disableSpeed || speed == disableSpeed){
                        Toast.makeText(getActivity(), "The value should be " + (disableSpeed + 1) + " to 500",
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    mEnableSpeed.setSummary(newValue.toString() + " " + unit);
                } else {
                    int enalbeSpeed = getSpeedDisplayValue(mPref, "key_enable_motion_speed");
                    // The disable speed must be strictly lower than the enable speed. With enable
                    // at 8, entering 8 shows "0 to 7". With enable at 1, the message is just
                    // "should be 0".
                    if (speed > enalbeSpeed || speed == enalbeSpeed){
                        if (enalbeSpeed == 1){
                            Toast.makeText(getActivity(), "The value should be 0",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "The value should be 0 to " + (enalbeSpeed - 1),
                                    Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    }
                    mDisableSpeed.setSummary(newValue.toString() + " " + unit);
                }
                // The summary keeps the value as typed, but mPref stores km/h. So an mph entry is
                // converted through Utils.getkmhSpeed before putInt.
                if ("mph".equals(unit)) {
                    speed = Utils.getkmhSpeed(speed);
                }
                mPref.edit().putInt(key, speed).commit();
            } else if ("key_speed_unit".equals(key)){
                // Only the unit string and the two summaries change. The stored km/h speeds stay
                // as they are, and the defaults 8 and 0 match those used in initConfiguration and
                // getSpeedDisplayValue.
                String unit = newValue.toString();
                int enableSpeed = mPref.getInt("key_enable_motion_speed",
                        8);
                int disableSpeed = mPref.getInt("key_disable_motion_speed",
                        0);
                mSpeedUnit.setSummary(unit);
                mPref.edit().putString("key_speed_unit", unit).commit();

                if ("mph".equals(unit)) {
                    enableSpeed = Utils.getMphSpeed(enableSpeed);
                    disableSpeed = Utils.getMphSpeed(disableSpeed);
                }

                mEnableSpeed.setSummary(enableSpeed + " " + unit);
                mDisableSpeed.setSummary(disableSpeed + " " + unit);
            } else if ("key_enable_motion_mode_time".equals(key)) {
                updateTimePreference(mEnableTime, key, newValue.toString());
            } else if ("key_disable_motion_mode_time".equals(key)) {
                updateTimePreference(mDisableTime, key, newValue.toString());
            } else if ("key_gps_lost_timer".equals(key)) {
                updateTimePreference(mGpsLostTimer, key, newValue.toString());
            } else if ("key_dock_mode".equals(key)) {
                // For the check-box preferences the new value arrives as a Boolean, so the cast
                // matches them.
                mPref.edit().putBoolean("key_dock_mode", (Boolean) newValue).commit();
            } else if ("key_voice_input".equals(key)) {
                mPref.edit().putBoolean("key_voice_input", (Boolean) newValue).commit();
            } else if ("key_gps_errant_data_filter".equals(key)) {
                mPref.edit().putBoolean("key_gps_errant_data_filter", (Boolean) newValue).commit();
            }
            else if ("key_blanking_mode".equals(key)){
                // The list value arrives as a string but is stored as an int, which
                // initConfiguration turns back into a string for the list.
                int value = Integer.parseInt(newValue.toString());
                mPref.edit().putInt("key_blanking_mode", value).commit();
                switch (value) {
                case MotionConstants.BLANK_MODE_DEFAULT:
                    break;
                case MotionConstants.BLANK_MODE_IMAGE:
                    // Let the user pick a custom image from the gallery
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Started through the hosting activity, so the picked image is delivered to
                    // that activity's onActivityResult with MotionSetting.PICTURE_NAME_CODE, not
                    // to this fragment.
                    getActivity().startActivityForResult(intent, MotionSetting.PICTURE_NAME_CODE);
                    break;
                case MotionConstants.BLANK_MODE_APP:
                  break;
                case MotionConstants.BLANK_MODE_DIALOG:
                  break;
                default:
                    Log.e(TAG, "Wrong value:" + value);
                    break;
                }
            }
        }
        // Returning true lets the preference also keep the new value. The false returns above
        // leave the old value in place.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        Log.d(TAG, "onPreferenceClick: key=" + key);
        // Runs on a click, before the edit dialog opens, so the filters and text set here are in
        // place when it appears.
        if (preference instanceof EditTextPreference) {
            final EditText edit = ((EditTextPreference) preference).getEditText();
            String unit = mPref.getString("key_speed_unit",
                    "km/h");
            if ("key_gps_lost_timer".equals(key)){
                // The GPS-lost timer accepts 0, which getTimeSummary shows as the "don't disable"
                // text. The zero check collapses input like "00" to "0".
                edit.setFilters(new InputFilter[] { new InputFilterMinMax(getActivity(), 0, 500)});
                addZeroCheck(edit);
            } else if ("key_enable_motion_speed".equals(key)) {
                if ("mph".equals(unit)) {
                    // The enable speed starts at 1 and the disable speed at 0. Each bound pair
                    // depends on the unit now selected.
                    edit.setFilters(new InputFilter[] { new InputFilterMinMax(getActivity(), 1, 311)});
                } else {
                    edit.setFilters(new InputFilter[] { new InputFilterMinMax(getActivity(), 1, 500)});
                }
            } else if ("key_disable_motion_speed".equals(key)) {
                if ("mph".equals(unit)) {
                    edit.setFilters(new InputFilter[] { new InputFilterMinMax(getActivity(), 0, 311)});
                } else {
                    edit.setFilters(new InputFilter[] { new InputFilterMinMax(getActivity(), 0, 500)});
                }
                addZeroCheck(edit);
            } else {
                // Reached only by the two motion-mode time fields, which accept 1 to 500.
                edit.setFilters(new InputFilter[] { new InputFilterMinMax(getActivity(), 1, 500)});
            }
            if ("key_enable_motion_speed".equals(key)
                    || "key_disable_motion_speed".equals(key)){
                // The speed fields' own text can hold the other unit's value or a stale one, so it
                // is replaced with the stored km/h value converted to the display unit. The cursor
                // is placed at its end.
                int speed = getSpeedDisplayValue(mPref, key);
                String displaySpeed = String.valueOf(speed);
                edit.setText(displaySpeed);
                edit.setSelection(displaySpeed.length());
            } else {
                edit.setSelection(((EditTextPreference) preference).getText().length());
            }
        }
        // Returning false lets the default click handling go on and open the edit dialog.
        return false;
    }

    // Collapses leading zeros (e.g. "05") to a single "0". The reused edit field gets the watcher
    // once, on its first click.
    private void addZeroCheck(final EditText edit){
        if (edit == null || edit.getText() == null || edit.getTag() != null){
            return;
        }
        // The tag marks the field as already watched. Later calls see a non-null tag and return
        // without adding a second watcher.
        edit.setTag(TAG);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String etValue = edit.getText().toString().trim();
                if (!TextUtils.isEmpty(etValue) && etValue.startsWith("0")
                        && etValue.length() > 1){
                    // setText fires this watcher again, but "0" has length 1, so the second pass
                    // changes nothing and the recursion stops.
                    edit.setText("0");
                    edit.setSelection(1);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Static, so it can take any SharedPreferences holding these keys. Any key other than the
     * enable-speed key reads the disable speed. For example, a stored 8 km/h comes back converted
     * by Utils.getMphSpeed when the unit is "mph".
     */
    public static int getSpeedDisplayValue(SharedPreferences pref, String key){
        String unit = pref.getString("key_speed_unit",
                "km/h");
        int speed;
        if ("key_enable_motion_speed".equals(key)){
            speed = pref.getInt("key_enable_motion_speed",
                    8);
        } else {
            speed = pref.getInt("key_disable_motion_speed",
                    0);
        }
        if ("mph".equals(unit)) {
            speed = Utils.getMphSpeed(speed);
        }
        return speed;
    }

    /**
     * Click listeners go only on the edit-text preferences, because onPreferenceClick only
     * configures EditText fields. The check boxes and lists need just the change handler.
     */
    private void registerPreferenceChangeListener(){
        mDockMode.setOnPreferenceChangeListener(this);
        mVoiceInputSetting.setOnPreferenceChangeListener(this);
        mGPSFilterSetting.setOnPreferenceChangeListener(this);
        mEnableSpeed.setOnPreferenceChangeListener(this);
        mDisableSpeed.setOnPreferenceChangeListener(this);
        mSpeedUnit.setOnPreferenceChangeListener(this);
        mEnableTime.setOnPreferenceChangeListener(this);
        mDisableTime.setOnPreferenceChangeListener(this);
        mGpsLostTimer.setOnPreferenceChangeListener(this);
        mBlankingMode.setOnPreferenceChangeListener(this);
        mEnableSpeed.setOnPreferenceClickListener(this);
        mDisableSpeed.setOnPreferenceClickListener(this);
        mEnableTime.setOnPreferenceClickListener(this);
        mDisableTime.setOnPreferenceClickListener(this);
        mGpsLostTimer.setOnPreferenceClickListener(this);
    }

    /**
     * Seeds every widget from mPref. Missing keys fall back to these defaults, such as unit
     * "km/h", GPS filter on, speeds 8 and 0, and times 10, 10 and 60.
     */
    private void initConfiguration(){
        String unit = mPref.getString("key_speed_unit",
                "km/h");
        mSpeedUnit.setValue(unit);
        mSpeedUnit.setSummary(unit);
        int mode = mPref.getInt("key_blanking_mode",
                MotionConstants.BLANK_MODE_DEFAULT);
        mDockMode.setChecked(mPref.getBoolean("key_dock_mode", false));
        mVoiceInputSetting.setChecked(mPref.getBoolean("key_voice_input", false));
        mGPSFilterSetting.setChecked(mPref.getBoolean("key_gps_errant_data_filter", true));
        mBlankingMode.setValue(Integer.toString(mode));
        initSpeedPreference(mEnableSpeed, "key_enable_motion_speed",
                8);
        initSpeedPreference(mDisableSpeed, "key_disable_motion_speed",
                0);
        initTimePreference(mEnableTime, "key_enable_motion_mode_time",
                10);
        initTimePreference(mDisableTime, "key_disable_motion_mode_time",
                10);
        initTimePreference(mGpsLostTimer, "key_gps_lost_timer",
                60);
    }

    private void initSpeedPreference(EditTextPreference speedPref, String key,
            int defaultValue){
        // Only the summary is set here. The field text for speeds is filled on click by
        // onPreferenceClick, converted to the current unit.
        int speed = mPref.getInt(key, defaultValue);
        String unit = mPref.getString("key_speed_unit",
                "km/h");
        if ("mph".equals(unit)) {
            speed = Utils.getMphSpeed(speed);
        }
        speedPref.setSummary(speed + " " + unit);
    }

    private void initTimePreference(EditTextPreference timePref, String key,
            int defaultValue){
        int time = mPref.getInt(key, defaultValue);
        // Setting the text makes the dialog open with the stored value, and gives the non-speed
        // branch of onPreferenceClick a text whose length places the cursor.
        timePref.setText(String.valueOf(time));
        timePref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        Log.d(TAG,"XXXXX lenght:" + timePref.getText().length());
        timePref.setSummary(getTimeSummary(time, key));
    }

    /**
     * For the GPS-lost timer, 60 gives the formatted summary string with 60 in it, and 0 gives the
     * "don't disable" string. Other keys give, for example, "10 " followed by the seconds string.
     */
    String getTimeSummary(int time, String key) {
        String ret;
        if ("key_gps_lost_timer".equals(key)) {
            if (time > 0) {
                ret = mRes.getString(R.string.gps_lost_timer_summary, time);
            } else {
                ret = mRes.getString(R.string.gps_lost_timer_summary_dont_disable);
            }
        } else {
            ret = time + " " + mRes.getString(R.string.seconds);
        }
        return ret;
    }

    /**
     * Every setting is greyed out while the motion switch is off, so edits are possible only when
     * motion mode is enabled.
     */
    private void setSettingStatus(boolean bEnable){
        mDockMode.setEnabled(bEnable);
        mVoiceInputSetting.setEnabled(bEnable);
        mGPSFilterSetting.setEnabled(bEnable);
        mEnableSpeed.setEnabled(bEnable);
        mDisableSpeed.setEnabled(bEnable);
        mSpeedUnit.setEnabled(bEnable);
        mEnableTime.setEnabled(bEnable);
        mDisableTime.setEnabled(bEnable);
        mGpsLostTimer.setEnabled(bEnable);
        mBlankingMode.setEnabled(bEnable);
    }

    private void setActionBar(){
        ActionBar bar = mActivity.getActionBar();
        bar.setIcon(R.drawable.ic_launcher);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowHomeEnabled(true);

        mActionBarSwitch = new Switch(mActivity);
        final int padding = getResources().getDimensionPixelSize(
                R.dimen.action_bar_switch_padding);
        mActionBarSwitch.setPaddingRelative(0, 0, padding, 0);
        // Shows the switch as a custom view at the end of the action bar, vertically centred,
        // alongside the home-as-up icon.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(mActionBarSwitch, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.END
                        | Gravity.CENTER_VERTICAL));
        // The listener is attached before setChecked, so restoring a stored true calls
        // onCheckedChanged. That call writes nothing because the value is unchanged.
        mActionBarSwitch.setOnCheckedChangeListener(this);

        boolean bEnable = mPref.getBoolean("motion_enable", false);
        mActionBarSwitch.setChecked(bEnable);
        setSettingStatus(bEnable);
    }

    private void updateTimePreference(EditTextPreference timePref, String key,
            String newValue){
        // Reached only after onPreferenceChange has rejected an empty value. The field's number
        // input type keeps the text to digits for parseInt.
        int time = Integer.parseInt(newValue);
        timePref.setText(newValue);
        timePref.setSummary(getTimeSummary(time, key));
        timePref.getEditText().setSelection(timePref.getText().length());
        // The same value goes both to the preference text and summary and to mPref as an int,
        // which initTimePreference reads back on the next onCreate.
        mPref.edit().putInt(key, time).commit();
    }
}
