/*
 * Tests single sign-on on the login screen. Setup turns on multiple-user mode and SSO, adds bob,
 * and opens HOME from the intent the launcher started. Each test then stands in for the credential
 * plugin by broadcasting an authentication response through respond(). The checks cover the user
 * Status reports, the message of the newest AlertDialog, and the logout path when another app asks
 * to block logoff.
 */
package com.honeywell.tools.honeywelllauncher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.sso.SSOConfig;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;
import com.honeywell.tools.ssocommon.SSOUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** SSO login on the login screen through the credential plugin's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest {
    Application app;
    ActivityController<HomeActivity> home;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        new Status(app).setMultipleUserModeState(true);
        SSOConfig.setSSOStatus(app, true);
        new UserAccountDBOp(app).addUser("bob", "pw12345", false);
        shadowOf(Looper.getMainLooper()).idle();
        // The idle above lets the launcher start HOME; that recorded intent is used to build the
        // activity.
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * In these tests code 0 with a user info is the accepted answer, and -1 with null is the
     * failed one.
     */
    void respond(int code, SSOUserInfo info) {
        app.sendBroadcast(new Intent("honeywell.intent.action.authentication_response")
                .putExtra("authentication_result_code", code).putExtra("user_info", info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void pluginResponseLogsInTheUserOfTheJobCode() {
        boolean asked = false;
        // Drains every started activity, looking for the authentication request the login screen
        // sends to the plugin.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            asked |= "honeywell.intent.action.authentication_req".equals(i.getAction());
        }
        assertTrue(asked);
        respond(0, new SSOUserInfo("bob", false));
        Status status = new Status(app);
        assertEquals("bob", status.getCurrentUser());
        assertEquals("main_menu", status.getLauncherState());
    }

    @Test
    public void retiredUnknownInvalidAndAdminAnswers() {
        // Answers in turn: a retired user, a name with no account, a failed result, and a failed
        // result with guest login on; each is checked against the newest dialog.
        respond(0, new SSOUserInfo("bob", true));
        assertEquals(app.getString(R.string.sso_retired_user), dialogMessage());
        respond(0, new SSOUserInfo("zed", false));
        assertEquals(app.getString(R.string.sso_profile_not_exist, "zed"), dialogMessage());
        respond(-1, null);
        assertEquals(app.getString(R.string.sso_invalid_user), dialogMessage());
        // With guest login on and bob as the guest profile, a failed answer logs bob in instead of
        // refusing.
        SSOConfig.setGuestUserStatus(app, true);
        SSOConfig.setGuestProfileName(app, "bob");
        respond(-1, null);
        assertEquals("bob", new Status(app).getCurrentUser());
    }

    @Test
    public void anUnknownJobCodeIsStillRefusedAfterARotation() {
        respond(0, new SSOUserInfo("zed", false));
        // Clearing the dialogs means the one checked after recreate() must have been shown again
        // by the recreated activity.
        ShadowAlertDialog.reset();
        home.recreate();
        assertEquals(app.getString(R.string.sso_profile_not_exist, "zed"), dialogMessage());
    }

    @Test
    public void adminJobCodeAsksForThePassword() {
        // The admin job code does not log in directly; it opens a dialog asking for the admin
        // password.
        respond(0, new SSOUserInfo("admin", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText pwd = dialog.findViewById(R.id.admin_pwd_edit);
        pwd.setText("wrong");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.admin_password_wrong), ShadowToast.getTextOfLatestToast());
        // A wrong password empties the field and leaves the dialog open for another try.
        assertEquals("", pwd.getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anAppThatBlocksLogoffKeepsTheUserLoggedInUntilItUnblocks() {
        respond(0, new SSOUserInfo("bob", false));
        HomeActivity home = LoginTest.home();
        // Both the block and the unblock intent are copies of this one, so they carry the same
        // component extra.
        Intent block = new Intent("honeywell.intent.action.blocklogoff").putExtra("component", "a/.B");
        app.sendBroadcast(new Intent(block).putExtra("block", true));
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the logout handler directly, as choosing the menu item would.
        home.onMenuItemSelected(0, new RoboMenuItem(R.id.action_logout));
        assertEquals(app.getString(R.string.sso_logoff_blocked_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        app.sendBroadcast(new Intent(block).putExtra("block", false));
        shadowOf(Looper.getMainLooper()).idle();
        home.onMenuItemSelected(0, new RoboMenuItem(R.id.action_logout));
        // Once unblocked, logout only asks for confirmation; nothing confirms it, so bob stays
        // logged in.
        assertEquals(app.getString(R.string.prompt_logout), dialogMessage());
        assertEquals("bob", new Status(app).getCurrentUser());
    }
}
