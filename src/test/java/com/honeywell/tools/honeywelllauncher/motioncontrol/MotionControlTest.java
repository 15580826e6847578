/*
 * Tests motion-based screen blanking. Setup grants location, writes the motion thresholds and
 * timers, enables GPS and adds an accelerometer. boot() replays the boot broadcast and runs the
 * motion and blanking services by hand, and drive() feeds one GPS location a second, with an
 * optional jolt. The tests check BlankingViewService.isBlanking(), whether HomeActivity's
 * component is disabled, microphone mute, the overlay view and which services stop. Time passes
 * only through idle(), so every service timer fires at a controlled point.
 */
package com.honeywell.tools.honeywelllauncher.motioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.app.HomeActivity;

import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MotionControlTest {
    private Application app;
    private SharedPreferences pref;
    private LocationManager lm;
    /**
     * Registers the accelerometer and pushes jolts to the listeners the service registered.
     */
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs startup work before the preferences below are written.
        idle(0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pref = app.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        // 18 km/h = 5 m/s to start, 5 km/h to stop, 4 s trigger, 6 s idle, 30 s GPS lost
        pref.edit().putBoolean("motion_enable", true).putInt("key_enable_motion_speed", 18)
                .putInt("key_disable_motion_speed", 5).putInt("key_enable_motion_mode_time", 4)
                .putInt("key_disable_motion_mode_time", 6).putInt("key_gps_lost_timer", 30)
                .putBoolean("key_voice_input", true).commit();
        // GPS is enabled so the service can use that provider and receive simulated locations.
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void unblank() { // the overlay is static: take it down for the next test
        Utils.sendExplicitBroadcast(app, new Intent(BlankingViewService.SHOW_INDICATOR_ACTION)
                .putExtra("show", false).putExtra("userAction", true));
        idle(0);
    }

    /**
     * idleFor moves the clock on and runs what falls due; the plain idle then runs anything those
     * tasks posted. idle(0) only runs pending work.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One fix a second at the given speed (m/s); shake puts one accelerometer jolt in. */
    private void drive(float speed, int seconds, boolean shake) {
        // drive(6f, 6, true) sends six updates at 6 m/s, which is 21.6 km/h and above the 18 km/h
        // start speed, spread over 6 s and so longer than the 4 s trigger time.
        for (int i = 0; i < seconds; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setSpeed(speed);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            // The jolt comes with the third update, inside the trigger period.
            if (shake && i == 2) {
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor
                        .newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, 10.5f}).build());
            }
            // One second passes between updates so the service's timers see them a second apart.
            idle(1);
        }
    }

    private boolean homeEnabled() {
        // The default state counts as enabled; only an explicit disable reads as false.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, HomeActivity.class))
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /** Boot starts the motion service; it starts the blanking service, as the system would. */
    private void boot() {
        // Empties the service queue so the next recorded start is the one the boot broadcast
        // causes.
        while (shadowOf(app).getNextStartedService() != null) { } // the system service bind
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle(0);
        Intent motion = shadowOf(app).getNextStartedService();
        assertEquals(MotionControlService.class.getName(), motion.getComponent().getClassName());
        // Robolectric records starts without running them, so each service is built by hand;
        // starting the motion service is expected to request the blanking service.
        Robolectric.buildService(MotionControlService.class, motion).create().startCommand(0, 1);
        Intent blanking = shadowOf(app).getNextStartedService();
        assertEquals(BlankingViewService.class.getName(), blanking.getComponent().getClassName());
        Robolectric.buildService(BlankingViewService.class, blanking).create().startCommand(0, 1);
    }

    @Test
    public void drivingBlanksTheScreenAndStoppingPlusATouchUnblanksIt() {
        boot();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        drive(6f, 6, true);
        assertTrue(BlankingViewService.isBlanking());
        assertFalse(homeEnabled());
        assertTrue(audio.isMicrophoneMute());
        // The first view added through the window manager is taken to be the blanking overlay.
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
        assertTrue(overlay.findViewById(R.id.dock_message).getVisibility() == View.VISIBLE);

        // 1 m/s is 3.6 km/h, below the 5 km/h stop speed, held for 8 s, past the 6 s idle time.
        drive(1f, 8, false); // idle: moving=false, the overlay waits for a touch
        assertTrue(BlankingViewService.isBlanking());
        // A touch on the overlay ends blanking once motion has stopped.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(0);
        assertFalse(BlankingViewService.isBlanking());
        assertTrue(homeEnabled());
        assertFalse(audio.isMicrophoneMute());

        pref.edit().putBoolean("motion_enable", false).commit(); // switched off: no more blanking
        // Writing the preference alone is expected to stop the blanking service, so the service
        // reacts to that change.
        assertEquals(BlankingViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        pref.edit().putBoolean("motion_enable", true).commit();
    }

    @Test
    public void withoutPlayServicesTheAccelerometerDecidesAndLostGpsStopsMoving() {
        boot();
        drive(6f, 6, false); // no jolt: the accelerometer says still
        // Speed above the threshold is not enough; the accelerometer must also report motion.
        assertFalse(BlankingViewService.isBlanking());
        drive(1f, 1, false); // a slow fix ends the next trigger period
        // This time a jolt comes, so both speed and accelerometer report motion and blanking
        // starts.
        drive(6f, 6, true);
        assertTrue(BlankingViewService.isBlanking());
        // 31 s is one second past the 30 s GPS lost timer.
        idle(31); // no fix for the GPS lost time: not moving, the overlay waits for a touch
        assertFalse(new Status(app).getSpeedOverThresholdState());
        assertTrue(BlankingViewService.isBlanking());
    }

    @Test
    public void withTheErrantDataFilterOffTheServiceStopsCleanly() {
        // With the errant data filter off, create and destroy alone are expected to stop the
        // blanking service.
        pref.edit().putBoolean("key_gps_errant_data_filter", false).commit();
        Robolectric.buildService(MotionControlService.class).create().destroy();
        assertEquals(BlankingViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void inDockModeOnlyADockedDeviceBlanks() {
        pref.edit().putBoolean("key_dock_mode", true).putInt("key_blanking_mode", 3).commit();
        boot();
        // Unplugged power and a moving report sent straight to the GPS_STATUS receiver must not
        // blank while undocked.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Utils.sendExplicitBroadcast(app,
                new Intent("android.intent.action.GPS_STATUS").putExtra("moving", true));
        idle(0);
        assertFalse(BlankingViewService.isBlanking());
        // Docking in a car dock while moving is what starts blanking here, shown through
        // MotionPopUpActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR));
        idle(0);
        assertTrue(BlankingViewService.isBlanking()); // mode 3: the pop-up
        assertEquals(MotionPopUpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
