/*
 * Exercises the motion settings screen the way a user would: it clicks preferences, picks list
 * items in their dialogs, types into edit dialogs and presses OK. After each step it idles the
 * main looper, so that posted dialog and listener work has run before the assertions read the
 * "launcher" preferences, toasts and started intents. The tests cover the action-bar switch and
 * its GPS prompt, speeds entered in mph and stored in km/h with range checks that tie the enable
 * and disable speeds together, and image picking for blanking mode 1.
 */
package com.honeywell.tools.honeywelllauncher.motioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Switch;

import com.honeywell.tools.honeywelllauncher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MotionSettingTest {
    private MotionSetting activity;
    private PreferenceFragment fragment;
    private SharedPreferences pref;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // under android.R.id.content before it is looked up.
        activity = Robolectric.buildActivity(MotionSetting.class).setup().get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        pref = activity.getSharedPreferences("launcher", 0);
    }

    private void click(String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // performClick(PreferenceScreen) is not public, so it is called by reflection; it opens a
        // dialog preference's dialog just as a tap does.
        ReflectionHelpers.callInstanceMethod(screen.findPreference(key), "performClick",
                ClassParameter.from(PreferenceScreen.class, screen));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(String key, int item) {
        click(key);
        // The list's dialog exists only after the click, so choose must call click first.
        shadowOf((AlertDialog) ((ListPreference) fragment.findPreference(key)).getDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the edit dialog, clears the box, types the text key by key, presses OK. */
    private EditTextPreference type(String key, String text) {
        click(key);
        EditTextPreference p = (EditTextPreference) fragment.findPreference(key);
        p.getEditText().getText().clear();
        for (char c : text.toCharArray()) {
            // Appending one character at a time lets any per-key check on the box act as it would
            // with a keyboard, which the 400 mph case depends on.
            p.getEditText().getText().append(c);
        }
        ((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    @Test
    public void switchingOnWithGpsOffOffersTheLocationSettings() {
        Switch onOff = (Switch) activity.getActionBar().getCustomView();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled first so that turning the switch on gives no prompt; later it is disabled
        // to get the prompt.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        onOff.setChecked(true);
        assertTrue(pref.getBoolean("motion_enable", false));
        assertTrue(fragment.findPreference("key_enable_motion_speed").isEnabled());
        assertEquals(null, ShadowAlertDialog.getLatestDialog()); // GPS on: no dialog
        onOff.setChecked(false);
        assertFalse(pref.getBoolean("motion_enable", true));
        assertFalse(fragment.findPreference("key_enable_motion_speed").isEnabled());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        onOff.setChecked(true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button is expected to open the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void speedsTypedInMphAreStoredInKmhWithEnableAboveDisable() {
        ((Switch) activity.getActionBar().getCustomView()).setChecked(true);
        choose("key_speed_unit", 1); // mph
        assertEquals("15 mph", type("key_enable_motion_speed", "15").getSummary());
        // Values are rounded to whole km/h: 15 mph is 24.1 km/h, stored as 24, while the summary
        // keeps the mph text.
        assertEquals(24, pref.getInt("key_enable_motion_speed", 0));
        type("key_disable_motion_speed", "15"); // not below the enable speed: refused
        // The disable speed must stay below the enable speed in the shown unit, so with 15 the
        // range is 0 to 14 and nothing is stored.
        assertEquals("The value should be 0 to 14", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pref.getInt("key_disable_motion_speed", 0));
        type("key_disable_motion_speed", "6");
        // 6 mph is 9.66 km/h, which rounds to 10.
        assertEquals(10, pref.getInt("key_disable_motion_speed", 0));
        type("key_enable_motion_speed", "6");
        // The lower bound 7 is one above the disable speed of 6 mph now in force.
        assertEquals("The value should be 7 to 500", ShadowToast.getTextOfLatestToast());
        type("key_enable_motion_speed", "400"); // over 311 mph: the last key is dropped
        // Only "40" stays in the box, and 40 mph is 64.4 km/h, stored as 64.
        assertEquals(64, pref.getInt("key_enable_motion_speed", 0));
        // An empty time must change neither the stored value nor the box text, and it brings up a
        // toast instead.
        EditTextPreference time = type("key_enable_motion_mode_time", "");
        assertEquals(activity.getString(R.string.speed_time_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals(10, pref.getInt("key_enable_motion_mode_time", 10));
        assertEquals("10", time.getText()); // the empty value is refused
        // A GPS-lost timer of 0 is expected to be stored as 0 and to show the "don't disable"
        // summary.
        assertEquals(activity.getString(R.string.gps_lost_timer_summary_dont_disable),
                type("key_gps_lost_timer", "0").getSummary());
        assertEquals(0, pref.getInt("key_gps_lost_timer", 60));
    }

    @Test
    public void blankingModeOnePicksTheImage() {
        ((Switch) activity.getActionBar().getCustomView()).setChecked(true);
        // Choosing mode 1 stores it and at once starts an image picker for a result.
        choose("key_blanking_mode", 1);
        assertEquals(1, pref.getInt("key_blanking_mode", 0));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A cancelled pick must leave image_path unwritten.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(pref.contains("image_path"));
        // On OK the path of the file URI, not the whole URI string, is expected to be stored.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/Pictures/truck.png")));
        assertEquals("/sdcard/Pictures/truck.png", pref.getString("image_path", null));
    }
}
