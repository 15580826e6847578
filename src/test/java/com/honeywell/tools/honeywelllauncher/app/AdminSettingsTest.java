/*
 * Drives the admin preference screen under Robolectric the way a user would. Each test opens
 * AdminPreferences, taps rows through the screen's own adapter and answers the latest alert
 * dialog. It then checks the preference files, Status, the package manager's HOME resolution and
 * the values recorded by the service object that TestHoneywellLauncher binds. The static helpers
 * tap, dialog and press are also used by other tests in this package. Each helper idles the main
 * looper, so work posted by a click is done before the next assertion runs.
 */
package com.honeywell.tools.honeywelllauncher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.TestHoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.usercreation.UserCreationActivity;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminSettingsTest {
    /**
     * The application of the current test; Status, Utils and the "launcher" preference file are
     * all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The first idle lets the service bind connect and the launcher mode apply before the activity
     * exists. The second lets work posted during setup run before the caller inspects the screen.
     */
    private AdminPreferences open() {
        shadowOf(Looper.getMainLooper()).idle();
        AdminPreferences a = Robolectric.buildActivity(AdminPreferences.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps the row of the preference with this key, as the list of the screen does. */
    public static void tap(PreferenceFragment f, String key) {
        // Walks the adapter positions of the flattened preference list. The matching position is
        // passed to onItemClick as both position and id, which is how the screen finds the
        // preference and runs its click handling.
        PreferenceScreen screen = f.getPreferenceScreen();
        ListView list = f.getView().findViewById(android.R.id.list);
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
                screen.onItemClick(list, null, i, i);
                // Dialogs or activity starts posted by the click are processed here, so the caller
                // sees them at once.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A key with no row, for example one removed on this model, fails the test here instead of
        // being ignored.
        throw new AssertionError("no row " + key);
    }

    /**
     * Returns the most recent dialog Robolectric recorded. The caller must have just opened an
     * AlertDialog, or the cast fails or an older dialog comes back.
     */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * The button is a DialogInterface constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE, and the
     * idle lets the click's effects finish.
     */
    public static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Switching on from a fresh install asks with prompt_enable. After OK the launcher is enabled,
     * its state is "login", and the service gets setOtherLauncherStatus false and setAccessibility
     * true. The admin screen finishes and HOME shows the login field.
     */
    @Test
    public void theAdminSwitchesTheLauncherOnAndTheDeviceGoesToTheLoginScreen() {
        AdminPreferences a = open(); // a fresh install: the start disabled HomeActivity
        PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
        tap(f, "enable_launcher");
        assertEquals(a.getString(R.string.prompt_enable), shadowOf(dialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);

        Status status = new Status(app);
        assertTrue(Utils.isLauncherEnabled(app));
        assertEquals("login", status.getLauncherState());
        assertTrue(status.getMultipleUserModeState());
        // lastValues holds the last argument the service object received for each method name.
        assertEquals(false, TestHoneywellLauncher.sSystemService.lastValues.get("setOtherLauncherStatus"));
        assertEquals(true, TestHoneywellLauncher.sSystemService.lastValues.get("setAccessibility"));
        assertTrue(a.isFinishing());
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // The HOME intent names no package, so this asserts that the package manager itself now
        // picks HomeActivity.
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        assertTrue(Robolectric.buildActivity(HomeActivity.class, home).setup().get().findViewById(R.id.user_name_edit).isShown());
    }

    /**
     * Cancelling leaves the switch unchecked and the launcher off. Switching off with the launcher
     * on asks with prompt_disable. Confirming clears the mode, finishes the running HomeActivity
     * and sets accessibility false.
     */
    @Test
    public void cancellingTheSwitchKeepsTheLauncherOffAndSwitchingOffHandsBack() {
        AdminPreferences a = open();
        PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
        tap(f, "enable_launcher");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(((android.preference.SwitchPreference) f.findPreference("enable_launcher")).isChecked());
        assertFalse(Utils.isLauncherEnabled(app));

        // Launcher on, admin at the home screen: switching off needs the confirmation.
        new Status(app).setMultipleUserModeState(true);
        // The state is written first, and the idle lets the mode apply before HomeActivity is
        // built.
        Utils.setLauncherState(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        a = open();
        f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
        tap(f, "enable_launcher");
        assertEquals(a.getString(R.string.prompt_disable), shadowOf(dialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Utils.isLauncherEnabled(app));
        assertFalse(new Status(app).getMultipleUserModeState());
        assertTrue(home.isFinishing());
        assertEquals(false, TestHoneywellLauncher.sSystemService.lastValues.get("setAccessibility"));
    }

    @Test
    public void logoffTimeoutAppModeVolumeAndSingleUserMode() {
        AdminPreferences a = open();
        PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
        SharedPreferences launcher = app.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        EditTextPreference timeout = (EditTextPreference) f.findPreference("key_logoff_timeout");

        tap(f, "key_logoff_timeout");
        // Clearing and then appending feeds each edit through the field's input filter, as typing
        // would. Each rejected edit leaves the text as it was.
        timeout.getEditText().setText("");
        timeout.getEditText().append("50");
        timeout.getEditText().getText().insert(0, "1");       // typed before the text: 150 is in range
        assertEquals("150", timeout.getEditText().getText().toString());
        timeout.getEditText().getText().replace(0, 3, "9");   // 150 selected and replaced: 9 is in range
        assertEquals("9", timeout.getEditText().getText().toString());
        timeout.getEditText().setText("");
        timeout.getEditText().append("15");
        timeout.getEditText().append("0");   // 150 is in range
        assertEquals("150", timeout.getEditText().getText().toString());
        timeout.getEditText().append("9");   // 1509 is not
        assertEquals("150", timeout.getEditText().getText().toString());
        // OK stores the accepted value as an int in the "launcher" file, and the summary is
        // formatted with it.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(150, launcher.getInt("key_logoff_timeout", -1));
        assertEquals(a.getString(R.string.logoff_timeout_summary, 150), timeout.getSummary());

        // An empty timeout is refused with the speed_time_not_null toast, and the earlier 150
        // stays stored.
        tap(f, "key_logoff_timeout");
        timeout.getEditText().setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.speed_time_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals(150, launcher.getInt("key_logoff_timeout", -1));

        // The volume switch starts unchecked, so a single tap stores true.
        tap(f, "pref_key_disable_volume_mode");
        assertTrue(launcher.getBoolean("pref_key_disable_volume_mode", false));
        // Picking the first entry of the app-mode list stores index 0 as an int.
        tap(f, "pref_key_app_mode");
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, launcher.getInt("pref_key_app_mode", -1));
        // Airplane-mode entry only where the device supports it (CT50).
        assertEquals(null, f.findPreference("key_disable_airplane_mode"));
        // On a fresh install the motion and SSO rows read setting_disabled.
        assertEquals(a.getString(R.string.setting_disabled), f.findPreference("motion").getSummary());
        assertEquals(a.getString(R.string.setting_disabled), f.findPreference("key_sso").getSummary());
        // Each pair maps a row key to the activity its tap starts, written relative to the app
        // package.
        String[][] entries = {{"motion", "motioncontrol.MotionSetting"}, {"key_sso", "sso.SSOSetting"},
                {"createuser", "usercreation.UserCreationActivity"}, {"manageuser", "user.UserManagerActivity"}};
        for (String[] e : entries) {
            tap(f, e[0]);
            assertEquals("com.honeywell.tools.honeywelllauncher." + e[1],
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        // Picking the first user-mode entry stores 0, closes the admin screen and starts
        // UserCreationActivity.
        tap(f, "pref_key_user_mode");
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, launcher.getInt("pref_key_user_mode", -1));
        assertTrue(a.isFinishing());
        assertEquals(UserCreationActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // After the model changes, a new admin screen is built. On this model the user-creation
        // row is disabled and the airplane-mode row exists. Its tap stores false, and the default
        // of true in the read proves the value was written.
        ShadowBuild.setModel("CT50");
        f = (PreferenceFragment) open().getFragmentManager().findFragmentById(android.R.id.content);
        assertFalse(f.findPreference("createuser").isEnabled());
        tap(f, "key_disable_airplane_mode");
        assertFalse(launcher.getBoolean("key_disable_airplane_mode", true));
    }
}
