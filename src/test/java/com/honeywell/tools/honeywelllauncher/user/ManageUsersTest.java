/*
 * Tests the admin's user management screens. openDetails adds admin and two users, opens
 * UserManagerActivity, and checks that the list leaves out admin. It then clicks the chosen user's
 * row and builds UserDetailEdit from the intent that click started. The tests work that screen's
 * preference fragment through AdminSettingsTest's tap and press helpers, then check the
 * permissions, password, white-list editor launch and deletion results against UserAccountDBOp and
 * UserPermissionManager.
 */
package com.honeywell.tools.honeywelllauncher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.app.AdminSettingsTest;
import com.honeywell.tools.honeywelllauncher.usercreation.WhiteListSettingActivity;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ManageUsersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private UserDetailEdit openDetails(String user) {
        UserAccountDBOp db = new UserAccountDBOp(app);
        db.addUser("admin", "admin", false);
        db.addUser(user, "secret1", false);
        // The second user, name plus "2", shows that a delete removes only the chosen user.
        db.addUser(user + "2", "secret2", false);
        UserManagerActivity list = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
        ListView rows = list.getListView();
        int at = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row's view is built and its text read to find the user's position.
            String name = ((TextView) list.getListAdapter().getView(i, null, rows)).getText().toString();
            assertFalse("admin".equals(name));
            if (name.equals(user)) {
                at = i;
            }
        }
        assertTrue(rows.performItemClick(null, at, at));
        // The click must start the details screen with the user's name in user_name. That intent
        // is used to build UserDetailEdit.
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(user, details.getStringExtra("user_name"));
        UserDetailEdit edit = Robolectric.buildActivity(UserDetailEdit.class, details).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    private static PreferenceFragment fragment(UserDetailEdit edit) {
        // The details fragment sits in the activity's content view.
        return (PreferenceFragment) edit.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void theAdminTogglesPermissionsResetsThePasswordAndDeletesAUser() {
        UserDetailEdit edit = openDetails("carl");
        PreferenceFragment f = fragment(edit);
        // Each tap flips a switch; tapping sdcardswitch again turns SD card access back off.
        AdminSettingsTest.tap(f, "sdcardswitch");
        AdminSettingsTest.tap(f, "autorunswitch");
        UserPermissionManager p = new UserPermissionManager(app, "carl");
        assertTrue(p.canAccessSDCard());
        assertTrue(p.canConfigAutoRun());
        AdminSettingsTest.tap(f, "sdcardswitch");
        assertFalse(p.canAccessSDCard());

        AdminSettingsTest.tap(f, "editwhitelist");
        Intent toList = shadowOf(edit).getNextStartedActivity();
        assertEquals(WhiteListSettingActivity.class.getName(), toList.getComponent().getClassName());
        // The white-list editor gets the user under the key USER_NAME.
        assertEquals("carl", toList.getStringExtra("USER_NAME"));

        AdminSettingsTest.tap(f, "resetuser");
        AdminSettingsTest.press(DialogInterface.BUTTON_POSITIVE);
        UserAccountDBOp db = new UserAccountDBOp(app);
        String shown = ShadowToast.getTextOfLatestToast();
        // The new password is the last word of the toast, and it must verify for carl. The string
        // "123456" must not.
        assertTrue(db.verifyUser("carl", shown.substring(shown.lastIndexOf(' ') + 1)));
        assertFalse(db.verifyUser("carl", "123456"));

        AdminSettingsTest.tap(f, "deleteuser");
        // Pressing the negative button keeps the user. Only the positive press deletes carl, and
        // it also drops the carl_AutoRun permission entry and finishes the screen.
        AdminSettingsTest.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(db.isUserNameExist("carl"));
        AdminSettingsTest.tap(f, "deleteuser");
        AdminSettingsTest.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(db.isUserNameExist("carl"));
        assertTrue(db.isUserNameExist("carl2"));
        assertFalse(app.getSharedPreferences("UserPermissionManager", 0).contains("carl_AutoRun"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void theDefaultUserHasNoPasswordEntries() {
        PreferenceFragment f = fragment(openDetails("Default"));
        // The Default user's screen has no password-switch or reset entries, but it can still be
        // deleted.
        assertNull(f.findPreference("passwordswitch"));
        assertNull(f.findPreference("resetuser"));
        assertTrue(f.findPreference("deleteuser") != null);
    }
}
