/*
 * Checks that the activity detection service turns an activity-recognition result in its intent
 * into one activity_update broadcast that carries the detected activities. The test registers its
 * own receiver, builds an intent holding the result, and calls onHandleIntent directly instead of
 * starting the service.
 */
package com.honeywell.tools.honeywelllauncher.motioncontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetectionTest {

    @Test
    public void recognisedActivitiesArePassedOnAsActivityUpdate() {
        final List<Intent> updates = new ArrayList<Intent>();
        // Collects every activity_update broadcast so the test can assert exactly one arrived.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("android.intent.action.activity_update"));
        // Two activities: IN_VEHICLE with confidence 80 and STILL with 20.
        ActivityRecognitionResult result = new ActivityRecognitionResult(new ArrayList<DetectedActivity>(Arrays.asList(
                new DetectedActivity(DetectedActivity.IN_VEHICLE, 80),
                new DetectedActivity(DetectedActivity.STILL, 20))),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        // Play Services delivers the result to the service's PendingIntent.
        Intent delivered = new Intent().putExtra(
                "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result);

        // onHandleIntent runs on the test thread, so the broadcast is already queued when the idle
        // runs the receiver.
        Robolectric.buildService(ActivityDetectionService.class).create().get().onHandleIntent(delivered);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, updates.size());
        // The list under "activities" must keep both entries, with IN_VEHICLE first.
        List<DetectedActivity> activities = updates.get(0).getParcelableArrayListExtra("activities");
        assertEquals(DetectedActivity.IN_VEHICLE, activities.get(0).getType());
        assertEquals(2, activities.size());
    }
}
