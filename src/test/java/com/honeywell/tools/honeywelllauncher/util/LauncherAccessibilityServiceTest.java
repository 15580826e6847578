/*
 * Feeds KeyEvents straight into one LauncherAccessibilityService built with create() and checks
 * what onKeyEvent returns. Settings are changed between calls on that same instance, so the
 * asserts hold only if the service reads them at each key rather than once at creation. The Home
 * case switches users by logging in and out through LoginTest's helpers and HomeActivity.logoff.
 */
package com.honeywell.tools.honeywelllauncher.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.app.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The accessibility service swallows volume and Home keys as the settings say. */
@RunWith(RobolectricTestRunner.class)
public class LauncherAccessibilityServiceTest {

    /**
     * KeyEvent's constructor takes the action first and the key code second, the reverse of this
     * helper's parameter order.
     */
    private static boolean swallowed(LauncherAccessibilityService s, int code, int action) {
        return s.onKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void volumeKeysAreSwallowedOnlyWhileTheSettingIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherAccessibilityService s =
                Robolectric.buildService(LauncherAccessibilityService.class).create().get();
        assertFalse(swallowed(s, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN));
        // The volume setting lives in the private preferences file "launcher", while the app mode
        // below lives in the default shared preferences.
        app.getSharedPreferences("launcher", 0).edit()
                .putBoolean(Const.PREFERENCE_KEY_DISABLE_VOLUME_MODE, true).commit();
        assertTrue(swallowed(s, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN));
        // Both key-up and key-down are expected to be swallowed, including the mute key.
        assertTrue(swallowed(s, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.ACTION_UP));
        assertTrue(swallowed(s, KeyEvent.KEYCODE_VOLUME_MUTE, KeyEvent.ACTION_DOWN));
        // The volume setting alone does not catch Home or Enter.
        assertFalse(swallowed(s, KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN));
        assertFalse(swallowed(s, KeyEvent.KEYCODE_ENTER, KeyEvent.ACTION_DOWN));
    }

    @Test
    public void homeIsSwallowedForAUserLoggedInInSingleAppModeButNotForAdmin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherAccessibilityService s =
                Robolectric.buildService(LauncherAccessibilityService.class).create().get();
        // An app mode of "0" is the setting under which Home is blocked for an ordinary user.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_app_mode", "0").commit();
        // bob is added without admin rights (false) so that the Home block applies to him.
        new UserAccountDBOp(app).addUser("bob", "secret1", false);
        LoginTest.login(LoginTest.start(), "bob", "secret1");
        assertTrue(swallowed(s, KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN));
        assertFalse(swallowed(s, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN));
        // Only Home is caught: Back and volume still pass while bob is logged in.
        assertFalse(swallowed(s, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN));

        // logoff must succeed before admin can log in, and then Home passes again.
        assertTrue(HomeActivity.logoff(LoginTest.home()));
        LoginTest.login(LoginTest.home(), "admin", "admin");
        assertFalse(swallowed(s, KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN));
    }
}
