/*
 * Sends broadcasts through LoginTest.deliver and checks their effects. Boot resets the speed and
 * dock states and starts MotionControlService. disable_login_activity acts only after a delay.
 * Reboot clears HOME_KEY_DISABLE in the "Status" preference file. Wi-Fi changes are copied into
 * the launcher's saved Wi-Fi setting. Service calls are read from lastValues on the service object
 * bound by TestHoneywellLauncher.
 */
package com.honeywell.tools.honeywelllauncher.app;

import static com.honeywell.tools.honeywelllauncher.app.LoginTest.deliver;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.honeywell.tools.honeywelllauncher.TestHoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.motioncontrol.MotionControlService;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HoneywellLauncherReceiverTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void atBootTheSpeedAndDockStatesAreResetAndMotionControlStarts() throws Exception {
        Status status = new Status(app);
        status.setSpeedOverThresholdState(true);
        status.setDockState(true);
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(status.getSpeedOverThresholdState());
        assertFalse(status.getDockState());
        // Matches any started service by class name, whatever other services were started along
        // with it.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(
                i -> MotionControlService.class.getName().equals(i.getComponent().getClassName())));
    }

    @Test
    public void disableLoginActivityActsAfterASecondAndAHalf() throws Exception {
        // Turning the launcher on and idling records setOtherLauncherStatus false first, so a
        // later true can only come from the broadcast.
        new Status(app).setMultipleUserModeState(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, TestHoneywellLauncher.sSystemService.lastValues.get("setOtherLauncherStatus"));
        deliver(new Intent("android.intent.action.disable_login_activity"));
        // Still false at 1400 ms and true at 1600 ms, so the delayed call falls between those two
        // times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(false, TestHoneywellLauncher.sSystemService.lastValues.get("setOtherLauncherStatus"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(true, TestHoneywellLauncher.sSystemService.lastValues.get("setOtherLauncherStatus"));
    }

    @Test
    public void rebootGivesHomeBackAndTheWifiStateIsSaved() throws Exception {
        // commit writes synchronously, so the flag is stored before the broadcast is delivered.
        app.getSharedPreferences("Status", Context.MODE_PRIVATE).edit().putBoolean("HOME_KEY_DISABLE", true).commit();
        deliver(new Intent(Intent.ACTION_REBOOT));
        assertFalse(app.getSharedPreferences("Status", Context.MODE_PRIVATE).getBoolean("HOME_KEY_DISABLE", true));

        // A user in single-app mode on a software-navigation device: the Home button comes back too.
        ShadowBuild.setModel("VM1A");
        new Status(app).setCurrentUser("bob");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_app_mode", "0").commit();
        // This value is preset to true, so reading false afterwards proves the reboot made that
        // call.
        TestHoneywellLauncher.sSystemService.lastValues.put("setRestrictionFromMdm:82", true);
        deliver(new Intent(Intent.ACTION_REBOOT));
        assertFalse(app.getSharedPreferences("Status", Context.MODE_PRIVATE).getBoolean("HOME_KEY_DISABLE", true));
        assertEquals(false, TestHoneywellLauncher.sSystemService.lastValues.get("setRestrictionFromMdm:82"));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Both states are tried in turn, so each assertion sees a real change rather than a
        // leftover default.
        for (boolean on : new boolean[] {false, true}) {
            wifi.setWifiEnabled(on);
            deliver(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
            assertEquals(on, Utils.getLauncherWifiSetting(app));
        }
    }
}
