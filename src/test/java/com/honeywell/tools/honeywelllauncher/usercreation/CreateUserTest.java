/*
 * Robolectric tests that walk the user-creation flow screen by screen and then check the stores it
 * writes to. The flow goes from UserCreationActivity's form to WhiteListSettingActivity's app grid
 * to UserPermissionSettingsActivity's switch list, with each screen built from the Intent the one
 * before it started. A result is passed back by hand through receiveResult where the system would
 * deliver it. A second test feeds bad names and passwords and reads the alert each one gives, and
 * a third puts the app in single-user mode and follows the "Default" user's path.
 */
package com.honeywell.tools.honeywelllauncher.usercreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.user.UserManagerActivity;
import com.honeywell.tools.honeywelllauncher.user.UserPermissionManager;
import com.honeywell.tools.honeywelllauncher.user.UserWhiteListDBOp;
import com.honeywell.tools.honeywelllauncher.util.AppListItem;
import com.honeywell.tools.honeywelllauncher.util.SlideGridItem;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CreateUserTest {
    /**
     * The one Application whose package manager installApps changes and whose databases the
     * asserts read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Two more launcher apps on the device: Mail and Scan. */
    @Before
    public void installApps() {
        // Each name gives package com.example.<lowercase name> and class com.example.<Name>, so
        // "Mail" becomes com.example.mail/com.example.Mail, and its label "Mail" is what tapApp
        // matches.
        for (String name : new String[] {"Mail", "Scan"}) {
            ComponentName cn = new ComponentName("com.example." + name.toLowerCase(), "com.example." + name);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = name;
            // Without a MAIN + LAUNCHER filter, a launcher query through PackageManager would not
            // list the activity, so it would never reach the grid.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
        // Runs whatever the package changes queued on the main looper, so the apps are in place
        // before any screen is built.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tasks posted to the main looper run only when the test idles it, so a screen's posted work,
     * such as an alert, shows up only after this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the first screen and presses Next; returns the alert it shows, or null. */
    private static String next(Activity a, String name, String pwd1, String pwd2) {
        // Clears the remembered dialog so that a null result means this click showed no alert, not
        // that an earlier call's alert was found.
        ShadowAlertDialog.reset();
        ((EditText) a.findViewById(R.id.et_user_creation_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_user_creation_pwd1)).setText(pwd1);
        ((EditText) a.findViewById(R.id.et_user_creation_pwd2)).setText(pwd2);
        a.findViewById(R.id.btn_user_creation_next).performClick();
        idle();
        // Only the latest dialog is read, so if one click showed two alerts, only the last message
        // is returned.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /**
     * Finds the first grid item whose name equals label and clicks its position, passing the
     * position as the id too. An unknown label throws, so a renamed app fails the test instead of
     * being skipped without notice.
     */
    static void tapApp(Activity a, String label) {
        GridView grid = a.findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(((SlideGridItem) grid.getAdapter().getItem(i)).getItemName())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no app " + label);
    }

    @Test
    public void theAdminCreatesAUserWithTwoAppsAndTwoPermissions() {
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be found and clicked.
        UserCreationActivity create = Robolectric.buildActivity(UserCreationActivity.class).setup().get();
        // A null message means no alert was shown, which the flow needs to go on to the whitelist
        // screen.
        assertEquals(null, next(create, "bob", "secret1", "secret1"));
        ShadowActivity.IntentForResult toList = shadowOf(create).getNextStartedActivityForResult();

        // Built from the started Intent, so whatever extras the form put there (such as the new
        // user's name) reach the next screen just as a real launch would pass them.
        WhiteListSettingActivity list = Robolectric.buildActivity(WhiteListSettingActivity.class, toList.intent).setup().get();
        tapApp(list, "Mail");
        tapApp(list, "Scan");
        list.findViewById(R.id.btn_whitelist_setting_next_or_finish).performClick();
        ShadowActivity.IntentForResult toPerm = shadowOf(list).getNextStartedActivityForResult();

        UserPermissionSettingsActivity perm = Robolectric.buildActivity(UserPermissionSettingsActivity.class, toPerm.intent).setup().get();
        idle();
        ListView rows = perm.findViewById(android.R.id.list);
        // getChildCount covers only the rows laid out on screen, so this loop can only tick rows
        // that are visible.
        for (int i = 0; i < rows.getChildCount(); i++) {
            String label = ((TextView) rows.getChildAt(i).findViewById(R.id.user_permission_listitem_name)).getText().toString();
            if (label.equals(perm.getString(R.string.preferences_user_wifi))
                    || label.equals(perm.getString(R.string.preferences_user_password))) {
                ((CheckBox) rows.getChildAt(i).findViewById(R.id.user_permission_listitem_switch)).setChecked(true);
            }
        }
        // The ticked Wi-Fi row's view, recycled for the SD card row, shows SD card's own state: a tap allows it.
        View sd = rows.getAdapter().getView(2, rows.getChildAt(0), rows);
        // Confirms that position 2 really is the SD card row, so the click below counts for SD
        // card and not for the Wi-Fi row whose view was reused.
        assertEquals(perm.getString(R.string.preferences_user_sdcard),
                ((TextView) sd.findViewById(R.id.user_permission_listitem_name)).getText().toString());
        // A click flips the switch from its shown unchecked state, which is why canAccessSDCard is
        // expected true below while auto-run, never touched, stays false.
        sd.findViewById(R.id.user_permission_listitem_switch).performClick();
        perm.findViewById(R.id.user_permission_settings_btn_finish).performClick();
        assertTrue(perm.isFinishing());
        // Hands the permission screen's result back to the whitelist screen the way the system
        // would, which the test expects to make it finish.
        shadowOf(list).receiveResult(toPerm.intent, shadowOf(perm).getResultCode(), shadowOf(perm).getResultIntent());
        assertTrue(list.isFinishing());
        // The creation screen gets RESULT_CANCELED with no data and is still expected to finish.
        shadowOf(create).receiveResult(toList.intent, Activity.RESULT_CANCELED, null);
        assertTrue(create.isFinishing());

        assertTrue(new UserAccountDBOp(app).verifyUser("bob", "secret1"));
        ArrayList<AppListItem> apps = new UserWhiteListDBOp(app, "bob").getUserAppWhiteList();
        assertEquals(2, apps.size());
        // The whitelist is expected in Mail, Scan order, the same order in which the apps were
        // tapped.
        assertEquals("com.example.mail", apps.get(0).getPackageName());
        assertEquals("com.example.scan", apps.get(1).getPackageName());
        UserPermissionManager p = new UserPermissionManager(app, "bob");
        assertTrue(p.canAccessWifiNetwork());
        assertTrue(p.canChangePassword());
        assertFalse(p.canConfigAutoRun());
        assertTrue(p.canAccessSDCard());
    }

    @Test
    public void nameAndPasswordMistakesEachGiveTheirMessage() {
        // Adding "dan" first is what makes the "user exists" check fire below.
        new UserAccountDBOp(app).addUser("dan", "secret1", false);
        UserCreationActivity a = Robolectric.buildActivity(UserCreationActivity.class).setup().get();
        // Each case fails on one rule: "" is an empty name, "Admin" is reserved, "ann " ends in a
        // space, "" is an empty password, "12345" has 5 characters and is too short, and
        // "secret1"/"secret2" differ.
        assertEquals(a.getString(R.string.user_name_null), next(a, "", "secret1", "secret1"));
        assertEquals(a.getString(R.string.user_name_reserved), next(a, "Admin", "secret1", "secret1"));
        assertEquals(a.getString(R.string.user_name_exist), next(a, "dan", "secret1", "secret1"));
        assertEquals(a.getString(R.string.user_name_space_error), next(a, "ann ", "secret1", "secret1"));
        assertEquals(a.getString(R.string.password_null), next(a, "ann", "", ""));
        assertEquals(a.getString(R.string.password_less), next(a, "ann", "12345", "12345"));
        assertEquals(a.getString(R.string.password_not_same), next(a, "ann", "secret1", "secret2"));
        EditText name = a.findViewById(R.id.et_user_creation_name);
        // No Next click here: setting text containing ':' is expected to raise the warning and
        // empty the field at once.
        name.setText("a:b");
        assertEquals(a.getString(R.string.illegal_words_warning),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertEquals("", name.getText().toString());
        // A 60-character name is expected to be cut to 50, and a 25-character password to 20.
        name.setText("x".repeat(60));
        assertEquals(50, name.length());
        EditText pwd = a.findViewById(R.id.et_user_creation_pwd1);
        pwd.setText("p".repeat(25));
        assertEquals(20, pwd.length());
        // After all these rejections, no screen may have been started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void singleUserModeMakesDefaultThenSendsToItsDetails() {
        // A user mode of "0" in the default shared preferences is what sends the creation screen
        // straight to the whitelist, without showing its form.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_user_mode", "0").commit();
        UserCreationActivity a = Robolectric.buildActivity(UserCreationActivity.class).setup().get();
        // Started without waiting for a result, with changeSingleUser set, and the creation screen
        // finishes right away.
        Intent toList = shadowOf(a).getNextStartedActivity();
        assertTrue(toList.getBooleanExtra("changeSingleUser", false));
        assertTrue(a.isFinishing());

        WhiteListSettingActivity list = Robolectric.buildActivity(WhiteListSettingActivity.class, toList).setup().get();
        tapApp(list, "Scan");
        list.findViewById(R.id.btn_whitelist_setting_next_or_finish).performClick();
        UserPermissionSettingsActivity perm = Robolectric.buildActivity(UserPermissionSettingsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // No password row for the single user.
        assertEquals(5, ((ListView) perm.findViewById(android.R.id.list)).getAdapter().getCount());
        perm.findViewById(R.id.user_permission_settings_btn_finish).performClick();
        // The single user is saved as "Default" with password "Default", holding the one app that
        // was tapped.
        assertTrue(new UserAccountDBOp(app).verifyUser("Default", "Default"));
        assertEquals(1, new UserWhiteListDBOp(app, "Default").getUserAppWhiteList().size());

        // On a second launch, with Default already saved, the creation screen is expected to send
        // the user to UserManagerActivity.
        a = Robolectric.buildActivity(UserCreationActivity.class).setup().get();
        assertEquals(UserManagerActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
