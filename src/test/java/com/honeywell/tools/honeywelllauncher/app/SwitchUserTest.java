/*
 * Tests a user switch from a running single-user session. start() logs Default in, and the switch
 * broadcast starts SwitchUserActivity. Typing into its form either refuses the attempt with a
 * dialog or replaces the user. A successful switch is expected to finish both HOME and the switch
 * screen and to leave the new user at the main menu.
 */
package com.honeywell.tools.honeywelllauncher.app;

import static com.honeywell.tools.honeywelllauncher.app.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SwitchUserTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Same steps as LoginTest.login, applied to the switch screen's form.
     */
    void type(SwitchUserActivity s, String name, String password) {
        ((EditText) s.findViewById(R.id.user_name_edit)).setText(name);
        ((EditText) s.findViewById(R.id.other_user_pwd_edit)).setText(password);
        s.findViewById(R.id.loginBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSwitchBroadcastLetsTheAdminReplaceDefault() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_user_mode", "0").commit();
        new UserAccountDBOp(app).addUser("Default", "Default", false);
        HomeActivity home = start();
        assertEquals("Default", new Status(app).getCurrentUser());
        // Empties the started-activity queue so the next entry is the one the switch broadcast
        // causes.
        while (shadowOf(app).getNextStartedActivity() != null) { }

        deliver(new Intent("android.intent.action.switch_user_activity"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SwitchUserActivity.class.getName(), started.getComponent().getClassName());
        // The launcher is also expected to announce the switch with a completion broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "android.intent.action.switch_user_activity_complete".equals(i.getAction())));
        SwitchUserActivity s = Robolectric.buildActivity(SwitchUserActivity.class, started).setup().get();

        // Refused: admin with a wrong password, and Default, who is already logged in, entering
        // its own credentials.
        String[][] wrong = {{"admin", "nimda"}, {"Default", "Default"}};
        for (String[] t : wrong) {
            ShadowAlertDialog.reset(); // each refused try shows its own dialog
            type(s, t[0], t[1]);
            assertEquals(app.getString(R.string.pwd_not_correct),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals("Default", new Status(app).getCurrentUser());
        }
        type(s, "admin", "admin");
        // A successful switch finishes the old HOME as well as the switch screen.
        assertTrue(home.isFinishing());
        assertTrue(s.isFinishing());
        assertEquals("admin", new Status(app).getCurrentUser());
        assertEquals("main_menu", new Status(app).getLauncherState());
    }
}
