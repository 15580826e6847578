/*
 * Builds the single sign-on settings screen after seeding the SSO status, one blocked app and two
 * users. It then drives the guest and default profile lists, the guest user box and the action-bar
 * switch. The preference listeners are called directly, so the test checks what each one writes
 * through SSOConfig and not the dialog handling. The switch steps depend on their order: a
 * cancelled confirmation must restore the switch, a confirmed one turns SSO off and empties the
 * block list, and turning it back on without a credential plugin must be refused.
 */
package com.honeywell.tools.honeywelllauncher.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.Switch;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** SSOSetting's switch, guest user box and profile lists. */
@RunWith(RobolectricTestRunner.class)
public class SsoSettingTest {

    @Test
    public void switchOffWithConfirmationAndProfilesFromTheUsers() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs any work already posted to the main looper before the config is seeded.
        shadowOf(Looper.getMainLooper()).idle();
        SSOConfig.setSSOStatus(app, true);
        SSOConfig.addBlockApp("a/.B");
        // The users must exist before the activity is built, since the profile lists are expected
        // to offer an empty "no profile" entry plus one entry per user.
        new UserAccountDBOp(app).addUser("bob", "pw12345", false);
        new UserAccountDBOp(app).addUser("dora", "pw12345", false);
        SSOSetting activity = Robolectric.buildActivity(SSOSetting.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);

        ListPreference guest = (ListPreference) fragment.findPreference("key_guest_profile");
        // containsAll makes the check hold whatever the order or any extra entries.
        assertTrue(Arrays.asList(guest.getEntryValues()).containsAll(Arrays.asList("", "bob", "dora")));
        assertEquals(app.getString(R.string.no_profile), guest.getSummary());
        // Calling the listener directly skips the dialog but still runs the code that saves the
        // choice.
        guest.getOnPreferenceChangeListener().onPreferenceChange(guest, "dora");
        assertEquals("dora", SSOConfig.getGuestProfileName(app));
        ListPreference def = (ListPreference) fragment.findPreference("key_default_profile");
        def.getOnPreferenceChangeListener().onPreferenceChange(def, "bob");
        assertEquals("bob", SSOConfig.getDefaultProfileName(app));
        CheckBoxPreference box = (CheckBoxPreference) fragment.findPreference("key_guest_user");
        box.getOnPreferenceChangeListener().onPreferenceChange(box, true);
        assertTrue(SSOConfig.isGuestUserEnabled(app));

        Switch sw = (Switch) activity.getActionBar().getCustomView();
        sw.setChecked(false);
        // Cancelling, rather than pressing a button, tests the dismissal path: the switch must
        // turn back on and SSO must stay enabled.
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back key or a tap outside
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sw.isChecked());
        assertTrue(SSOConfig.isSSOEnabled(app));
        sw.setChecked(false);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sso_prompt_disable), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SSOConfig.isSSOEnabled(app));
        // Confirming also empties the block list seeded earlier and disables the guest user box.
        assertTrue(SSOConfig.isBlockListEmpty());
        assertFalse(box.isEnabled());

        // on again without a credential plugin installed: refused, switch back off
        sw.setChecked(true);
        // The refusal dialog shows the no-activity message, and the switch is expected to be back
        // off with SSO still disabled.
        assertEquals(app.getString(R.string.sso_no_activity),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(sw.isChecked());
        assertFalse(SSOConfig.isSSOEnabled(app));
    }
}
