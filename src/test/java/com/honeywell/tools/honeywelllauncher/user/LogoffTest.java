/*
 * Tests the paths that end a session: the menu with confirmation, the log-out broadcast, logoff
 * with SSO on, and the idle timer. Each path is checked through the launcher state kept by Status,
 * which goes from "main_menu" to "login", and by whether the current user is cleared. With SSO on,
 * logoff first broadcasts a prepare action. It then waits for a ready reply or for the sign-out
 * timeout, which the test runs out by advancing the main looper's clock. The idle timer test
 * drives LogoffTimerService directly and touches its overlay view to restart the countdown.
 */
package com.honeywell.tools.honeywelllauncher.user;

import static com.honeywell.tools.honeywelllauncher.app.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.app.LoginFragment;
import com.honeywell.tools.honeywelllauncher.sso.SSOConfig;
import com.honeywell.tools.honeywelllauncher.util.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LogoffTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Admin logs in with "admin"; other users with "secret1", the password HomeGridTest.addUser
     * sets.
     */
    HomeActivity loggedIn(String name) {
        HomeActivity a = start();
        login(a, name, "admin".equals(name) ? "admin" : "secret1");
        return home();
    }

    @Test
    public void theMenuLogsOffAfterConfirmation() {
        HomeActivity a = loggedIn("admin");
        a.onMenuItemSelected(0, new RoboMenuItem(R.id.action_logout));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The state stays "main_menu" until the dialog is confirmed.
        assertEquals("main_menu", new Status(app).getLauncherState());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("login", new Status(app).getLauncherState());
        assertNull(new Status(app).getCurrentUser());
        assertTrue(a.isFinishing());
        // After confirming, the old home activity finishes and the new one shows the login button.
        assertTrue(home().findViewById(R.id.loginBtn).isShown());
    }

    @Test
    public void theLogOutBroadcastLogsTheUserOff() throws Exception {
        HomeGridTest.addUser("bob", new android.content.ComponentName[0]);
        HomeActivity a = loggedIn("bob");
        // deliver comes from LoginTest and hands the broadcast to the app.
        deliver(new Intent("android.intent.action.log_out_activity"));
        assertEquals("login", new Status(app).getLauncherState());
        assertNull(new Status(app).getCurrentUser());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withSsoOnTheLogoffWaitsForReadyOrTheTimeout() {
        SSOConfig.setSSOStatus(app, true);
        // The numbers bear out a timeout in seconds. With 3, the state still reads "main_menu" 2 s
        // after logoff and "login" 4 s after it.
        SSOConfig.setSSOSignoutTimeout(app, 3);
        start();
        LoginFragment.login("admin", app);
        HomeActivity a = home();
        // With SSO on, logoff returns false because it waits, and the first logoff-related
        // broadcast is the prepare action.
        assertFalse(HomeActivity.logoff(a));
        assertEquals("honeywell.intent.action.logoff_prepare", shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().contains("logoff")).findFirst().get().getAction());
        assertEquals("main_menu", new Status(app).getLauncherState());
        // The ready reply ends the wait and logs the user off.
        app.sendBroadcast(new Intent("honeywell.intent.action.ready_to_logoff"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("login", new Status(app).getLauncherState());
        app.sendBroadcast(new Intent("honeywell.intent.action.ready_to_logoff")); // a late second reply
        shadowOf(Looper.getMainLooper()).idle();
        // The late reply does not send the final logoff broadcast a second time; it goes out once.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "honeywell.intent.action.logoff".equals(i.getAction())).count());

        // No reply is sent this time, so only the timeout can end the wait.
        LoginFragment.login("admin", app);
        a = home();
        HomeActivity.logoff(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("main_menu", new Status(app).getLauncherState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("login", new Status(app).getLauncherState());
    }

    @Test
    public void afterTheTimeoutWithoutTouchTheUserIsLoggedOffEachTime() {
        // The idle limit is stored under key_logoff_timeout in the "launcher" preferences.
        app.getSharedPreferences("launcher", Context.MODE_PRIVATE).edit().putInt("key_logoff_timeout", 1).commit();
        ServiceController<LogoffTimerService> timer = null;
        for (int round = 0; round < 2; round++) {
            loggedIn("admin");
            Intent started = shadowOf(app).getNextStartedService();
            // Other services started at login are skipped until the timer service's start intent
            // comes up.
            while (!LogoffTimerService.class.getName().equals(started.getComponent().getClassName())) {
                started = shadowOf(app).getNextStartedService();
            }
            // The first start creates the service; the next one reaches the running service.
            timer = round == 0 ? Robolectric.buildService(LogoffTimerService.class, started).create() : timer;
            // The start id is the round number, so each round sends a new start command.
            timer.startCommand(0, round);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
            // The timer adds a LauncherInvisibleView to the window manager; the test finds it
            // among the views the shadow holds.
            View overlay = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().stream()
                    .filter(v -> v instanceof LogoffTimerService.LauncherInvisibleView).findFirst().get();
            long t = SystemClock.uptimeMillis();
            // An outside touch counts as activity and restarts the countdown.
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
            // 50 s after the touch the user is still logged in, and 61 s after it the user is
            // logged off, so with a value of 1 the limit falls between these.
            assertEquals("round " + round, "main_menu", new Status(app).getLauncherState());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertEquals("login", new Status(app).getLauncherState());
            // A logoff by the timer is flagged as automatic on the application.
            assertTrue(((HoneywellLauncher) app).ismAutoLogOff());
        }
    }
}
