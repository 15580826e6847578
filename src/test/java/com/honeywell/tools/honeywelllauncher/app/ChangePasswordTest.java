/*
 * Covers changing a password from a user's settings screen. settingsOf creates a user with
 * password secret1, makes it the current user and sets its two permissions, then opens
 * UserLauncherPreferences, so which rows are enabled follows those permissions. confirm fills the
 * three fields, clicks the confirm button and returns the latest toast, which tells each outcome
 * apart. The account database is then checked with verifyUser.
 */
package com.honeywell.tools.honeywelllauncher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.user.UserLauncherPreferences;
import com.honeywell.tools.honeywelllauncher.user.UserPermissionManager;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The permissions are written before the activity is built, so the screen is created with
     * them.
     */
    private PreferenceFragment settingsOf(String user, boolean password, boolean profile) {
        new UserAccountDBOp(app).addUser(user, "secret1", false);
        new Status(app).setCurrentUser(user);
        UserPermissionManager p = new UserPermissionManager(app, user);
        p.setChangePasswordPermission(password);
        p.setChangeProfilePermission(profile);
        UserLauncherPreferences a = Robolectric.buildActivity(UserLauncherPreferences.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * If a click shows no toast, this returns whatever toast came before it.
     */
    private static String confirm(ChangePasswordActivity a, String old, String pwd, String repeat) {
        ((EditText) a.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) a.findViewById(R.id.newPasswordEdit)).setText(pwd);
        ((EditText) a.findViewById(R.id.repeatPasswordEdit)).setText(repeat);
        a.findViewById(R.id.loginBtn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aUserOpensHisSettingsAndChangesHisPassword() {
        // With only the password permission, the change-password row is enabled and the autorun
        // and profile-sound rows are not.
        PreferenceFragment f = settingsOf("eve", true, false);
        assertTrue(f.findPreference("changepassword").isEnabled());
        assertFalse(f.findPreference("configureautorun").isEnabled());
        assertFalse(f.findPreference("profile_sound").isEnabled());
        AdminSettingsTest.tap(f, "changepassword");
        // The intent started by the tap is reused to build ChangePasswordActivity, as the system
        // would launch it.
        Intent open = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), open.getComponent().getClassName());

        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class, open).setup().get();
        assertEquals(a.getString(R.string.new_password_accepted), confirm(a, "secret1", "newpass9", "newpass9"));
        assertTrue(a.isFinishing());
        assertTrue(new UserAccountDBOp(app).verifyUser("eve", "newpass9"));
    }

    @Test
    public void eachPasswordMistakeGivesItsMessageAndStoresNothing() {
        settingsOf("fay", false, true);
        // The activity is built directly here, not through the settings row.
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText pwd = a.findViewById(R.id.newPasswordEdit);
        // A five-character new password, even when repeated, leaves the confirm button disabled.
        pwd.setText("12345");
        ((EditText) a.findViewById(R.id.repeatPasswordEdit)).setText("12345");
        assertFalse(a.findViewById(R.id.loginBtn).isEnabled());
        // A length limit cuts 25 typed characters down to 20.
        pwd.setText("p".repeat(25));
        assertEquals(20, pwd.length());
        // A wrong old password, a mismatched repeat and a new password equal to the old one each
        // give their own message.
        assertEquals(a.getString(R.string.old_password_not_correct), confirm(a, "wrong12", "newpass9", "newpass9"));
        assertEquals(a.getString(R.string.new_password_not_same), confirm(a, "secret1", "newpass9", "newpass8"));
        assertEquals(a.getString(R.string.same_new_password), confirm(a, "secret1", "secret1", "secret1"));
        // The new-password field is empty after the last refused attempt, the screen stays open
        // and the stored password is still secret1.
        assertEquals("", pwd.getText().toString());
        assertFalse(a.isFinishing());
        assertTrue(new UserAccountDBOp(app).verifyUser("fay", "secret1"));
    }
}
