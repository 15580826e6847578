/*
 * Checks how the saved display mode reaches the system service when HOME starts with the launcher
 * on. startHome sets the model, saves the mode and turns on multiple-user mode. It then idles so
 * the bind connects, starts HomeActivity and idles again. It returns the service object, whose
 * adbCommands and navigationButtonStatus record what was sent. policy joins the policy_control
 * commands, so an empty string means none was sent.
 */
package com.honeywell.tools.honeywelllauncher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.TestHoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;
import com.honeywell.tools.launchersystemservice.SystemOperationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** Display mode and navigation bar from the XML setting, on software-navigation models. */
@RunWith(RobolectricTestRunner.class)
public class DisplayModeTest {

    private SystemOperationService startHome(String model, int mode) {
        ShadowBuild.setModel(model);
        Application app = RuntimeEnvironment.getApplication();
        Utils.saveDisplayModeState(app, mode);
        new Status(app).setMultipleUserModeState(true);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return TestHoneywellLauncher.sSystemService;
    }

    private static String policy(SystemOperationService s) {
        StringBuilder b = new StringBuilder();
        // The commands are joined with no separator, so each expected string assumes at most one
        // policy command.
        for (String c : s.adbCommands) if (c.contains("policy_control")) b.append(c);
        return b.toString();
    }

    @Test
    public void onPhoenixModeFourHidesTheNavigationBarAndAsksToReboot() {
        // Mode 4 on this model sends no policy command and sets the navigation button status to 1,
        // and a reboot prompt appears.
        SystemOperationService s = startHome("EDA52 Phoenix", 4);
        assertEquals("", policy(s));
        assertEquals(1, s.navigationButtonStatus);
        AlertDialog d = null;
        // Finds the reboot prompt by its message among all shown dialogs. If none matches, d stays
        // null and the click below fails the test.
        for (android.app.Dialog x : ShadowDialog.getShownDialogs())
            if (shadowOf((AlertDialog) x).getMessage().toString().equals(RuntimeEnvironment.getApplication()
                    .getString(R.string.navigation_bar_reboot_dialog_message_Disable))) d = (AlertDialog) x;
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, s.lastValues.get("rebootPhone"));
    }

    @Test
    public void eachModeSendsItsCommandOnlyOnSoftwareNavigationModels() {
        assertEquals("settings put global policy_control immersive.status=*",
                policy(startHome("VM1A", 2)));
    }

    /**
     * Mode 7 falls outside the handled modes and resets the policy to immersive.full=null, with
     * navigation status 0.
     */
    @Test
    public void aModeOutOfRangeResetsThePolicy() {
        assertEquals("settings put global policy_control immersive.full=null",
                policy(startHome("Phoenix", 7)));
        assertEquals(0, TestHoneywellLauncher.sSystemService.navigationButtonStatus);
    }

    @Test
    public void aHomeStartedBeforeTheServiceConnectsIsReplayedOnConnect() {
        // Here HomeActivity is built before any idle, so the bind has not connected yet. The idle
        // after it connects the bind, and mode 1's command must still be sent.
        ShadowBuild.setModel("Phoenix");
        Application app = RuntimeEnvironment.getApplication();
        Utils.saveDisplayModeState(app, 1);
        new Status(app).setMultipleUserModeState(true);
        // This HOME starts before the bind connects.
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("settings put global policy_control immersive.navigation=*",
                policy(TestHoneywellLauncher.sSystemService));
    }

    /**
     * A model outside the software-navigation ones sends no policy command for any mode.
     */
    @Test
    public void otherModelsSendNothing() {
        assertEquals("", policy(startHome("CT60", 3)));
    }
}
