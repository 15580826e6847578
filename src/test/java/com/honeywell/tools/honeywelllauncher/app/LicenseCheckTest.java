/*
 * Opens the admin screen in the test environment, where the licence check is refused. In the
 * default app mode the refusal shows no_license_service_prompt. With pref_key_app_mode "0" no
 * alert dialog is shown. In both cases CheckLicense.mSupportInternalAppsOnly ends true. The
 * licence info screen then reads "No License".
 */
package com.honeywell.tools.honeywelllauncher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.CheckLicense;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The refused licence check on the admin screen, and the licence info screen. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

    @Test
    public void refusedLicenceShowsItsDialogAndLimitsToInternalApps() {
        Application app = RuntimeEnvironment.getApplication();
        // The first idle connects the service bind. The idle after setup lets the licence check's
        // result and its dialog come through.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(AdminPreferences.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_license_service_prompt),
                shadowOf(dialog).getMessage().toString());
        // TestHoneywellLauncher resets this static field to false for each test, so true here was
        // set during this test.
        assertTrue(CheckLicense.mSupportInternalAppsOnly);

        TextView info = Robolectric.buildActivity(LicensesInfoActivity.class).setup().get()
                .findViewById(R.id.licenses_info);
        assertEquals("No License", info.getText().toString());
    }

    @Test
    public void singleAppModeShowsNoLicenceDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // Here the app mode is a string in the default preference file, written with commit so it
        // is in place before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_app_mode", "0").commit();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(AdminPreferences.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // A null latest alert dialog means no alert dialog was shown at all during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(CheckLicense.mSupportInternalAppsOnly);
    }
}
