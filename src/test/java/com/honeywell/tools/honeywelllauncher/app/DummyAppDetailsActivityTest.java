/*
 * Checks that the app-details settings action, even for another package, resolves to
 * DummyAppDetailsActivity in this app. On start it shows an alert titled title_permission_info
 * with the message no_permission. It stays open until the positive button is pressed and the
 * looper idles.
 */
package com.honeywell.tools.honeywelllauncher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.honeywell.tools.honeywelllauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app-details stand-in shows "no permission"; OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class DummyAppDetailsActivityTest {

    @Test
    public void appDetailsOfAnyPackageShowNoPermissionAndOkCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // The package in the URI is not this app's, which shows that the match does not depend on
        // the package named.
        Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:com.example.other"));
        assertEquals(DummyAppDetailsActivity.class.getName(),
                app.getPackageManager().resolveActivity(details, 0).activityInfo.name);
        DummyAppDetailsActivity activity =
                Robolectric.buildActivity(DummyAppDetailsActivity.class, details).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_permission), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.title_permission_info), shadowOf(dialog).getTitle().toString());
        // The activity is still running while the dialog shows, so only the OK click ends it.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
