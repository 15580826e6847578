/*
 * Drives the launcher's login screen under Robolectric. start() turns multiple-user mode on and
 * opens HOME, and home() opens HOME or hands it to the running HomeActivity. login() types into
 * the form and presses the login button, and deliver() sends a broadcast. Each helper idles the
 * main looper at the end, so receivers, posted work and dialogs have run before the caller checks
 * Status, the fake system service's recorded values or the shown views. The static helpers and
 * sHome are also used by other test classes of this package.
 */
package com.honeywell.tools.honeywelllauncher.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.TestHoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Starts the app with the launcher on (the service connects) and opens HOME. */
    public static HomeActivity start() {
        // The idle lets the service work caused by the mode change, and the HOME start it leads
        // to, finish before home() runs.
        new Status(RuntimeEnvironment.getApplication()).setMultipleUserModeState(true);
        shadowOf(Looper.getMainLooper()).idle();
        return home();
    }

    /**
     * Static, so it outlives a single test; home() therefore checks it against the current
     * application before reusing it.
     */
    static ActivityController<HomeActivity> sHome;

    /**
     * HOME as the system starts it: HomeActivity is singleTask, so a live one of this test's
     * application is brought back.
     */
    public static HomeActivity home() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Reuse only a live activity created under this test's application; one left from an
        // earlier test belongs to another application object and is rebuilt instead.
        if (sHome != null && !sHome.get().isFinishing()
                && sHome.get().getApplication() == RuntimeEnvironment.getApplication()) {
            // A running singleTask activity receives HOME through onNewIntent, so pause, new
            // intent and resume stand in for that instead of creating a second instance.
            sHome.pause().newIntent(home).resume();
        } else {
            sHome = Robolectric.buildActivity(HomeActivity.class, home).setup();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return sHome.get();
    }

    /** Sends a broadcast, to the manifest receivers among others. */
    public static void deliver(Intent intent) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The idle after the click lets the refusal dialog or the state change land before the caller
     * asserts.
     */
    public static void login(HomeActivity a, String name, String password) {
        ((EditText) a.findViewById(R.id.user_name_edit)).setText(name);
        ((EditText) a.findViewById(R.id.other_user_pwd_edit)).setText(password);
        a.findViewById(R.id.loginBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAdminLogsInAtTheLoginForm() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity a = start();
        Intent started; // the program starts HOME: the login form
        // Skips activities started before HOME; the loop expects a HOME intent to be among them.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (!started.hasCategory(Intent.CATEGORY_HOME));
        // Resolving through the package manager checks that the manifest routes HOME to
        // HomeActivity.
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        assertTrue(a.findViewById(R.id.user_name_edit).isShown());
        // lastValues keeps the latest value the fake service received for each call name.
        Map<String, Object> service = TestHoneywellLauncher.sSystemService.lastValues;
        assertEquals(true, service.get("setAccessibility"));
        assertEquals(false, service.get("setOtherLauncherStatus"));
        assertEquals("login", new Status(app).getLauncherState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        // The test adds no account, so admin/admin is expected to work on its own.
        login(a, "admin", "admin");
        assertEquals("main_menu", new Status(app).getLauncherState());
        assertEquals("admin", new Status(app).getCurrentUser());
        assertEquals(true, service.get("mountUnmountSDCard"));
        // Opening HOME again after login shows the main menu grid, not the login form.
        assertNotNull(home().findViewById(R.id.user_whitelist_grid));
    }

    @Test
    public void withTheLauncherOffTheStartDisablesTheLoginActivity() {
        // Without start() multiple-user mode keeps its initial value; the idle only lets startup
        // work reach the fake service.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> service = TestHoneywellLauncher.sSystemService.lastValues;
        assertEquals(false, service.get("setAccessibility"));
        assertEquals(true, service.get("setOtherLauncherStatus"));
    }

    @Test
    public void aWrongPasswordAnUnknownUserOrAnEmptyPasswordIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        new UserAccountDBOp(app).addUser("bob", "secret1", false);
        HomeActivity a = start();
        // A wrong password, admin with another user's password, an unknown name, and an empty
        // password.
        String[][] tries = {{"bob", "wrong"}, {"admin", "bob"}, {"nobody", "secret1"}, {"bob", ""}};
        for (String[] t : tries) {
            ShadowAlertDialog.reset(); // each refused try shows its own dialog
            login(a, t[0], t[1]);
            assertEquals(app.getString(R.string.pwd_not_correct),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Dismissing keeps this dialog from lingering under the next try's dialog.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertEquals("login", new Status(app).getLauncherState());
        }
        // The padded password is accepted, so the entered password is expected to be trimmed
        // before the check.
        login(a, "bob", " secret1 ");
        assertEquals("bob", new Status(app).getCurrentUser());
    }

    @Test
    public void singleUserModeLogsDefaultInByItselfButNotRightAfterAnAutoLogoff() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_user_mode", "0").commit();
        new UserAccountDBOp(app).addUser("Default", "Default", false);
        ((HoneywellLauncher) app).setmAutoLogOff(true);
        start();
        assertEquals("login", new Status(app).getLauncherState());
        // The first start consumes the flag, so only that one start stays at login.
        assertFalse(((HoneywellLauncher) app).ismAutoLogOff());

        // Finishing makes home() build a fresh activity, which now logs Default in by itself.
        sHome.get().finish();
        home();
        assertEquals("main_menu", new Status(app).getLauncherState());
        assertEquals("Default", new Status(app).getCurrentUser());
    }
}
